/*
 * Callback that ScanManager invokes when a scan finishes.
 */
package com.priberio.sdk.callback;

public interface ScanListener {
    void onScan(int requestCode, int resultCode, String data);
}
