/*
 * Process-wide singleton through which the host app configures and drives scanning. The setters
 * write into CameraManager or the static CameraSettings fields. startScan and stopScan attach and
 * detach the camera's autofocus and preview callbacks. fireListeners passes a result to every
 * registered ScanListener. The listener list is the only instance state, and
 * SdkAuthenticator.submitCode fires it from an executor worker thread, so listeners run off the
 * caller's thread.
 */
package com.priberio.sdk;

import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.camera.CameraSettings;
import com.priberio.sdk.callback.ScanListener;

import java.util.ArrayList;
import java.util.List;

//扫描单例管理类
public class ScanManager {

    // 扫描结果监听列表
    private List<ScanListener> listeners = new ArrayList<>();

    public static ScanManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Calls each listener in registration order with the same three values; a listener registered
     * twice is called twice.
     */
    public void fireListeners(int decodeType, int codeType, String value) {
        for (ScanListener listener : listeners) {
            listener.onScan(decodeType, codeType, value);
        }
    }

    /**
     * 功能：注册扫描结果监听
     */
    public void registerScanListener(ScanListener listener) {
        // Duplicates are not filtered, so registering the same listener again adds a second entry.
        listeners.add(listener);
    }

    /**
     * 功能：设置需要识别的码类型
     */
    public void setCodeType(int codeType) {
        // A code type other than PRIBERIO_CODE or QR_CODE leaves the camera's decode type
        // unchanged.
        if (codeType == CodeType.PRIBERIO_CODE.value) {
            CameraManager.getInstance().setDecodeType(0);
        } else if (codeType == CodeType.QR_CODE.value) {
            CameraManager.getInstance().setDecodeType(1);
        }
    }


    /**
     * 功能：扫描完是否需要自动finish
     */
    public void setFinishScanUI(boolean flagEnabled) {
        // Stored in a static CameraSettings field, so the setting is shared with the camera code
        // rather than held by this instance.
        CameraSettings.flagEnabled = flagEnabled;
    }


    /**
     * 功能：设置定位经纬度
     *
     * @param lat 纬度
     * @param lon 经度
     */
    public void setLocation(double lat, double lon) {
        CameraSettings.latitude = lat;
        CameraSettings.longitude = lon;
    }

    /**
     * 功能：设置扫描的数据是什么类型
     */
    public void setScanType(int scanType) {
        // SCAN_CODE maps to camera scan type 0 and CHECK_CODE to 1; any other value changes
        // nothing.
        if (scanType == ScanType.SCAN_CODE.value) {
            if (CameraManager.getInstance() != null)
                CameraManager.getInstance().setScanCodeType(0);
        } else if (scanType == ScanType.CHECK_CODE.value) {
            if (CameraManager.getInstance() != null)
                CameraManager.getInstance().setScanCodeType(1);
        }
    }

    /**
     * 功能：开始扫描
     */
    public void startScan() {
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().registerAutoFocusCallBack();
            CameraManager.getInstance().registerPreviewCallBack();
        }
    }

    /**
     * 功能：停止扫描
     */
    public void stopScan() {
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().unRegisterAutoFocusCallBack();
            CameraManager.getInstance().unRegisterPreviewCallBack();
        }
    }

    /**
     * 功能：取消注册扫描结果监听
     */
    public void unRegisterScanListener(ScanListener listener) {
        // List.remove(Object) drops only the first match, so a listener registered twice is still
        // registered once after one call.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // 持有私有静态实例，防止被引用
    private static class InstanceHolder {
        /**
         * The JVM initializes this holder class, and so creates the instance, only on the first
         * getInstance call; class initialization guarantees a single instance.
         */
        public static ScanManager instance = new ScanManager();
    }

    // private 构造器
    private ScanManager() {
    }
}
