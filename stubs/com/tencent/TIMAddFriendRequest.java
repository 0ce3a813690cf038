// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

public class TIMAddFriendRequest {
    String identifier;
    String addWording;
    String remark;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
