/*
 * Splash screen that downloads three guide images before moving on. When the device is connected,
 * one thread fetches a JSON list of image paths, and three worker threads wait for it. Each worker
 * then downloads its image into the app's files/images directory unless the file already exists,
 * and sends the file's MD5 to the server through judgeMd5. A server result of "1" marks that image
 * done, "0" deletes the file and runs the same task again, and anything else opens SDK_WebApp.
 * JUMP, first posted after DELAY_TIME, polls until any image is marked done and then opens
 * GuideActivity. With no connection, SDK_WebApp opens at once.
 */
package com.zaltaren.tst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	/* 启动页滞留时间 */
	private static long DELAY_TIME = 3000;
	private static final String DownloadURL = "http://app-server.example/tstapp/tstaction.php?act=announce&method=getappyindao";
	private static final String ImgURL = "http://image-bucket.example";
	private ProgressBar progressBar;
	/**
	 * Starts empty and is appended to once by the JSON thread; workers read it only after joining
	 * that thread.
	 */
	private String fileURL = "";
	/**
	 * Filled by appending to these empty strings. If the JSON fetch fails they stay empty, and the
	 * request URL becomes ImgURL alone.
	 */
	private String[] url_guide = {"","","",};
	private Thread Download1, Download2, Download3;
	/**
	 * Kept so judgeMd5 can run the same download again on a new thread.
	 */
	private Runnable DownloadTask1, DownloadTask2, DownloadTask3;
	/**
	 * Volatile because worker and OkHttp threads write these flags while JUMP reads them on the
	 * main thread. Flag 1 is set only from judgeMd5, while flags 2 and 3 are also set directly by
	 * their workers.
	 */
	private volatile boolean DownloadFlag1 = false;
	private volatile boolean DownloadFlag2 = false;
	private volatile boolean DownloadFlag3 = false;
	/**
	 * Shared by all three images and increased once per retry. At 4, for example after the third
	 * retry, SDK_WebApp is started.
	 */
	private int downloadAttempts = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);
		// The Handler is created on the main thread, so JUMP runs there.
		new Handler().postDelayed(JUMP, DELAY_TIME);		 			 
	}

	@Override
	protected void onStart() {
		super.onStart();
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

		if (App.ctx.isConnected()) {
			Thread DownloadJSON = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject urljson = loadJson(DownloadURL);
						// Expects {"data":[{"yindao1":..,"yindao2":..,"yindao3":..}]}. A null
						// result from loadJson raises NullPointerException, which is caught and
						// logged.
						url_guide[0] += ((JSONArray) urljson.get("data")).getJSONObject(0).getString("yindao1");
						url_guide[1] += ((JSONArray) urljson.get("data")).getJSONObject(0).getString("yindao2");
						url_guide[2] += ((JSONArray) urljson.get("data")).getJSONObject(0).getString("yindao3");
						fileURL += getApplicationContext().getFilesDir().getAbsolutePath() + "/" + "images" +"/";
						Log.v("Download",url_guide[0]);
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("Download",e.getMessage());
					}
				}
			});
			Download1 = new Thread(DownloadTask1 = new Runnable() {
				@Override
				public void run() {
					try {
						// Joining guarantees url_guide and fileURL have been written before this
						// thread reads them.
						DownloadJSON.join();
						URL Url = new URL(ImgURL + url_guide[0]);
						HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
						conn.setConnectTimeout(3000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();

							// The local name is the last path segment of the guide path.
							File file = new File(fileURL + getImageName(url_guide[0]));
							if (!file.getParentFile().exists()) {
								// mkdir creates only the final images level, which works because
								// the app files directory already exists.
								file.getParentFile().mkdir();
							}
							// An existing file is not downloaded again, but its MD5 is still
							// checked. If the server rejects it, judgeMd5 deletes it and the rerun
							// fetches a fresh copy.
							if (!file.exists()) {
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);

								byte[] buffer = new byte[1024];
								int len;
								while ((len = is.read(buffer)) != -1) {
									fos.write(buffer, 0, len);
								}

								fos.close();
								is.close();

								Log.v("Download","Download1 success " + fileURL + getImageName(url_guide[0]));
							}

							String md5 = getFileMD5(file);
							Log.e("md5", md5);
							judgeMd5(md5,url_guide[0],"1");
						} else {
							// A non-200 response is handled as a failure by the catch below, and
							// this image gets no retry.
							throw new Exception();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("Download","Download1 fail");
					}
				}
			});
			Download2 = new Thread(DownloadTask2 = new Runnable() {
				@Override
				public void run() {
					try {
						DownloadJSON.join();
						URL Url = new URL(ImgURL + url_guide[1]);
						HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
						conn.setConnectTimeout(3000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();

							File file = new File(fileURL + getImageName(url_guide[1]));
							if (!file.getParentFile().exists()) {
								file.getParentFile().mkdir();
							}
							if (!file.exists()) {
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);

								byte[] buffer = new byte[1024];
								int len;
								while ((len = is.read(buffer)) != -1) {
									fos.write(buffer, 0, len);
								}

								fos.close();
								is.close();

								Log.v("Download","Download2 success " + fileURL + getImageName(url_guide[1]));
							}

							String md5 = getFileMD5(file);
							Log.e("md5", md5);
							judgeMd5(md5,url_guide[1],"2");
							// Each step adds 33, so three steps reach 99; JUMP sets 100 before
							// leaving.
							progressBar.setProgress(progressBar.getProgress() + 33);
							
							DownloadFlag2 = true;
						} else {
							throw new Exception();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("Download","Download2 fail");
					}
				}
			});
			Download3 = new Thread(DownloadTask3 = new Runnable() {
				@Override
				public void run() {
					try {
						DownloadJSON.join();
						URL Url = new URL(ImgURL + url_guide[2]);
						HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
						conn.setConnectTimeout(3000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();

							File file = new File(fileURL + getImageName(url_guide[2]));
							if (!file.getParentFile().exists()) {
								file.getParentFile().mkdir();
							}
							if (!file.exists()) {
								file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);

								byte[] buffer = new byte[1024];
								int len;
								while ((len = is.read(buffer)) != -1) {
									fos.write(buffer, 0, len);
								}

								fos.close();
								is.close();
							}

							String md5 = getFileMD5(file);
							Log.e("md5", md5);
							judgeMd5(md5,url_guide[2],"3");
							progressBar.setProgress(progressBar.getProgress() + 33);
							
							DownloadFlag3 = true;
						} else {
							throw new Exception();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("Download","Download3 fail");
					}
				}
			});

			DownloadJSON.start();
			Download1.start();
			Download2.start();
			Download3.start();
		} else {
			Intent intent = new Intent(this, SDK_WebApp.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Re-posts itself every 300 ms until at least one flag is true. It stops quietly if the
	 * activity is already finishing, as in the offline branch.
	 */
	Runnable JUMP = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			//还没有图片下载好时稍后再看，主线程不睡眠等待
			if(!DownloadFlag1 && !DownloadFlag2 && !DownloadFlag3){
				new Handler().postDelayed(this, 300);
				return;
			}
			progressBar.setProgress(100);

			Intent intent = new Intent(StartActivity.this,GuideActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Joins all lines without newlines and parses the result. It returns null on any URL, I/O or
	 * JSON error.
	 */
	public static JSONObject loadJson(String url) {
		StringBuilder json = new StringBuilder();
		JSONObject jsonobj = null;
		try {
			URL urlObject = new URL(url);
			URLConnection uc = urlObject.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));

			String inputLine = null;
			while ((inputLine = in.readLine()) != null) {
				json.append(inputLine);
			}
			in.close();

			jsonobj = new JSONObject(json.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	
	/**
	 * For example, "img/guide/a1.png" gives "a1.png"; a path with no slash is returned whole.
	 */
	public String getImageName(String img_guide) {
		String[] tmp = img_guide.split("/");
		return tmp[tmp.length -1];
	}

	/**
	 * Returns null if the path is not a regular file or reading fails. Otherwise the file is
	 * hashed in 1 KB chunks.
	 */
	public String getFileMD5(File file) { 

		if (!file.isFile()) { 
			return null; 
		} 
		MessageDigest digest = null; 
		FileInputStream in=null; 
		byte buffer[] = new byte[1024]; 
		int len; 
		try { 
			digest = MessageDigest.getInstance("MD5"); 
			in = new FileInputStream(file); 
			while ((len = in.read(buffer, 0, 1024)) != -1) { 
				digest.update(buffer, 0, len); 
			} 
			in.close(); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			return null; 
		} 
		return bytesToString(digest.digest()); 

	} 

	/**
	 * Produces lowercase hex with two characters per byte, zero-padded, so 0x0A becomes "0a" and a
	 * 16-byte MD5 becomes 32 characters. Null or empty input returns null.
	 */
	public static String bytesToString(byte[] src){  
		StringBuilder stringBuilder = new StringBuilder(""); 
		if (src == null || src.length <= 0) {  
			return null;  
		}  
		for (int i = 0; i < src.length; i++) {  
			int v = src[i] & 0xFF;  
			String hv = Integer.toHexString(v);  
			if (hv.length() < 2) {  
				stringBuilder.append(0);  
			}  
			stringBuilder.append(hv);  
		}  
		return stringBuilder.toString();  
	} 
	
	/**
	 * Posts md5str and imgpath as a form asynchronously, and the callback runs on an OkHttp thread
	 * rather than the main thread.
	 */
	private void judgeMd5(String md5,final String imageUrl,final String type){
		String url = "http://app-server.example/tstapp/tstaction.php?act=startext&method=getappimgmd5";

		OkHttpClient client = new OkHttpClient();
		FormBody body = new FormBody.Builder()
				.add("md5str",md5)
				.add("imgpath",imageUrl)
				.build();
		Request request = new Request.Builder()
				.post(body)
				.url(url)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("22", ""+e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					JSONObject jo = null;
					String str = response.body().string();

					try {

						/*
						 * 处理JSONObject 对象
						 */
						jo = new JSONObject(str);
						// optString returns "" for a missing key, so a reply without "result"
						// falls through to the last branch and opens SDK_WebApp.
						String result = jo.optString("result");
						if (null != result) {
							if (result.equals("1")){
								if(type.equals("1")){
									progressBar.setProgress(progressBar.getProgress() + 33);
									DownloadFlag1 = true;
								}else if(type.equals("2")){
									progressBar.setProgress(progressBar.getProgress() + 33);
									DownloadFlag2 = true;
								}else if(type.equals("3")){
									progressBar.setProgress(progressBar.getProgress() + 33);
									DownloadFlag3 = true;
								}
							}else if(result.equals("0")){
								// The file is deleted first so the rerun task finds no file and
								// downloads it again.
								new File(fileURL + getImageName(imageUrl)).delete();
								if(type.equals("1")){
									new Thread(DownloadTask1).start();
									downloadAttempts++;
								}else if(type.equals("2")){
									new Thread(DownloadTask2).start();
									downloadAttempts++;
								}else if(type.equals("3")){
									new Thread(DownloadTask3).start();
									downloadAttempts++;
								}

								// The retry task has already been started, so SDK_WebApp opens
								// while that download is still running.
								if(downloadAttempts > 3){
									Intent intent = new Intent(StartActivity.this,SDK_WebApp.class);
									startActivity(intent);
								}
							}else{
								// This activity is not finished here, so JUMP can still open
								// GuideActivity later.
								Intent intent = new Intent(StartActivity.this,SDK_WebApp.class);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
