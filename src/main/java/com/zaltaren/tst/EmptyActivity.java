/*
 * Activity that closes itself as soon as it is created and shows nothing.
 */
package com.zaltaren.tst;

import android.app.Activity;
import android.os.Bundle;

/* @我 通知的目标，只关闭自己 */
public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
