package com.priberio.sdk;

public enum ScanType {

    // 扫码查询
    SCAN_CODE(0),
    // 验证码
    CHECK_CODE(1);

    /**
     * Passed to ScanManager.setScanType: 0 selects the camera's scan code type 0, 1 type 1.
     */
    public int value;

    ScanType(int value) {
        this.value = value;
    }

}
