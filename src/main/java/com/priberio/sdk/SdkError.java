/*
 * Error kinds, each carrying a numeric code: 0 for the key error, 1 for location.
 */
package com.priberio.sdk;

public enum SdkError {

    // key错误
    priberio_key_error(0),
    // 定位错误
    location_error(1);

    public int code;

    SdkError(int code) {
        this.code = code;
    }

}
