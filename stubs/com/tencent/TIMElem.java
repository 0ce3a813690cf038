// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

import imserver.ImServer;

public abstract class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    /** The element as the service carries it. */
    abstract ImServer.Elem wire();

    /** An element the service delivered. */
    static TIMElem of(ImServer.Elem e) {
        switch (e.kind) {
            case TEXT:
                TIMTextElem text = new TIMTextElem();
                text.setText(e.text);
                return text;
            case IMAGE:
                TIMImageElem image = new TIMImageElem();
                for (TIMImageType type : TIMImageType.values()) {
                    image.getImageList().add(new TIMImage(type, e.uuid));
                }
                return image;
            case SOUND:
                TIMSoundElem sound = new TIMSoundElem();
                sound.setDuration(e.duration);
                sound.uuid = e.uuid;
                return sound;
            case FILE:
                TIMFileElem file = new TIMFileElem();
                file.setFileName(e.fileName);
                file.uuid = e.uuid;
                return file;
            case CUSTOM:
                TIMCustomElem custom = new TIMCustomElem();
                custom.setDesc(e.desc);
                custom.setData(e.data);
                return custom;
            case SNS_DEL_FRIEND:
                return new TIMSNSSystemElem(TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND);
            default:
                return new TIMGroupSystemElem(e.groupId, e.data);
        }
    }
}
