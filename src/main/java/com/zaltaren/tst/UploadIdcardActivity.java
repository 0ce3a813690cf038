/*
 * Takes an ID-card photo with the system camera and posts it, Base64-encoded and with the uuid
 * from the launching intent, as a form to the server. The camera writes to a fixed file in the
 * app's pictures folder. onActivityResult reads that file, queues the upload and closes, so the
 * server's reply is only logged.
 */
package com.zaltaren.tst;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/* 上传身份证：用系统相机拍照，把照片和uuid发给服务器 */
public class UploadIdcardActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final String UploadURL = "http://app-server.example/tstapp/tstaction.php?act=user&method=uploadidcard";
	private String uuid;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uuid = getIntent().getStringExtra("uuid");
		photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "idcard.jpg");
		// Launch only on a fresh start: after recreation the earlier camera request still returns
		// here, and launching again would open a second camera.
		if (savedInstanceState == null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera saves the full image to photo instead of returning it
			// in the result intent, which is why data is not read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			try {
				upload(readFile(photo));
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("UploadIdcard", "no photo " + photo);
			}
		}
		// Runs for cancel and read failure too; the queued upload keeps running on OkHttp's
		// threads after the screen closes.
		finish();
	}

	private void upload(byte[] image) {
		OkHttpClient client = new OkHttpClient();
		FormBody body = new FormBody.Builder()
				.add("uuid", uuid)
				.add("idcard", Base64.encodeToString(image, Base64.NO_WRAP))
				.build();
		Request request = new Request.Builder()
				.post(body)
				.url(UploadURL)
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("UploadIdcard", "" + e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Success is a JSON body whose result is the string "1"; a missing field gives
					// an empty string and logs failure.
					String result = new JSONObject(response.body().string()).optString("result");
					Log.i("UploadIdcard", "1".equals(result) ? "上传成功" : "上传失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// read returns -1 at end of file, and only len bytes are copied because the last chunk is
		// usually shorter than the 1024-byte buffer.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
