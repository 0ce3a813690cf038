// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

import java.util.ArrayList;
import java.util.List;

/** The logged-in account's profile, friends and blacklist, kept by the service. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * The service lookup or change runs on the calling thread before the method returns, and only
     * the callback waits for the main thread; the real SDK sends each request over the network in
     * the background.
     */
    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        TIMManager.answer(cb, () -> profile(TIMManager.me(), TIMManager.me()));
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        TIMManager.answer(cb, () -> {
            List<TIMUserProfile> list = new ArrayList<>();
            for (ImServer.Friend f : ImServer.friends(TIMManager.me())) {
                list.add(new TIMUserProfile(f.id, f.nickName, f.remark, f.group));
            }
            return list;
        });
    }

    /** Profiles of any accounts, with the logged-in account's remark for those that are its friends. */
    public void getFriendsProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        TIMManager.answer(cb, () -> {
            String me = TIMManager.me();
            List<TIMUserProfile> list = new ArrayList<>();
            for (String id : identifiers) {
                list.add(profile(me, id));
            }
            return list;
        });
    }

    /** Adds each account as a friend (both ways), with the request's remark. */
    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> cb) {
        TIMManager.answer(cb, () -> {
            String me = TIMManager.me();
            List<TIMFriendResult> results = new ArrayList<>();
            for (TIMAddFriendRequest r : requests) {
                // The friendship is made at once on both sides, where the real service may hold it
                // as a pending request, depending on the other account's add-friend setting.
                ImServer.addFriend(me, r.identifier, r.remark);
                results.add(new TIMFriendResult());
            }
            return results;
        });
    }

    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> cb) {
        TIMManager.answer(cb, () -> {
            String me = TIMManager.me();
            List<TIMFriendResult> results = new ArrayList<>();
            for (TIMAddFriendRequest r : requests) {
                ImServer.delFriend(me, r.identifier, type == TIMDelFriendType.TIM_FRIEND_DEL_BOTH);
                results.add(new TIMFriendResult());
            }
            return results;
        });
    }

    public void setFriendRemark(String identifier, String remark, TIMCallBack cb) {
        TIMManager.answer(cb, () -> {
            ImServer.setRemark(TIMManager.me(), identifier, remark);
            return null;
        });
    }

    public void getBlackList(TIMValueCallBack<List<String>> cb) {
        TIMManager.answer(cb, () -> ImServer.blacklist(TIMManager.me()));
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        TIMManager.answer(cb, () -> {
            String me = TIMManager.me();
            List<TIMFriendResult> results = new ArrayList<>();
            for (String id : identifiers) {
                ImServer.addBlack(me, id);
                results.add(new TIMFriendResult());
            }
            return results;
        });
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        TIMManager.answer(cb, () -> {
            String me = TIMManager.me();
            List<TIMFriendResult> results = new ArrayList<>();
            for (String id : identifiers) {
                ImServer.delBlack(me, id);
                results.add(new TIMFriendResult());
            }
            return results;
        });
    }

    /** The account's profile as me sees it: me's remark and friend group for it when it is me's friend. */
    static TIMUserProfile profile(String me, String identifier) {
        String nickName = ImServer.nickName(identifier);
        for (ImServer.Friend f : ImServer.friends(me)) {
            if (f.id.equals(identifier)) {
                return new TIMUserProfile(identifier, nickName, f.remark, f.group);
            }
        }
        return new TIMUserProfile(identifier, nickName, "", null);
    }
}
