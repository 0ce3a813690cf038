package com.zaltaren.tst;

import android.app.Activity;
import android.os.Bundle;

public class GuideActivity extends Activity {

	public static GuideActivity guideActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideActivity = this;
	}
}
