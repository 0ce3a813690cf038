// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

/** A command the service sends to the members of a group, with data of the group's owner. */
public class TIMGroupSystemElem extends TIMElem {
    private final String groupId;
    private final byte[] userData;

    TIMGroupSystemElem(String groupId, byte[] userData) {
        super(TIMElemType.GroupSystem);
        this.groupId = groupId;
        this.userData = userData;
    }

    public String getGroupId() {
        return groupId;
    }

    public byte[] getUserData() {
        return userData;
    }

    @Override
    ImServer.Elem wire() {
        return ImServer.groupSystem(groupId, userData);
    }
}
