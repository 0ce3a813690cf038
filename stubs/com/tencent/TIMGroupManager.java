// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

import java.util.ArrayList;
import java.util.List;

/** The groups of the logged-in account, kept by the service. */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        TIMManager.answer(cb, () -> {
            List<TIMGroupBaseInfo> list = new ArrayList<>();
            for (ImServer.Group g : ImServer.groups(TIMManager.me())) {
                list.add(new TIMGroupBaseInfo(g.id, g.name));
            }
            return list;
        });
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        TIMManager.answer(cb, () -> {
            List<TIMGroupMemberInfo> list = new ArrayList<>();
            for (String id : ImServer.members(TIMManager.me(), groupId)) {
                list.add(new TIMGroupMemberInfo(id));
            }
            return list;
        });
    }
}
