// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other account, or the group. */
    public String getPeer() {
        return peer;
    }

    /** Sends to the peer; the service keeps the message in the conversation's history. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, false, cb);
    }

    /** Sends to the peer without keeping it in the history. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, true, cb);
    }

    private void send(TIMMessage msg, boolean online, TIMValueCallBack<TIMMessage> cb) {
        TIMManager.answer(cb, () -> {
            msg.sent(ImServer.send(TIMManager.me(), peer, type == TIMConversationType.Group, online, msg.wire()), this);
            return msg;
        });
    }

    /** Up to count messages of the history before last (the latest ones when last is null), oldest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        TIMManager.answer(cb, () -> {
            String me = TIMManager.me();
            List<TIMMessage> list = new ArrayList<>();
            for (ImServer.Message m : ImServer.history(me, peer, type == TIMConversationType.Group, count,
                    last == null ? Long.MAX_VALUE : last.seq)) {
                list.add(TIMMessage.of(m, me));
            }
            return list;
        });
    }
}
