/*
 * Stand-in for the live recorder SDK's software-encoding session (see LiveSession): it takes the
 * video settings that the encoder would use and encodes nothing.
 */
package com.baidu.recorder.api;

import android.content.Context;

public class LiveSessionSW extends LiveSession {

    public LiveSessionSW(Context context, int width, int height, int frameRate, int bitrate, int cameraId) {
    }
}
