package com.priberio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of a scanned QR code that is no web address (extra "qr_content").
 */
public class QrcodeResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView contentView = new TextView(this);
		contentView.setText(getIntent().getStringExtra("qr_content"));
		setContentView(contentView);
	}
}
