// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String remark;
    private final List<String> friendGroups = new ArrayList<>();

    TIMUserProfile(String identifier, String nickName, String remark, String friendGroup) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.remark = remark;
        if (friendGroup != null) {
            friendGroups.add(friendGroup);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getFriendGroups() {
        return friendGroups;
    }
}
