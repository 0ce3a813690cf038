// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;

    TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
