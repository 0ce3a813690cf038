package com.zaltaren.tst;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebPageResultOfScanning extends Activity {

	public WebView wb_resultOfScanning;
	public Button imageBtn_Back;
	public String url;
	
	View.OnClickListener OnBackBtnClicked = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			GoBack();
		}
	};
	
    /**
     * Loading the URL here and returning true keeps link navigation inside this WebView rather
     * than handing it to another app.
     */
    private WebViewClient webViewClient=new WebViewClient(){  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;  
        }  
    };  
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        
        // Window features must be requested before setContentView, so this call has to come first.
        SetSysBarStyle();//系统状态栏隐藏
		setContentView(R.layout.activity_result_scanning);
		
		wb_resultOfScanning = (WebView) findViewById(R.id.webView_result_scanning);
		imageBtn_Back = (Button) findViewById(R.id.imagebutton_back);	
		imageBtn_Back.setOnClickListener(OnBackBtnClicked);
		
		wb_resultOfScanning.getSettings().setJavaScriptEnabled(true);
		wb_resultOfScanning.setWebViewClient(webViewClient);//设置点击网页里的链接还是在当前的WebView里跳转      
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intentRecevied = getIntent();
		if(intentRecevied != null){
			url = intentRecevied.getStringExtra("data");
			Log.i("tst-debug", "收到url="+url); 
			if(url != null && !url.equals("")){
				url = "http://"+url;
				wb_resultOfScanning.loadUrl(url);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();   
		// The activity finishes on every stop, releasing the WebView first.
		wb_resultOfScanning.destroy();
		wb_resultOfScanning = null;		
		finish();   
	}

    
    public void onBackPressed() {
    	GoBack();
    }
    
  //设置系统状态栏
  	@SuppressLint("NewApi")
  	public void SetSysBarStyle(){
      	requestWindowFeature(Window.FEATURE_NO_TITLE);
      	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      	WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
  	}
    
    /**
     * Steps back one page when the WebView has history; otherwise closes the activity.
     */
    public void GoBack(){
    	if(wb_resultOfScanning.canGoBack())
    	   wb_resultOfScanning.goBack();
    	else
    	   finish();	
    }
}
