/*
 * Stand-in for the live recorder SDK's session (com.baidu.recorder.api), a device and streaming
 * service that cannot be had here. It records and sends nothing; it keeps the session's states as
 * the live screen uses them: prepareSessionAsync prepares on a thread of its own and reports
 * onSessionPrepared, startRtmpSession succeeds only when prepared and given an rtmp:// address and
 * reports onSessionStarted, stopRtmpSession ends the stream (onSessionStopped), destroyRtmpSession
 * ends the session. Called members only.
 */
package com.baidu.recorder.api;

import android.view.SurfaceHolder;

public abstract class LiveSession {

    private volatile SessionStateListener listener;
    private volatile boolean prepared;
    private volatile boolean streaming;

    public void bindPreviewDisplay(SurfaceHolder holder) {
        // the camera preview would be drawn on the holder; the stand-in has no camera
    }

    public void setStateListener(SessionStateListener listener) {
        this.listener = listener;
    }

    public void prepareSessionAsync() {
        new Thread(() -> {
            prepared = true;
            SessionStateListener l = listener;
            if (l != null) {
                l.onSessionPrepared(0);
            }
        }).start();
    }

    public boolean startRtmpSession(String url) {
        if (!prepared || url == null || !url.startsWith("rtmp://")) {
            return false;
        }
        streaming = true;
        SessionStateListener l = listener;
        if (l != null) {
            l.onSessionStarted(0);
        }
        return true;
    }

    public void stopRtmpSession() {
        if (streaming) {
            streaming = false;
            SessionStateListener l = listener;
            if (l != null) {
                l.onSessionStopped(0);
            }
        }
    }

    public void destroyRtmpSession() {
        stopRtmpSession();
        prepared = false;
        listener = null;
    }
}
