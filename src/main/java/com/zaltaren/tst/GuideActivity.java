/*
 * Shows the guide images stored under files/images one at a time, in sorted file order. Each tap
 * moves to the next image. After the last image it opens SDK_WebApp and closes.
 */
package com.zaltaren.tst;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/* 引导页：依次显示启动页下载到 files/images 的引导图，点一下换下一张，最后进入 SDK_WebApp */
public class GuideActivity extends Activity {

	public static GuideActivity guideActivity;

	private ImageView imageView;
	private File[] images;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// listFiles returns null when the directory is missing, so that case becomes an empty
		// array.
		images = new File(getFilesDir(), "images").listFiles();
		if (images == null) {
			images = new File[0];
		}
		// Files sort by path as text, so "10.png" comes before "2.png".
		Arrays.sort(images);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNext();
			}
		});
		setContentView(imageView);
		showNext();
	}

	private void showNext() {
		// With no images, the first call opens SDK_WebApp at once.
		if (index < images.length) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(images[index++].getAbsolutePath()));
		} else {
			startActivity(new Intent(this, SDK_WebApp.class));
			finish();
		}
	}
}
