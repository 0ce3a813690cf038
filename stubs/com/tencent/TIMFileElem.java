// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

import java.io.File;
import java.nio.file.Files;

public class TIMFileElem extends TIMElem {
    private String path;
    private String fileName;
    String uuid;

    public TIMFileElem() {
        super(TIMElemType.File);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUuid() {
        return uuid;
    }

    /** Fetches the received file from the service into the file at path. */
    public void getToFile(String path, TIMCallBack cb) {
        TIMManager.answer(cb, () -> Files.write(new File(path).toPath(), ImServer.file(uuid)));
    }

    @Override
    ImServer.Elem wire() {
        return ImServer.file(path, fileName);
    }
}
