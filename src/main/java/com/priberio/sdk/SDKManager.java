package com.priberio.sdk;

public class SDKManager {

    /**
     * Whether the SDK key was verified. Only SdkAuthenticator.initSdk sets it, after the licence
     * server answers code "0"; until then it stays false and every scan ends in priberio_key_error.
     */
    public static boolean bool = false;
}
