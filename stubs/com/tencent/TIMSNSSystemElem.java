// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

/** A relationship tip from the service (here: the sender deleted the receiver from its friends). */
public class TIMSNSSystemElem extends TIMElem {
    private final TIMSNSSystemType subType;

    TIMSNSSystemElem(TIMSNSSystemType subType) {
        super(TIMElemType.SNSTips);
        this.subType = subType;
    }

    public TIMSNSSystemType getSubType() {
        return subType;
    }

    @Override
    ImServer.Elem wire() {
        return ImServer.delFriendTip();
    }
}
