/*
 * Stand-in for the web-app runtime (io.dcloud), a host program that runs the app's HTML5 page inside
 * SDK_WebApp. It is not part of the app and is not rebuilt: the page itself is not part of the project.
 * Only the members the app calls: onCreate makes the web app's view and hands it to the status
 * listener (WebappModeListener); the activity events are answered (none is consumed, so the
 * activity's own handling goes on).
 */
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.ICoreStatusListener;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class EntryProxy {

    private final ICoreStatusListener listener;
    private WebView webView;

    private EntryProxy(ICoreStatusListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICoreStatusListener listener) {
        return new EntryProxy(listener);
    }

    /** Starts the runtime: the web app's view goes to the listener. */
    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, Object splashView) {
        webView = new WebView(activity);
        listener.onCoreReady(webView);
    }

    /** Whether the runtime consumed the event: here never. */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        return false;
    }

    /** The runtime reads its start arguments from the activity's intent, so it takes the new one. */
    public void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
    }

    public void onPause(Activity activity) {
        webView.onPause();
    }

    public void onResume(Activity activity) {
        webView.onResume();
    }

    /** Stops the runtime. */
    public void onStop(Activity activity) {
        webView.destroy();
    }
}
