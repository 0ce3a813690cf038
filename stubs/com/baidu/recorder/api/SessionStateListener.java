/*
 * Stand-in for the live recorder SDK's session callbacks (see LiveSession); the reason is 0, or a
 * negative error code for onSessionError.
 */
package com.baidu.recorder.api;

public interface SessionStateListener {

    void onSessionPrepared(int reason);

    void onSessionStarted(int reason);

    void onSessionStopped(int reason);

    void onSessionError(int reason);
}
