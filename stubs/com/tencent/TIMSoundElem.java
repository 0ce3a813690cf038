// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

import java.io.File;
import java.nio.file.Files;

public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;
    String uuid;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    /** Fetches the received sound from the service into the file at path. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        TIMManager.answer(cb, () -> Files.write(new File(path).toPath(), ImServer.file(uuid)));
    }

    @Override
    ImServer.Elem wire() {
        return ImServer.sound(path, duration);
    }
}
