package com.zaltaren.tst;

import android.app.Activity;

public class UploadIdcardActivity extends Activity {
}
