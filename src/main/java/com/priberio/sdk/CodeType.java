package com.priberio.sdk;

public enum CodeType {

    // 普瑞码
    PRIBERIO_CODE(0),
    // 二维码
    QR_CODE(1);

    /**
     * Passed to ScanManager.setCodeType: 0 selects the camera's decode type 0, 1 decode type 1.
     */
    public int value;

    CodeType(int value) {
        this.value = value;
    }

}
