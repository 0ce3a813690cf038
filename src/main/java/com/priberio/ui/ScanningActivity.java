/*
 * Runs a camera scanning screen that shows a live preview with a moving scan line, takes decoded
 * codes and either opens them locally (QR mode) or submits them to the server (query and
 * check-code modes). Decoded text arrives through mCameraDataCallBack, is posted to mHandler as
 * message 117, and reaches handleDecode on the handler's thread. The mList guard lets only one
 * result through at a time: every failure path, onResume and the help button clear it. mHandler
 * messages 41 and 42 switch between the loading spinner and the scan line animation while a
 * request is pending. Lifecycle calls open and close the camera driver, the torch and the beep
 * player in step with the preview surface.
 */
package com.priberio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixletra.lib.R;
import com.ixletra.lib.callback.CameraDataCallBack;
import com.ixletra.lib.camera.CameraManager;
import com.ixletra.lib.camera.CameraSettings;
import com.priberio.sdk.SDKManager;
import com.priberio.callback.IntegerCallback;
import com.priberio.sdk.net.ServerApi;
import com.priberio.sdk.util.ToastManager;
import com.priberio.util.SystemUtils;
import com.priberio.util.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ScanningActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener{
	private final String TAG = ScanningActivity.class.getSimpleName();
	private final long TOO_COLASE_HIDE_TIME = 2000;

	private final static float BEEP_VOLUME = 0.50f;
	private static final long VIBRATE_DURATION = 200L;

	/*扫面相机布局*/
	private SurfaceView surfaceView;
	private RelativeLayout rl_all_screen;//直接扫描界面的根容器

	private RelativeLayout mContainer;
	private RelativeLayout mCropLayout;
	private ImageView mQrLineView;

	private Boolean report_enable_flag = false;//是否从二维码结果界面返回到相机界面,默认是不返回的
	/*提交的扫描结果*/
	private String code = "";
	private boolean hasSurface;
	private boolean playBeep;
	private boolean vibrate;
	private MediaPlayer mediaPlayer;

	private boolean isShowCamnera = false;
	private TranslateAnimation mAnimation;

	private Animation hyperspaceJumpAnimation=null;
    private final int DELAY_ANI_DURATION = 1500;//动画的播放时间
    private int scanNoResultDelayTime = 5000;  //扫码没有结果，提示更换扫描模式的时间间隔

    /**
     * Message code derived from the layout resource id; onPause removes any pending message with
     * this code from mHandler.
     */
    private final int SHOW_SCAN_TOO_LONG = com.ixletra.lib.R.layout.activity_qr_scan*100+1;
    /**
     * Single-result guard: handleDecode acts only while this list is empty and adds one entry per
     * accepted code, and each failure path, onResume and the help button clear it so the next code
     * can be taken.
     */
    private ArrayList<Integer> mList = new ArrayList<Integer>();
    private ProgressBar mProgressBar = null;
    private boolean interceptFlag = false;
    private int progress = 3;
	private FrameLayout loading_frame;//加载图片的布局
    private ImageView loading_img;//进度条

    /*视图扫描UI*/
	private ToggleButton barcode_btn;
	private ToggleButton back_btn; 

    private ToggleButton return_to_main_btn;
    private ToggleButton tbtn_qr_code, tbtn_check_code, tbtn_query;

    private RelativeLayout rl_light_press, rl_focus_time_press, rl_report_press;
    private PopupWindow change_focus_time_dialog;//更改对焦时间
    private TextView too_away_hit_view;//距离太远显示的view
    private LinearLayout ll_normal_pattern;//扫描模式列表
    private TextView tv_title;//切换扫描模式后，下方文字改变
    private ImageView wrap_capture_iv;

	private final int netIsNotConnectState = 102;
	private final int VersionIsNewest = 123; // 当前版本时最新的
	private final int VersionIsNone = 124; // 监测不到当前的版本
	
	private final int DownApkError = 125;

	private AlertDialog ad = null;
   
    /*是否回到主界面*/
	private boolean scanResultFlag = true;
	/**
	 * Another message code derived from the layout id, removed from mHandler before the focus-time
	 * popup is shown.
	 */
	private final int scanOutOfTimeStatus = com.ixletra.lib.R.layout.activity_qr_scan+1;

	private PopupWindow contact_mora_view;
	private PopupWindow contact_focus_time_view;

	private RelativeLayout default_background_rl;

    public final static int  NETWORKTYPE_INVALID = 0 ;
    public final static int  NETWORKTYPE_3G  = 3 ;
    public final static int  NETWORKTYPE_WIFI = 4 ;
    
    private ToggleButton buttonLight;//闪光灯开启\关闭按钮
    
    /**
     * API key read from the manifest meta-data in initData; loadProduct refuses to submit while it
     * is null or empty.
     */
    private String key = null;

    boolean flag = true;
	
    /**
     * Rewinds the beep after each play, so the next start in playBeepSoundAndVibrate plays it from
     * the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
    	public void onCompletion(MediaPlayer mediaPlayer) {
    		mediaPlayer.seekTo(0);
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is shown, so the preview doesn't dim during a
		// scan.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_qr_scan);

   		initUI();
		initData();
		// With hasSurface false, the first startCamera registers the surface callback and the
		// camera opens later in surfaceCreated.
		hasSurface = false;
	}
 

	@Override
	public void onResume() {
		super.onResume();
		scanResultFlag=true;
		if(mContainer!=null){
			mContainer.setVisibility(View.VISIBLE);
		}
		if(surfaceView!=null){
			surfaceView.setVisibility(View.VISIBLE);
		}
		startCamera();
		default_background_rl.setVisibility(View.GONE);
		isShowCamnera = true;
    	// Clearing the guard here lets a new code be accepted each time the screen returns,
    	// including after a details page that left it set.
    	mList.clear();

        if(!isShowCamnera){
			if(mContainer!=null){
				mContainer.setVisibility(View.VISIBLE);
			}
			if(surfaceView!=null){
				surfaceView.setVisibility(View.VISIBLE);
			}			
			initCameraManager();//此处要重新初始化一下
			isShowCamnera = true;
			default_background_rl.setVisibility(View.GONE);
		}
		// Re-applies the scan mode stored in CameraSettings and resets the torch and focus
		// buttons, popups and window alpha.
		resumeUI();
		if(report_enable_flag){
			report_enable_flag = false;
		}
        // Message 42 hides the loading spinner and restarts the scan line that message 41
        // cancelled.
        mHandler.sendEmptyMessage(42);
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Turns the torch off before the driver closes, keyed on the selected state that
        // openLightOrNot keeps equal to the torch state.
        if (rl_light_press.isSelected()) {
			openLightOrNot(false);
			rl_light_press.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
         }
		mHandler.removeMessages(SHOW_SCAN_TOO_LONG);
		CameraManager.getInstance().closeDriver();
		// With hasSurface true, the next startCamera opens the driver straight on the existing
		// holder instead of waiting for surfaceCreated.
		hasSurface=true;
	}

	@Override
	protected void onStop() {
		super.onStop();
 		try {
 			if(surfaceView!=null){
 				surfaceView.setVisibility(View.GONE);
 			}
 			if(mContainer!=null){
 				mContainer.setVisibility(View.GONE);
 				// stopCamera also releases the beep player, which startCamera rebuilds on the next
 				// resume.
 				stopCamera();
 				isShowCamnera = false;
 			}
 			isShowCamnera = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
 		if (surfaceView!=null) {
 			surfaceView.destroyDrawingCache();
 		}
 		if(CameraManager.getInstance()!=null)
 		{
 			CameraManager.getInstance().closeDriver();
 			if (mediaPlayer != null) {
 				mediaPlayer.stop();
 				mediaPlayer.release();
 				mediaPlayer=null;
 			}
 		}
        default_background_rl.setVisibility(View.VISIBLE);
        if (rl_light_press.isSelected()) {
			openLightOrNot(false);
			rl_light_press.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
         }
	}

	/**
	 * Binds the camera manager to mCameraDataCallBack and restarts the scan line, then opens the
	 * driver on the holder; an exception from either step is caught and not reported.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			initCameraManager();
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (Exception ioe) {
		}
	}

	/**
	 * Opens the camera at once if a surface is known, otherwise waits for surfaceCreated. In
	 * silent or vibrate ringer mode playBeep ends up false and initBeepSound creates no player.
	 */
	private void startCamera() {
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// SURFACE_TYPE_PUSH_BUFFERS is the type camera previews needed on older Android
			// releases; newer ones set it on their own.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// vibrate is cleared here, so after a start playBeepSoundAndVibrate only plays the beep.
		vibrate = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface check keeps a repeated surfaceCreated from opening the driver a second
		// time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
 		// Message 105 shows the default background over the area the preview used.
 		mHandler.sendEmptyMessage(105);
		hasSurface = false;
		if (CameraManager.getInstance()!=null)
		{
			CameraManager.getInstance().closeDriver();
		}
	}

	private void initBeepSound() {
		// The player is built once and only while beeping is allowed; stopCamera nulls it, so the
		// next startCamera builds a new one.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// The raw resource sits inside the package file, so its descriptor, start offset and
			// length all go to setDataSource.
			AssetFileDescriptor file = getResources().openRawResourceFd(com.ixletra.lib.R.raw.qrcode_completed);

			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On failure the player is dropped, and playBeepSoundAndVibrate stays silent
				// because it checks for null.
				mediaPlayer = null;
			}
		}
	}

	private void resumeUI() {
		  rl_report_press.setSelected(false);
		  rl_light_press.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
		  dimssFocusTimeView();
		  dimssPopView();
		  backgroundAlpha(1.0f);
          // Restores the mode from CameraSettings. decodeType 0 with scanCodeType 0 is query mode,
          // decodeType 0 with any other scanCodeType is check-code mode, and any other
          // decodeType is QR mode.
          if(CameraSettings.decodeType==0){
        	  if(CameraSettings.scanCodeType==0){
        		  setScanCodeMode();
        	  }else{
        		  setCheckCodeMode();
        	  }
          }else{
         	  setScanQRCodeMode();
          }
  	}
	 
	private void initUI() {
		rl_all_screen = (RelativeLayout) findViewById(R.id.rl_all_screen);
		default_background_rl = (RelativeLayout) findViewById(R.id.default_background_rl);		
		mContainer = (RelativeLayout) findViewById(R.id.capture_containter);	
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);	
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		barcode_btn = (ToggleButton) findViewById(R.id.barcode_btn);
		loading_frame = (FrameLayout) findViewById(R.id.loading_frame);
		back_btn = (ToggleButton) findViewById(R.id.back_btn);
		wrap_capture_iv = (ImageView) findViewById(R.id.wrap_capture_iv);
        return_to_main_btn = (ToggleButton) findViewById(R.id.return_to_main_btn);
        tbtn_check_code = (ToggleButton) findViewById(R.id.tbtn_check_code);
        rl_light_press = (RelativeLayout) findViewById(R.id.rl_light_press);
        rl_focus_time_press = (RelativeLayout) findViewById(R.id.rl_focus_time_press);
        rl_report_press= (RelativeLayout) findViewById(R.id.rl_report_press);
        too_away_hit_view = (TextView) findViewById(R.id.too_away_hit_view);
        tbtn_query = (ToggleButton) findViewById(R.id.tbtn_query);
        tbtn_qr_code = (ToggleButton) findViewById(R.id.tbtn_qr_code);
        ll_normal_pattern = (LinearLayout) findViewById(R.id.ll_normal_pattern);
        tv_title = (TextView) findViewById(R.id.tv_title);
        back_btn.setOnClickListener(this);
		barcode_btn.setOnClickListener(this);
		return_to_main_btn.setOnClickListener(this);
		rl_light_press.setOnClickListener(this);
		rl_focus_time_press.setOnClickListener(this);
		rl_report_press.setOnClickListener(this);
		tbtn_query.setOnClickListener(this);
		tbtn_qr_code.setOnClickListener(this);
		tbtn_check_code.setOnClickListener(this);
		isShowCamnera = false;
	}

	/**
	 * Reads the API key from this application's manifest meta-data; a missing key only shows a
	 * toast here, and loadProduct blocks submission later.
	 */
	private void initData() {
		try {
			String packageName = getApplicationContext().getPackageName();
			ApplicationInfo appInfo = this.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				key = bundle.getString("com.priberio.lbsapi.API_KEY");
			}

			if(key==null){
				ToastManager.getInstance().showToast(ScanningActivity.this, getString(R.string.string_sdk_key_error));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_btn) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}else if(view.getId() == R.id.barcode_btn){
			startMyBarcodeActivity();
			// Dims this window to 0.85 while the help screen is on top; resumeUI sets it back to
			// 1.0 on return.
			backgroundAlpha(0.85f);

		}else if (view.getId() == R.id.return_to_main_btn) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}else if (view.getId() == R.id.rl_light_press) {
			// The selected state shows whether the torch is on; a press flips it and swaps the
			// background to match.
			if(rl_light_press.isSelected()){
				openLightOrNot(false);
				rl_light_press.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
			}else{
				openLightOrNot(true);
				rl_light_press.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
			}
		}else	if(view.getId() == R.id.rl_focus_time_press){
			// When already selected, only the background is reset; the popup's dismiss listener is
			// what clears the selection.
			if(rl_focus_time_press.isSelected()){
				rl_focus_time_press.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
			}else{
				showFocusTimeView();//弹出菜单上下文操作控件
				rl_focus_time_press.setSelected(true);
				rl_focus_time_press.setBackgroundResource(R.drawable.btn_scan_backgroud_press);
			}
		}else	if(view.getId() ==R.id.tbtn_query){
			setScanCodeMode();
		}else	if(view.getId() ==R.id.tbtn_check_code){
			setCheckCodeMode();
		} else if (view.getId() == R.id.tbtn_qr_code) {
			setScanQRCodeMode();
		}
	}
	
	/**
	 * Query mode: decode type 0 with scan code type 0, under which loaddata submits a code without
	 * testing its type byte.
	 */
	private void setScanCodeMode() {
    	if(CameraManager.getInstance()!=null){
	        CameraManager.getInstance().setDecodeType(0);
	        CameraManager.getInstance().setScanCodeType(0);
    	}
        showNormalScanUI();
		tbtn_query.setChecked(true);
		tbtn_qr_code.setChecked(false);
		tbtn_check_code.setChecked(false);
		tv_title.setText(getString(R.string.string_query));
		rl_focus_time_press.setVisibility(View.VISIBLE);
	}
	
	/**
	 * QR mode sets only decode type 1; handleDecode then opens results locally instead of sending
	 * them to the server.
	 */
	private void setScanQRCodeMode() {
    	if(CameraManager.getInstance()!=null){
    		CameraManager.getInstance().setDecodeType(1);
    	}
	    showNormalScanUI();
        tv_title.setText(getString(R.string.string_barcode_and_qrcode));
		tbtn_query.setChecked(false);
		tbtn_qr_code.setChecked(true);
		tbtn_check_code.setChecked(false);
	}
	
	/**
	 * Check-code mode: decode type 0 with scan code type 1, under which loaddata only accepts
	 * codes whose type byte is 0x30 or 0x36.
	 */
	private void setCheckCodeMode() {
		tbtn_query.setChecked(false);
		tbtn_qr_code.setChecked(false);
		tbtn_check_code.setChecked(true);
        tv_title.setText(getString(R.string.string_check_code));
        showTakePictureUI();
        rl_focus_time_press.setVisibility(View.VISIBLE);
    	if(CameraManager.getInstance()!=null){
    		CameraManager.getInstance().setScanCodeType(1);
    		CameraManager.getInstance().setDecodeType(0);
    	}
	}

	private void showNormalScanUI() {
	}
	
	private void showTakePictureUI() {
	}
	
	/**
	 * 处理解码
	 * @param result 解码内容
	 */
	public synchronized void handleDecode(String result) {
		// Runs on mHandler's thread through message 117. A null result or a set guard drops the
		// call; for example, two frames decoding the same code back to back give one beep and one
		// request, because the first adds to mList.
		if (result != null && mList.size() <= 0) {
			//解码出来的结果可能为空，需要做判断
			mList.add(1);
			if(CameraSettings.decodeType==0){
				loaddata(result);
			}else{

				playBeepSoundAndVibrate();
				// A result starting with "http" is opened as a web page, and everything else goes
				// to the QR result screen.
				if(result.startsWith("http")){
					Intent intent = new Intent(ScanningActivity.this, WebViewActivity.class);
					intent.putExtra("web_url",result);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, QrcodeResultActivity.class);
					intent.putExtra("qr_content", result);
					startActivity(intent);

				}
				// Message 41 cancels the scan line and shows the spinner; it also sets playBeep
				// false, so later beeps stay off until startCamera resets it.
				mHandler.sendEmptyMessage(41);
			}
		}
	}

	private synchronized void loaddata(String result) {
		if (result == null || result.length() == 0) {
			mList.clear();
			return;
		}
		// Reads the byte 16 positions from the end, as the SDK does; a code too short to hold it
		// gets type 0, which check-code mode rejects.
		byte[] retStr = result.getBytes();
		// Example: a 20-byte code reads retStr[4], while a 16-byte code fails the length test and
		// gets 0. getBytes uses the platform default charset, so the position counts encoded
		// bytes, not characters.
		byte retType = retStr.length > 1 + 5 + 10 ? retStr[retStr.length - 1 - 5 - 10] : 0;

		if(CameraSettings.scanCodeType==0){
			playBeepSoundAndVibrate();
			loadProduct(result);
		}else{
			if (retType == 0x30 || retType == 0x36) {
				playBeepSoundAndVibrate();
				loadProduct(result);
			} else {
				mList.clear();
			}
		}
	}	
	
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	/**
	 * Checks run in the order network, SDK state, location, key; the first one that fails shows
	 * its toast and clears the guard so the next scan is accepted.
	 */
	private synchronized void loadProduct(String productId) {

		if (SystemUtils.isNetAviable(this)==false) {
			ToastManager.getInstance().showToast(ScanningActivity.this, getString(R.string.string_network_error_but_code_is_correct));
			mList.clear();
			return;
		}
		if(SDKManager.bool==false)
		{
			ToastManager.getInstance().showToast(ScanningActivity.this, getString(R.string.string_priberio_sdk_key_error));
			mList.clear();
			return;
		}

		// A value of -1 in either coordinate is taken as having no location fix.
		if (CameraSettings.longitude == -1 || CameraSettings.latitude == -1) {	
			ToastManager.getInstance().showToastOnCenter(ScanningActivity.this, getString(R.string.string_locate_fail));
			mList.clear();
			return;
		}

		if (key == null || key.length() == 0) {
			ToastManager.getInstance().showToastOnCenter(ScanningActivity.this, getString(R.string.string_sdk_key_error));
			mList.clear();
			return;
		}

		if (productId != null && productId.length() > 0) {
 			// The server reply comes back through callBackResult.onResult, which also hides the
 			// spinner.
 			ServerApi.submitScan( productId, key,  callBackResult);
		} else {
			mList.clear();
		}

		// Message 41 shows the spinner while the request is pending, and onResult hides it again
		// with 42.
		mHandler.sendEmptyMessage(41);
	}
	
	
	/**
	 * 关闭相机以及绘制区域
	 */
	private void stopCamera() {
		// The driver is closed only while the preview view exists, and the torch button is
		// deselected along with it.
		if(surfaceView != null){
			if(CameraManager.getInstance()!=null)
			{
				CameraManager.getInstance().closeDriver();
			}
			if (rl_light_press != null) {
				rl_light_press.setSelected(false);
			}
		}
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
				// playBeep false keeps playBeepSoundAndVibrate away from the released player until
				// startCamera sets it again.
				playBeep = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also clears hasSurface, so the flag stays false until surfaceCreated or onPause sets it
	 * again.
	 */
	private void initCameraManager() {
		CameraManager.getInstance().init(mCameraDataCallBack);
		hasSurface = false;
		if (this.mAnimation == null) {
			// The scan line travels from half the parent's height above its place to half below
			// over 1500 ms, then back, without end; this object is built once, but message 42
			// replaces it.
			this.mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, -0.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
			this.mQrLineView.setVisibility(View.VISIBLE);
			this.mAnimation.setDuration(DELAY_ANI_DURATION);
			this.mAnimation.setRepeatCount(Animation.INFINITE);
			this.mAnimation.setRepeatMode(Animation.REVERSE);
			this.mAnimation.setInterpolator(new LinearInterpolator());
		}
		this.mQrLineView.setAnimation(this.mAnimation);
		this.mAnimation.startNow();
	}

	/**
	 * Posting the result as message 117 hands it to mHandler, so handleDecode runs on the
	 * handler's thread rather than on the caller's thread.
	 */
	private CameraDataCallBack mCameraDataCallBack = new CameraDataCallBack() {
        @Override
		public void handleDecode(String result) {
			if(result!=null){
				Message msg = mHandler.obtainMessage();
				msg.what = 117;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * 启动帮助页面
	 */
	private void startMyBarcodeActivity() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
		// Clears the guard so a code can be accepted after returning from help.
		mList.clear();
	}
	

	/**
	 * Built with no looper argument, so it handles messages on the thread that constructs the
	 * activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case 42:
                if (loading_img != null) {
                    loading_img.clearAnimation();//清除动画
                    loading_img.setVisibility(View.GONE);
                    loading_frame.setVisibility(View.GONE);
                }
                if(mCropLayout!=null){
                    mQrLineView.setVisibility(View.VISIBLE);
                    // A fresh animation is built each time because message 41 cancels the running
                    // one.
                    mAnimation=new TranslateAnimation(TranslateAnimation.ABSOLUTE,0.0f, 
                            TranslateAnimation.ABSOLUTE, 0.0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
					mAnimation.setDuration(DELAY_ANI_DURATION);
                    mAnimation.setRepeatCount(Animation.INFINITE);
                    mAnimation.setRepeatMode(Animation.REVERSE);
                    mAnimation.setInterpolator(new LinearInterpolator());
                    mQrLineView.setAnimation(mAnimation);
                    mAnimation.startNow();
                }
                break;
            case 41:
                if (mAnimation != null) {
                    mAnimation.cancel();
                }
                if(mCropLayout!=null){
                }
                hyperspaceJumpAnimation = AnimationUtils.loadAnimation(ScanningActivity.this,R.anim.dialog_loading_animation);
				loading_img.setVisibility(View.VISIBLE);
				loading_frame.setVisibility(View.VISIBLE);
                loading_img.setAnimation(hyperspaceJumpAnimation);
                hyperspaceJumpAnimation.startNow();
                // loading_img was just made visible, so this branch always turns playBeep off.
                if (loading_img != null && loading_img.getVisibility() == View.VISIBLE) {
                    playBeep = false;
                }
                break;
            case 117:
                String result = (String) msg.obj;
                handleDecode(result);
                break;
            // Server error text from callBackResult is shown centered, then the guard is cleared
            // for the next scan.
            case 113:
                String errorString = (String) msg.obj;
                ToastManager.getInstance().showToastOnCenter(ScanningActivity.this, errorString);
				mList.clear();
                break;
			case 43:
				if(CameraManager.getInstance()!=null)
					CameraManager.getInstance().openLight();
				break;
            // Only forwards to message 42, which hides the spinner and restarts the scan line.
            case 69:
                if (loading_img != null && loading_img.getVisibility() == View.VISIBLE) {}
                mHandler.sendEmptyMessage(42);
                break;
            case 105:
                default_background_rl.setVisibility(View.VISIBLE);
                break;

            case 106:
                default_background_rl.setVisibility(View.GONE);
                break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 打开或关闭闪光灯
	 * @param on
	 */
	private void openLightOrNot(boolean on) {
		// Keeps rl_light_press's selected state equal to the torch state; with no camera manager
		// it only marks the torch as off.
		if (CameraManager.getInstance()==null) {
			rl_light_press.setSelected(false);
		} else if (on && CameraManager.getInstance()!=null) {
			CameraManager.getInstance().openLight();
			rl_light_press.setSelected(true);

		} else {
			if (CameraManager.getInstance()!=null) {
				CameraManager.getInstance().offLight();	
				rl_light_press.setSelected(false);
			}
		}
	}
	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// Changes this window's alpha, so the whole screen, preview included, fades or returns to
		// full opacity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 隐藏扫表模式弹出窗口
	 */
	private void dimssPopView(){
		if(contact_mora_view!=null&&contact_mora_view.isShowing()){
				contact_mora_view.dismiss();
		}
	}

	private void dimssFocusTimeView() {
		if(contact_focus_time_view!=null&&contact_focus_time_view.isShowing()){
			contact_focus_time_view.dismiss();
		}
	}
	/**
	 * 显示对焦时间
	 */
	private void showFocusTimeView(){
		mHandler.removeMessages(scanOutOfTimeStatus);
		// The popup is built on first use and then kept; its dismiss listener resets the focus
		// button each time it closes.
		if(contact_focus_time_view==null){
            contact_focus_time_view = ViewUtils.getFocusTimeBarView(this, new IntegerCallback() {
				@Override
				public void select(int progress) {
					// Progress 0 gives 0 ms; otherwise it is one second plus a tenth per step, so
					// progress 5 becomes 1.5 s and 1500 ms.
					float focusTime = 0;
					if(progress > 0){
						focusTime = (float) (1.0 + 0.1*progress);
					}
					long result = (long) (focusTime*1000);
					CameraManager.getInstance().changeAutoFocusIntervalms(result);
				}

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
			contact_focus_time_view.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					rl_focus_time_press.setSelected(false);
					rl_focus_time_press.setBackgroundResource(R.drawable.btn_scan_backgroud_normal);
				}
			});
		}
		// A second call while the popup is showing closes it, so the focus button toggles the
		// popup.
		if(contact_focus_time_view.isShowing()){
			contact_focus_time_view.dismiss();
		}else{
			ViewUtils.showPopUp(this, rl_focus_time_press,contact_focus_time_view);
		}
	}
	
	
	/**
	 * Restores full window opacity when a popup closes, undoing backgroundAlpha dimming.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	}


	  /**
	   * Opens the given text as a web page; callBackResult passes the details URL from the server
	   * reply here.
	   */
	  private void  starScanDetailsActivity(String resultString)
      {
      	Intent intent = new Intent(this, WebViewActivity.class);
      	intent.putExtra("web_url", resultString);
      	startActivity(intent);  
      }	  
	  
	  
	  private void  startQrCodeResultActivity(String qrcoce)
      {
      	Intent intent = new Intent(this, QrcodeResultActivity.class);
      	intent.putExtra("content", qrcoce);
      	startActivity(intent);        
      }
	  
	  
	  ServerApi.ResultCallback callBackResult=new ServerApi.ResultCallback() {
		@Override
		public void onResult(Bundle data) {
			
		 	// Hides the spinner first, whatever the outcome of the reply.
		 	mHandler.sendEmptyMessage(42);
			String code=(String) data.get("code");
			String msg=(String) data.get("msg");
			String erpip=(String) data.get("erpip");
			String point=(String) data.get("point");
	    	 // A response without "code" goes the failure way below. Code "0" with a non-empty
	    	 // erpip opens the details page and leaves the guard set until onResume.
	    	 if ("0".equals(code))
	    	 {
		    	 if (erpip!= null && erpip.length() > 0) {
		    		 // Example: with erpip "…?id=7" and scanCodeType 1 the page opened is
		    		 // "…?id=7&scantype=1".
		    		 starScanDetailsActivity(erpip+"&scantype="+CameraSettings.scanCodeType);
		    	 	}else{
		    	 		mList.clear();
		    	 	}
	    	 }else{
				 // A failure with message text goes through message 113, which toasts it and
				 // clears the guard; without text the guard is cleared at once.
				 if (msg != null && msg.length() > 0) {
					 Message mMessage=new Message();
					 mMessage.what=113;
					 mMessage.obj=msg;
					 mHandler.sendMessage(mMessage);
				 }else{
					 mList.clear();
				 }
	    	 }
			
		}
		
		@Override
		public void onCode(String result) {
			
		}
		
		@Override
		public void onError(Exception e) {
			
		}
	};  
	
 }
