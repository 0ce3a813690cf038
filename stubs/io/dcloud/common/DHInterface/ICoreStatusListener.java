/*
 * Stand-in for the web-app runtime (io.dcloud, see io/dcloud/EntryProxy.java): the listener that
 * the runtime calls when it is ready; the app implements it (WebappModeListener).
 */
package io.dcloud.common.DHInterface;

import android.view.View;

public interface ICoreStatusListener {

    /** The runtime is up; webAppView shows the web app. */
    void onCoreReady(View webAppView);
}
