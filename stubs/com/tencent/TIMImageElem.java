// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

import java.util.ArrayList;
import java.util.List;

public class TIMImageElem extends TIMElem {
    private String path;
    private final List<TIMImage> images = new ArrayList<>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    /** The picture to send; the service keeps a copy of it. */
    public void setPath(String path) {
        this.path = path;
    }

    /** A received picture in each size (the stand-in keeps one copy for all three). */
    public List<TIMImage> getImageList() {
        return images;
    }

    @Override
    ImServer.Elem wire() {
        return ImServer.image(path);
    }
}
