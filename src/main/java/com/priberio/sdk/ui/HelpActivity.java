/*
 * Scan help screen for the SDK; on creation it shows the layout_help layout and nothing else.
 */
package com.priberio.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.priberio.sdk.R;

//扫描帮助页面
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);
    }
}
