// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

/** The result of a friend or blacklist change for one account (the app reads no member of it). */
public class TIMFriendResult {
    TIMFriendResult() {
    }
}
