/*
 * Once the web-app runtime reports its core ready, adds the web app's view to the given layout,
 * filling it in both directions.
 */
package com.zaltaren.tst;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.ICoreStatusListener;

/* Web应用运行时的状态监听：运行时就绪后，把Web应用的视图放进给定的布局 */
public class WebappModeListener implements ICoreStatusListener {

	private ViewGroup rootView;

	public WebappModeListener(Activity activity, ViewGroup rootView) {
		this.rootView = rootView;
	}

	@Override
	public void onCoreReady(View webAppView) {
		rootView.addView(webAppView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
