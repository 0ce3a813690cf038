// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private String sender;
    private long timestamp;
    private TIMConversation conversation;
    private TIMUserProfile senderProfile;
    /** The service's number of the message; unsent ones come after all others. */
    long seq = Long.MAX_VALUE;

    public void addElement(TIMElem elem) {
        elems.add(elem);
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    /** Seconds. */
    public long timestamp() {
        return timestamp;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    List<ImServer.Elem> wire() {
        List<ImServer.Elem> list = new ArrayList<>();
        for (TIMElem e : elems) {
            list.add(e.wire());
        }
        return list;
    }

    /** Takes what the service gave the message when it accepted it. */
    void sent(ImServer.Message m, TIMConversation conversation) {
        seq = m.seq;
        sender = m.from;
        timestamp = m.time;
        this.conversation = conversation;
        senderProfile = TIMFriendshipManager.profile(m.from, m.from);
    }

    /** A message of the service as the account me sees it. */
    static TIMMessage of(ImServer.Message m, String me) {
        TIMMessage msg = new TIMMessage();
        msg.seq = m.seq;
        msg.sender = m.from;
        msg.timestamp = m.time;
        String peer = m.group ? m.to : m.from.equals(me) ? m.to : m.from;
        msg.conversation = new TIMConversation(m.group ? TIMConversationType.Group : TIMConversationType.C2C, peer);
        msg.senderProfile = ImServer.SYSTEM.equals(m.from) ? null : TIMFriendshipManager.profile(me, m.from);
        for (ImServer.Elem e : m.elems) {
            msg.elems.add(TIMElem.of(e));
        }
        return msg;
    }
}
