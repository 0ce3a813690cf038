/*
 * Runs the host's side of a live stream: onCreate binds the views, builds a LiveSession that
 * previews the front camera into the surface, and starts the countdown, two gift-display threads
 * and a head-image fetch. When the countdown ends, the countdown thread starts RTMP streaming to
 * Common.rtmpurl, writes the welcome or error block into the chat view, and then starts a polling
 * thread that keeps posting to the server for new chat lines and gifts. Chat lines are posted to
 * the UI thread as flying barrage text and chat-box lines. Gifts are queued in list_gifts under
 * semp_listgifts, and the two display threads take them from the head and animate them into two
 * on-screen slots. Static flags in Common stop every loop; the close button and onDestroy set them
 * and tear down the session, and onCreate clears them first.
 */
package com.zaltaren.tst;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.recorder.api.LiveSession;
import com.baidu.recorder.api.LiveSessionSW;
import com.baidu.recorder.api.SessionStateListener;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and plain so the worker threads can read them. The gift booleans are flipped
 * on the UI thread by animation listeners and polled by the display threads.
 */
public class LiveActivity extends Activity {
	
	/**
	 * Holds the window manager's default Display, set in onCreate.
	 */
	public Display screenRect; 	
	
	//UI控件
	public SurfaceView m_LiveSurface;
	public RelativeLayout m_LiveLayout;
	public TextView m_TextViewCountDown;
	public Button m_btnClose;
	public Button m_btnChat;
	public Button m_btnSend;
	public EditText m_editText_input;
	public ScrollView m_scrollViewChatInfo;
	public TextView m_TextViewChatInfo;
	/**
	 * One entry per chat line. Entry 0 is the status and welcome block the countdown thread
	 * writes, and AppendContextToChatTextView rebuilds the whole text from every entry on each
	 * call. The list is synchronized because the countdown thread clears and refills it while the
	 * UI thread can be appending.
	 */
	public List<String> save_chatinfo = Collections.synchronizedList(new ArrayList<String>());
	public Button m_btnTest;
	/**
	 * Width and height in pixels of the welcome image span, used in run_countdown and
	 * AppendContextToChatTextView.
	 */
	public int welcome_picsize = 30;
	
	//禁言设置控件
	public Button m_btnGagSettingFinish;
	public Button m_btnDisAllowSpeak;
	/**
	 * True while the gag settings panel sits at translationY 0, in view. The gag button toggles
	 * it, and the finish button always sets it false.
	 */
	public boolean open_disallowspeaksetting_viewstatus = true;
	public RelativeLayout m_disAllowSpeakSettingLayout;
	public Button m_btnAddKeyWord1;
	public Button m_btnAddKeyWord2;
	public Button m_btnAddKeyWord3;
	/**
	 * Square bounds, in pixels, set on the keyword add and remove drawables before they become
	 * button backgrounds.
	 */
	public int gag_addORremove_btnsize = 30;
	public EditText m_editText_keyword1;
	public EditText m_editText_keyword2;
	public EditText m_editText_keyword3;
	public Switch m_switch_gag;
	
	//礼物动画布局
	public TextView m_textView_anim_title_gift1;
	public TextView m_textView_anim_context_gift1;
	public ImageView m_imageView_number1_gift1;
	public ImageView m_imageView_number2_gift1;
	public ImageView m_image_giftID_gift1;
	public TextView m_textView_anim_title_gift2;
	public TextView m_textView_anim_context_gift2;
	public ImageView m_imageView_number1_gift2;
	public ImageView m_imageView_number2_gift2;
	public ImageView m_image_giftID_gift2;
	/**
	 * Containers of the two gift slots; ShowGiftInfo makes them visible and RemoveGift fades them
	 * out.
	 */
	LinearLayout m_linearLayout_gift1_anim;
	LinearLayout m_linearLayout_gift2_anim;
	
	//用户信息
	public ImageView m_imageView_headimageOfHolder;
	public TextView m_textView_contribution;
		
	//直播摄像头的ID
	public int cameraId;
	//livesession用于直播
	public LiveSession mLiveSession;
	
	//列队:用于礼物信息
	public List<HashMap<String, String>> list_gifts=new ArrayList<HashMap<String, String>>(); 
	/**
	 * One permit, so only one thread at a time touches list_gifts. The poller adds entries at the
	 * tail, and both display threads check the size and take entry 0. Each acquire is released on
	 * both the empty path and the take path.
	 */
	public Semaphore semp_listgifts = new Semaphore(1);
	/**
	 * Set by a display thread before it shows a gift in that slot, and cleared by RemoveGift when
	 * the fade starts. RemoveGift does nothing while it is false, so an empty slot is not faded
	 * twice.
	 */
	public boolean isShown_gift1 = false;
	public boolean isShown_gift2 = false;
	/**
	 * The display thread for the slot polls this once a second and does not show the next gift
	 * until the 5 s fade's end listener resets it.
	 */
	public boolean gift1RemovingStatus = false; //true，表示礼物布局正在缩小
	public boolean gift2RemovingStatus = false; //true，表示礼物布局正在缩小
	/**
	 * True during the 100 ms scale-up of a slot's count digits. The display thread waits in 500 ms
	 * steps until it clears before posting the next count, so each number is shown in turn.
	 */
	public boolean gift1NumberAnmiStatus = false;
	public boolean gift2NumberAnmiStatus = false;
	
	
	//Thread
	public Thread th_countdown;
	/**
	 * The countdown thread is the only one that starts streaming and the server poller; the gift
	 * threads run from onCreate and idle while the queue is empty.
	 */
	public Thread th_showgift1;
	public Thread th_showgift2;
	

	//控件响应函数	
	//关闭按键点击时的响应函数
	View.OnClickListener onCloseBtnClicked = new View.OnClickListener() {
		@Override		
		public void onClick(View v) {			
			// The session is stopped before it is destroyed. The flags then end the poller and
			// both gift threads at their next check. finish() leads to onDestroy, which repeats
			// the same stop, destroy and flag steps.
			mLiveSession.stopRtmpSession();
			mLiveSession.destroyRtmpSession();
			
			//告知线程停止
			Common.quite_th_ShowBarragesOrGifts = true;
			Common.quite_th_showGift1 = true;
			Common.quite_th_showGift2 = true;			
			
			//关闭LiveActicity
			LiveActivity.this.finish();									
		}
	};
	
	//聊天按钮点击时的响应函数
	View.OnClickListener onChatBtnClicked = new View.OnClickListener() {
		@Override		
		public void onClick(View v) {	
			// Swaps the chat button for the send button and opens the input. The field is made
			// focusable and given focus first, so showSoftInput has a focused view to open the
			// keyboard for.
			m_btnChat.setVisibility(View.INVISIBLE);
			m_btnSend.setVisibility(View.VISIBLE);
			
			m_editText_input.setVisibility(View.VISIBLE);
			m_editText_input.setFocusable(true);
			m_editText_input.setFocusableInTouchMode(true);
			m_editText_input.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)m_editText_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(m_editText_input, 0);
		}
	};
	
	//发送按钮点击时的响应函数
	View.OnClickListener onSendBtnClicked = new View.OnClickListener() {
		@Override		
		public void onClick(View v) {	
			// With empty text, only the keyboard is hidden and the input stays open. Otherwise the
			// line is shown locally, flown as a barrage, sent, and the chat controls are restored.
			String newchatMsg = m_editText_input.getText().toString();
			if (newchatMsg!=null&&!newchatMsg.equals("")){
				//修改聊天框的信息
				String showMe = "主播:"+newchatMsg;
				// Line breaks are dropped so one message stays on one chat line. The raw text,
				// with any breaks, is what goes to the server through Common.infoInput.
				showMe = showMe.replaceAll("\n", "");
				AppendContextToChatTextView(showMe);		
				m_scrollViewChatInfo.fullScroll(ScrollView.FOCUS_DOWN); //滚动到底部
				
				//主播自己发送的弹幕也显示
				CreateABarrage(showMe);
				
				//向服务器发送
				Common.infoInput = newchatMsg;
				// The upload is a network call, which Android does not allow on the main thread.
				// Common.infoInput is set just before the thread starts and is read when the
				// thread builds its form.
				Thread th = new Thread(run_updateInfoToSer);
				th.start();
				//收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard through the decor view's window token, which works whichever
				// view holds focus.
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);   //强制隐藏键盘				
				
				//清除editText里刚刚输入的文字——防止聊天的时候，上一句话残留在editText中
				m_editText_input.setText(""); 
				
				//设置聊天按钮、发送按钮的可见性
				m_btnChat.setVisibility(View.VISIBLE);
				m_btnSend.setVisibility(View.INVISIBLE);
				
				//设置聊天输入框的可见性
				m_editText_input.setVisibility(View.INVISIBLE);
			}else {
				//收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);   //强制隐藏键盘				
			}
		}
	};
	
	//禁言控件响应
	View.OnClickListener onDisAllowSpeakBtnClicked = new View.OnClickListener() {
		@Override				
		public void onClick(View v) {
			// The first click only shows the panel, which is invisible at start. Later clicks
			// slide it with translationY over 1 s. Example: if the panel is 300 px high, closing
			// animates from the current translation to 300, moving it down by its full height
			// while the chat controls come back; opening animates back to 0 and hides them.
			if (m_disAllowSpeakSettingLayout.getVisibility()==View.INVISIBLE) {
				//首次点击的时候显示禁言布局
				m_btnChat.setVisibility(View.INVISIBLE);
				m_btnDisAllowSpeak.setVisibility(View.INVISIBLE);
				m_scrollViewChatInfo.setVisibility(View.INVISIBLE);
				m_disAllowSpeakSettingLayout.setVisibility(View.VISIBLE);
			}else {
				float curTranslationY = m_disAllowSpeakSettingLayout.getTranslationY();
				ObjectAnimator moveGiftsLayout = new ObjectAnimator();
				moveGiftsLayout.setDuration(1000);
				
				if (open_disallowspeaksetting_viewstatus) {				
					float height_giftsLayout = m_disAllowSpeakSettingLayout.getHeight();
					ObjectAnimator.ofFloat(m_disAllowSpeakSettingLayout, "translationY", curTranslationY, height_giftsLayout).setDuration(1000).start();     	
					open_disallowspeaksetting_viewstatus = false;
										
					m_btnChat.setVisibility(View.VISIBLE);
					m_btnDisAllowSpeak.setVisibility(View.VISIBLE);
					m_scrollViewChatInfo.setVisibility(View.VISIBLE);
					
					// After closing, the gag button's background shows the switch state: the
					// allowspeak image when unchecked, disallowspeak when checked.
					boolean switch_gag_ischecked = m_switch_gag.isChecked();
					if (!switch_gag_ischecked) {
						//没有禁言
						Drawable drawable = getResources().getDrawable(R.drawable.allowspeak);
						m_btnDisAllowSpeak.setBackground(drawable);
					}else {
						//已禁言
						Drawable drawable = getResources().getDrawable(R.drawable.disallowspeak);
						m_btnDisAllowSpeak.setBackground(drawable);
					}
				}else {
					m_btnChat.setVisibility(View.INVISIBLE);
					m_btnDisAllowSpeak.setVisibility(View.INVISIBLE);
					m_scrollViewChatInfo.setVisibility(View.INVISIBLE);
					
					float height_giftsLayout = 0;
					ObjectAnimator.ofFloat(m_disAllowSpeakSettingLayout, "translationY", curTranslationY, height_giftsLayout).setDuration(1000).start();     	
					open_disallowspeaksetting_viewstatus = true;
				}
			}
		}
	};

	//禁言完成按钮的相应类
	View.OnClickListener onGagSettingFinishBtnClicked = new View.OnClickListener() {
		@Override				
		public void onClick(View v) {
			// Always runs the closing half of the gag button's toggle, whatever the current state:
			// slide down by the panel's height, mark it closed, restore the chat controls and
			// refresh the gag button image.
			float curTranslationY = m_disAllowSpeakSettingLayout.getTranslationY();
			ObjectAnimator moveGiftsLayout = new ObjectAnimator();
			moveGiftsLayout.setDuration(1000);
			
			float height_giftsLayout = m_disAllowSpeakSettingLayout.getHeight();
			ObjectAnimator.ofFloat(m_disAllowSpeakSettingLayout, "translationY", curTranslationY, height_giftsLayout).setDuration(1000).start();     	
			open_disallowspeaksetting_viewstatus = false;
								
			m_btnChat.setVisibility(View.VISIBLE);
			m_btnDisAllowSpeak.setVisibility(View.VISIBLE);
			m_scrollViewChatInfo.setVisibility(View.VISIBLE);						
			
			boolean switch_gag_ischecked = m_switch_gag.isChecked();
			if (!switch_gag_ischecked) {
				//没有禁言
				Drawable drawable = getResources().getDrawable(R.drawable.allowspeak);
				m_btnDisAllowSpeak.setBackground(drawable);
			}else {
				//已禁言
				Drawable drawable = getResources().getDrawable(R.drawable.disallowspeak);
				m_btnDisAllowSpeak.setBackground(drawable);
			}
		}
	};	
	
	//添加关键词1按钮的相应类
	View.OnClickListener onAddKeyWord1BtnClicked = new View.OnClickListener() {
		@Override				
		public void onClick(View v) {
			// Each keyword button toggles its field's enabled state. An enabled field gets the
			// remove image on its button and a disabled one gets the add image, so the image shows
			// what the next click will do.
			if (!m_editText_keyword1.isEnabled()) {
				m_editText_keyword1.setEnabled(true);
				
				//改变操作按钮的外观
				Drawable drawable = getResources().getDrawable(R.drawable.gag_remove_btn);
				drawable.setBounds(0, 0, gag_addORremove_btnsize, gag_addORremove_btnsize);
				m_btnAddKeyWord1.setBackground(drawable);
			}else {
				m_editText_keyword1.setEnabled(false);
				
				//改变操作按钮的外观
				Drawable drawable = getResources().getDrawable(R.drawable.gag_add_btn);
				drawable.setBounds(0, 0, gag_addORremove_btnsize, gag_addORremove_btnsize);
				m_btnAddKeyWord1.setBackground(drawable);
			}
		}
	};
	
	//添加关键词2按钮的相应类
	View.OnClickListener onAddKeyWord2BtnClicked = new View.OnClickListener() {
		@Override				
		public void onClick(View v) {
			// Same toggle as keyword 1, for the second field and button.
			if (!m_editText_keyword2.isEnabled()) {
				m_editText_keyword2.setEnabled(true);
				
				//改变操作按钮的外观
				Drawable drawable = getResources().getDrawable(R.drawable.gag_remove_btn);
				drawable.setBounds(0, 0, gag_addORremove_btnsize, gag_addORremove_btnsize);
				m_btnAddKeyWord2.setBackground(drawable);
			}else {
				m_editText_keyword2.setEnabled(false);
				
				//改变操作按钮的外观
				Drawable drawable = getResources().getDrawable(R.drawable.gag_add_btn);
				drawable.setBounds(0, 0, gag_addORremove_btnsize, gag_addORremove_btnsize);
				m_btnAddKeyWord2.setBackground(drawable);
			}
		}
	};
	
	//添加关键词3按钮的相应类
	View.OnClickListener onAddKeyWord3BtnClicked = new View.OnClickListener() {
		@Override				
		public void onClick(View v) {
			// Same toggle as keyword 1, for the third field and button.
			if (!m_editText_keyword3.isEnabled()) {
				m_editText_keyword3.setEnabled(true);							
				//改变操作按钮的外观
				Drawable drawable = getResources().getDrawable(R.drawable.gag_remove_btn);
				drawable.setBounds(0, 0, gag_addORremove_btnsize, gag_addORremove_btnsize);
				m_btnAddKeyWord3.setBackground(drawable);
			}else {
				m_editText_keyword3.setEnabled(false);							
				//改变操作按钮的外观
				Drawable drawable = getResources().getDrawable(R.drawable.gag_add_btn);
				drawable.setBounds(0, 0, gag_addORremove_btnsize, gag_addORremove_btnsize);
				m_btnAddKeyWord3.setBackground(drawable);
			}
		}
	};
	
	//线程:将聊天信息上传到服务器
	public Runnable run_updateInfoToSer = new Runnable() {
		@Override
		public void run() {
			//-------工作内容: 上传聊天信息----------
			if (Common.roomID!=null&&!Common.roomID.equals("")){   //平台刚发现直播源，则能够访问拥有roomID
				if (Common.uid!=null&&!Common.uid.equals("")){
					try {
						// Posts roomid, uid, username, nickname and the message as a UTF-8 form to
						// the server's send action at Common.serAddr.
						String url = "http://"+Common.serAddr+"/tstapp/tstaction.php?act=danmu&method=sendnew";
						HttpPost request = new HttpPost(url);
						
						//Post参数
				        List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add(new BasicNameValuePair("roomid", Common.roomID));
				        params.add(new BasicNameValuePair("uid", Common.uid));
				        params.add(new BasicNameValuePair("username", Common.my_ID));
				        params.add(new BasicNameValuePair("nickname", Common.my_nickName));
				        params.add(new BasicNameValuePair("content", Common.infoInput));
				        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
				        
				        //Post运行
						HttpClient client=new DefaultHttpClient();	
						// Connect and read timeouts are 10 s each, so a stalled server ends this
						// one-shot thread through the catch after about 10 s rather than holding
						// it.
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10*1000);
						client.getParams().setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 5);
						
						HttpResponse httpResponse = client.execute(request);
						int statusCode = httpResponse.getStatusLine().getStatusCode();
						HttpEntity entity = httpResponse.getEntity();
						InputStream in = entity.getContent();						
							
						// The response body is read to the end and the stream closed; neither the
						// body nor the status code changes what this thread does. Any failure is
						// printed and the message is not retried.
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						String resData = "";
						String data = "";
						while((data = reader.readLine())!=null){
							resData+=data;   
						}
						in.close();
						
					}catch(Exception e){
						e.printStackTrace();
					}					
				}else {
					Log.i("tst-debug", "上传弹幕信息失败。uid不能为空");
				}						
			}else {
				Log.i("tst-debug", "上传弹幕信息失败。roomID不能为空");
			}			
		}
	};
	
	//线程:从服务器上获取弹幕信息
	public Runnable run_getBarragesOrGiftsFromSer = new Runnable() {
		@Override
		public void run() {
			//-------工作内容: 获取弹幕信息----------
			if (Common.roomID!=null&&!Common.roomID.equals("")){   //平台刚发现直播源，则能够访问拥有roomID
				// Requests run one after another with no pause; the next starts as soon as the
				// previous response is parsed. The loop ends only when
				// Common.quite_th_ShowBarragesOrGifts is set, and an exception in one pass, such
				// as bad JSON, is logged and the loop goes on.
				while (!Common.quite_th_ShowBarragesOrGifts) {
					try {
						String url = "http://"+Common.serAddr+"/tstapp/tstaction.php?act=danmu&method=getnew";
						HttpPost request = new HttpPost(url);
						
						//Post参数
						if (Common.lasttime_getfromSer==null||Common.lasttime_getfromSer.equals("")){
							// A null lasttime becomes an empty string so the form pair always has
							// a value. The first request after a fresh start sends the empty
							// value.
							Common.lasttime_getfromSer = "";
						}
				        List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add(new BasicNameValuePair("roomid", Common.roomID));
				        params.add(new BasicNameValuePair("lasttime", Common.lasttime_getfromSer));
				        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
				        
				        //Post运行
						DefaultHttpClient client=new DefaultHttpClient();	
						HttpResponse httpResponse = client.execute(request);
						int statusCode = httpResponse.getStatusLine().getStatusCode();
						HttpEntity entity = httpResponse.getEntity();
						InputStream in = entity.getContent();						
							
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						String resData = "";
						String data = "";
						while((data = reader.readLine())!=null){
							resData+=data;   
						}
						in.close();
						
						//反馈信息解析
						if (!Common.quite_th_ShowBarragesOrGifts&&!resData.equals("")){
							//解析外层	
				            JSONObject jsonObject = new JSONObject(resData);
				            
				            //------lasttime---------				            
							Common.lasttime_getfromSer = jsonObject.getString("lasttime");
							
				            //------打赏总排名---------
				            final String valueOfContribution = jsonObject.getString("gongxian");
				            // The contribution total goes to the UI thread through a final copy,
				            // since the inner Runnable can only capture final locals.
				            runOnUiThread(new Runnable(){
								@Override
								public void run() {
									m_textView_contribution.setText("贡献值:"+valueOfContribution);
								}
				            });				            
				            
				            //------各弹幕&礼物信息---------
							JSONArray infoArray = (JSONArray)jsonObject.get("danmu");
							// Each danmu element is sorted by type: "0" is a chat line, "1" is a
							// gift, and any other type is skipped.
							for (int i = 0; i < infoArray.length(); i++) {
					    		JSONObject barrage = (JSONObject)infoArray.get(i);
					    		
					    		//获取type
					    		String type = barrage.getString("type");
					    		if (type!=null&&type.equals("0")) {
					    			//弹幕信息
					    			String nickName = barrage.getString("nickname");
					    			String content = barrage.getString("content");
					    			// Lines whose nickname equals the host's own are skipped,
					    			// because the send button already showed them locally. Empty
					    			// nicknames or contents are skipped too.
					    			if (nickName!=null&&!nickName.equals("")&&content!=null&&!content.equals("")&&!nickName.equals(Common.my_nickName)){					    				
					    				final String showInfo = nickName+":"+content;
					    				//显示弹幕
					    				runOnUiThread(new Runnable(){
											@Override
											public void run() {
												//显示弹幕
												CreateABarrage(showInfo);
												//添加到文字信息框
												AppendContextToChatTextView(showInfo);
											}
					    				});												
					    			}					    			
					    		}else if (type!=null&&type.equals("1")) {
					    			//礼物信息
					    			String sender= barrage.getString("nickname");
					    			// A gift needs a non-empty nickname, gid and count to be
					    			// queued. They stay strings here and are parsed to int only
					    			// when a display thread takes the entry.
					    			String giftNumber = barrage.getString("gid");
					    			String giftCount = barrage.getString("count");
					    			if (sender!=null&&!sender.equals("")&&giftNumber!=null&&!giftNumber.equals("")&&giftCount!=null&&!giftCount.equals("")){
					    				HashMap<String, String> agiftInfo = new HashMap<String, String>();
					    				agiftInfo.put("sender", sender);
					    				agiftInfo.put("giftNumber", giftNumber);
					    				agiftInfo.put("giftCount", giftCount);
					    				// acquire can throw InterruptedException, which the outer
					    				// catch logs before the loop continues.
					    				semp_listgifts.acquire();
					    				list_gifts.add(agiftInfo);
					    				semp_listgifts.release();
					    			}					    			
					    		}
							}
						}else if (Common.quite_th_ShowBarragesOrGifts) {
							return;
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.i("tst-debug", "从服务器获取弹幕礼物信息的线程出错,但不影响。继续...");
					}
				}				
			}else {
				Log.d("debug","获取弹幕与礼物信息失败。roomID不能空");
				return;
			}		
		}
	};
		
	//线程:开始直播
	public Runnable run_countdown = new Runnable() {
		@Override
		public void run() {
			//倒计时
			// The layout's number is read once and counted down here. Each pass waits one second
			// and posts the value one lower, and the loop ends below 0. Example: text "3" shows
			// 2, 1, 0, then streaming starts about 3 s later. Text that is not an integer throws
			// here and ends the thread before streaming.
			String context = m_TextViewCountDown.getText().toString();
			int v = Integer.parseInt(context);
			while (true) {
				if (--v<0){
					break;
				}else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					String info = String.valueOf(v);
					final String f_info = info;
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							m_TextViewCountDown.setText(f_info);
						}
					});
				} 
			}
			
			//界面已关闭(关闭按钮、返回键或系统)时不再开始直播
			if (isFinishing()||isDestroyed()) {
				return;
			}
			
			//Start to Streaming
			if(mLiveSession.startRtmpSession(Common.rtmpurl)) {
				Log.d("debug","Starting Streaming in right state!");															
				//主播状态信息
				String chatinfo = m_TextViewChatInfo.getText().toString();
				chatinfo += "\n"+"直播中...";
				chatinfo += "\n";
				chatinfo += "<pic>欢迎"+Common.my_nickName+"进入本直播间";
				// This block holds the lines shown so far, so it replaces the saved entries and becomes
				// element 0, which AppendContextToChatTextView reads as the welcome entry.
				save_chatinfo.clear();
				save_chatinfo.add(chatinfo);
				
				//两个张不同颜色的字符串
				int startPos_pic = chatinfo.indexOf("<pic>");				
				// endPos_pic is the marker's closing '>', start + 4, so the image span from start
				// to endPos_pic + 1 covers all 5 marker characters.
				int endPos_pic = chatinfo.indexOf(">", startPos_pic);
				// The green span covers the first place the nickname appears in the block. End
				// indexes are inclusive and get +1 for the exclusive span end: for a 3-character
				// nickname at index 20, endPos is 22 and the span is 20 to 23.
				int startPos_mynickName = chatinfo.indexOf(Common.my_nickName);
				int endPos_mynickName = startPos_mynickName + Common.my_nickName.length()-1;
				SpannableString msp = new SpannableString(chatinfo);
				Drawable drawable = getResources().getDrawable(R.drawable.live_welcome);
				drawable.setBounds(0, 0, welcome_picsize, welcome_picsize);
				msp.setSpan(new ImageSpan(drawable),startPos_pic,endPos_pic+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.GREEN),startPos_mynickName,endPos_mynickName+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Only the view updates run on the UI thread; the span is fully built here first
				// and handed over through a final reference.
				final SpannableString f_msp = msp;					
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						m_TextViewCountDown.setVisibility(View.INVISIBLE);
						m_TextViewChatInfo.setText(f_msp);
					}
				});													
			}else {
				Log.e("debug","Starting Streaming in wrong state!");
				final String chatinfo = m_TextViewChatInfo.getText().toString();
				final String errorInfo = chatinfo+"\n"+"直播失败,请稍后重试...";
				// The error block replaces entry 0 and has no "<pic>" marker, so
				// AppendContextToChatTextView adds no image or green span to it.
				save_chatinfo.clear();
				save_chatinfo.add(errorInfo);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						m_TextViewCountDown.setVisibility(View.INVISIBLE);
						m_TextViewChatInfo.setText(errorInfo);
					}
				});
			}
			
			//直播倒计时结束后，启动一个线程,从服务器上获取
			Common.th_GetTextAndGiftsInfo= new Thread(run_getBarragesOrGiftsFromSer);
			Common.th_GetTextAndGiftsInfo.start();
		}
	};	
	
	//线程:显示礼物1并消失
	public Runnable run_showGift1 = new Runnable() {
		@Override
		public void run() {
			// Each pass checks the stop flag, then either fades an idle slot or takes the oldest
			// queued gift. With an empty queue, RemoveGift(1) is posted every second; it only acts
			// when a gift is shown and not already fading, so the slot fades once after its last
			// gift.
			while (true) {
				try {
					if (!Common.quite_th_showGift1) {
						semp_listgifts.acquire();
						if (list_gifts==null||list_gifts.size()==0){
							semp_listgifts.release();
							runOnUiThread(new Runnable(){
								@Override
								public void run() {								
									RemoveGift(1);
								}
							});
							Thread.sleep(1000);
							continue;
						}
						// The entry is taken while the permit is held and the permit is released
						// before any sleep, so the poller and the other slot are not blocked
						// during the animation. Both gift threads take from this one queue, so two
						// gifts can be on screen at once.
						HashMap<String, String> tmp = list_gifts.get(0);
						list_gifts.remove(0);
						semp_listgifts.release();
						
						while (true) {
							// While slot 1 is fading, the thread checks once a second and does not
							// start the next gift until the fade ends.
							if (gift1RemovingStatus){
								//如果当前礼物1正在消失中,等待时间后为下一个礼物升起
								Thread.sleep(1000);
							}else {
								//取出三个信息
								final String sender = tmp.get("sender");
								final String giftNumber = tmp.get("giftNumber");
								final String giftCount = tmp.get("giftCount");
								
								// A gid or count that is not an integer throws here. The catch
								// logs it and the entry is lost, since it was already removed from
								// the queue.
								final int f_i_giftNumber = Integer.parseInt(giftNumber);
								int i_giftCount = Integer.parseInt(giftCount);
								
								isShown_gift1 = true;
								// Counts up from 1 to the gift count, each step waiting for the
								// previous digit animation and then 300 ms. Example: a count of 3
								// shows 1, 2 and 3, at least 300 ms apart. A count of 0 or less
								// shows nothing, but isShown_gift1 is still set.
								for (int i = 1; i <=i_giftCount; i++) {
									final int f_curNumber = i;
									while (gift1NumberAnmiStatus) {
										Thread.sleep(500);
									}
									runOnUiThread(new Runnable(){
										@Override
										public void run() {								
											ShowGiftInfo(sender, null,f_i_giftNumber,f_curNumber,1);
										}
									});
									Thread.sleep(300);
								}
								//所有礼物懂画显示完之后，跳出
								break;
							}
						}
					}else {
						break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}			
			}
		}
	};
	
	//线程:显示礼物2并消失
	public Runnable run_showGift2 = new Runnable() {
		@Override
		public void run() {
			while (true) {
				try {
					// Mirrors run_showGift1 for slot 2, using the slot 2 flags and
					// Common.quite_th_showGift2.
					if (!Common.quite_th_showGift2) {
						semp_listgifts.acquire();
						if (list_gifts==null||list_gifts.size()==0){
							semp_listgifts.release();
							runOnUiThread(new Runnable(){
								@Override
								public void run() {								
									RemoveGift(2);
								}
							});
							Thread.sleep(1000);
							continue;
						}
						// Takes the oldest entry and releases the permit before waiting on the
						// slot, as the slot 1 thread does.
						HashMap<String, String> tmp = list_gifts.get(0);
						list_gifts.remove(0);
						semp_listgifts.release();
						
						while (true) {
							// Waits in 1 s steps while slot 2 is fading out.
							if (gift2RemovingStatus){
								//如果当前礼物2正在消失中,等待时间后为下一个礼物升起
								Thread.sleep(1000);
							}else {
								//取出三个信息
								final String sender = tmp.get("sender");
								final String giftNumber = tmp.get("giftNumber");
								final String giftCount = tmp.get("giftCount");
								
								// A gid or count that is not an integer throws here and the taken
								// entry is lost.
								final int f_i_giftNumber = Integer.parseInt(giftNumber);
								int i_giftCount = Integer.parseInt(giftCount);
								
								isShown_gift2 = true;
								// Shows 1 up to the count in slot 2, waiting on
								// gift2NumberAnmiStatus and then 300 ms between numbers.
								for (int i = 1; i <=i_giftCount; i++) {
									final int f_curNumber = i;
									while (gift2NumberAnmiStatus) {
										Thread.sleep(500);
									}
									runOnUiThread(new Runnable(){
										@Override
										public void run() {								
											ShowGiftInfo(sender, null,f_i_giftNumber,f_curNumber,2);
										}
									});
									Thread.sleep(300);
								}
								//所有礼物懂画显示完之后，跳出
								break;
							}
						}
					}else {
						break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}			
			}
		}
	};
	
	//线程:获取主播头像
	public Runnable run_getHeadImageOfHolder = new Runnable() {
		@Override
		public void run() {
			// The image path uses the first two characters of Common.md5OfCurUser as a directory
			// and the full value as the file name. A value shorter than two characters makes
			// substring throw outside the try, which ends the thread.
			if (Common.md5OfCurUser!=null && !Common.md5OfCurUser.equals("")) {
				String url = "http://"+Common.serAddr+"/tstapp/images/"+Common.md5OfCurUser.substring(0, 2)+"/"+Common.md5OfCurUser+".jpg";
				// Retries until an image decodes or the screen closes: after 3 s when decoding gives
				// null, and at once after an exception.
				while (!Common.quite_th_ShowBarragesOrGifts) {
					try {
						HttpGet hget = new HttpGet(url);
						HttpResponse httpResponse = new  DefaultHttpClient().execute(hget);
						// createFromStream returns null when the body does not decode as an image,
						// which leads to the 3 s wait.
						final Drawable dw = Drawable.createFromStream(httpResponse.getEntity().getContent(), null);
						if (dw!=null) {
							runOnUiThread(new Runnable(){
								@Override
								public void run() {								
									m_imageView_headimageOfHolder.setImageDrawable(dw);
								}
							});
							return;
						}else {
							Thread.sleep(3000);
						}
					}catch(Exception e){
						Log.i("tst-debug","获取主播头像线程出错,线程继续重试");
						e.printStackTrace();
					}
				}							
			}else {
				Log.i("tst-debug", "主播无法获取自己的md5值。获取头像失败。");
				return;
			}
		}
	};
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, because each lookup reads from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);		
		
		// The test button has a listener that does nothing.
		m_btnTest = (Button) findViewById(R.id.button_test);
		m_btnTest.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				
			}			
		});
		/*-------------注意----------------------------------*/	
		
		//重新赋值
		isShown_gift1 = false;
		isShown_gift2 = false;
		gift1RemovingStatus = false;
		gift2RemovingStatus = false;
		Common.quite_th_ShowBarragesOrGifts = false;
		Common.quite_th_showGift1 = false;
		Common.quite_th_showGift2 = false;
		
		//获取屏幕大小
		WindowManager windowManager = getWindowManager();
		// The Display is stored as is; the capture size below comes from the window frame instead.
		screenRect = windowManager.getDefaultDisplay();
		
		//控件资源装入
		m_LiveLayout = (RelativeLayout)findViewById(R.id.live_RelativeLayout);
		m_LiveSurface = (SurfaceView)findViewById(R.id.surfaceView_live);
		m_btnClose = (Button)findViewById(R.id.button_Close);
		m_btnChat = (Button)findViewById(R.id.button_Chat);
		m_btnSend = (Button)findViewById(R.id.button_Send);
		m_editText_input = (EditText)findViewById(R.id.editText_inputChatInfo);
		m_TextViewCountDown = (TextView)findViewById(R.id.textView_countdown);
		m_linearLayout_gift1_anim = (LinearLayout)findViewById(R.id.linearlayout_animation_gift1);
		m_linearLayout_gift2_anim = (LinearLayout)findViewById(R.id.linearlayout_animation_gift2);
		m_scrollViewChatInfo = (ScrollView)findViewById(R.id.scrollView_ChatInfo);
		// The chat TextView is looked up inside the scroll view that holds it.
		m_TextViewChatInfo = (TextView)m_scrollViewChatInfo.findViewById(R.id.textView_ChatInfo);
		m_btnGagSettingFinish = (Button)findViewById(R.id.button_gagsettingfinish);
		m_btnDisAllowSpeak = (Button)findViewById(R.id.button_disallowspeak);
		m_disAllowSpeakSettingLayout = (RelativeLayout)findViewById(R.id.tablelayout_disallowspeaksetting);                                              
		m_btnAddKeyWord1 = (Button)findViewById(R.id.button_add_keyword1);
		m_btnAddKeyWord2 = (Button)findViewById(R.id.button_add_keyword2);
		m_btnAddKeyWord3 = (Button)findViewById(R.id.button_add_keyword3);
		m_editText_keyword1 = (EditText)findViewById(R.id.editText_keyword1);
		m_editText_keyword2 = (EditText)findViewById(R.id.editText_keyword2);
		m_editText_keyword3 = (EditText)findViewById(R.id.editText_keyword3);
		m_switch_gag = (Switch)findViewById(R.id.switch_gag);
		//礼物信息控件
		m_textView_anim_title_gift1 = (TextView)findViewById(R.id.textView_anim_title_gift1);
		m_textView_anim_context_gift1 = (TextView)findViewById(R.id.textView_anim_context_gift1);
		m_imageView_number1_gift1 = (ImageView)findViewById(R.id.imageView_number1_gift1);
		m_imageView_number2_gift1 = (ImageView)findViewById(R.id.imageView_number2_gift1);
		m_image_giftID_gift1 = (ImageView)findViewById(R.id.imageView_giftID_gift1);
		m_textView_anim_title_gift2 = (TextView)findViewById(R.id.textView_anim_title_gift2);
		m_textView_anim_context_gift2 = (TextView)findViewById(R.id.textView_anim_context_gift2);
		m_imageView_number1_gift2 = (ImageView)findViewById(R.id.imageView_number1_gift2);
		m_imageView_number2_gift2 = (ImageView)findViewById(R.id.imageView_number2_gift2);
		m_image_giftID_gift2 = (ImageView)findViewById(R.id.imageView_giftID_gift2);
		//Host信息
		m_imageView_headimageOfHolder = (ImageView)findViewById(R.id.imageView_HeadImageOfHolder);
		m_textView_contribution = (TextView)findViewById(R.id.textView_Contribution);
		
		//获取所需参数
		Rect rect_mainAct = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect_mainAct);		
		int w = rect_mainAct.width();
		int h = rect_mainAct.height();
		if (w==0){w=640;}
		if (h==0){h=480;}
		cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT; // 默认使用前置摄像头
		
		//初始化LiveSession
		mLiveSession = new LiveSessionSW(this, w, h, 15,512*1000, cameraId);
		mLiveSession.bindPreviewDisplay(m_LiveSurface.getHolder());
		mLiveSession.setStateListener(mStateListener);
		mLiveSession.prepareSessionAsync();	
		
		m_btnClose.setOnClickListener(onCloseBtnClicked);
		m_btnChat.setOnClickListener(onChatBtnClicked);
		m_btnSend.setOnClickListener(onSendBtnClicked);
		m_btnDisAllowSpeak.setOnClickListener(onDisAllowSpeakBtnClicked);
		m_btnGagSettingFinish.setOnClickListener(onGagSettingFinishBtnClicked);
		m_btnAddKeyWord1.setOnClickListener(onAddKeyWord1BtnClicked);
		m_btnAddKeyWord2.setOnClickListener(onAddKeyWord2BtnClicked);
		m_btnAddKeyWord3.setOnClickListener(onAddKeyWord3BtnClicked);
		
		//线程定义、启动
		th_countdown=new Thread(run_countdown);
		th_showgift1 = new Thread(run_showGift1);
		th_showgift2 = new Thread(run_showGift2);
		Thread th_getHeadImageOfHolder = new Thread(run_getHeadImageOfHolder);
		
		//++++++线程启动++++++++++
		th_countdown.start();	
		th_showgift1.start();
		th_showgift2.start();		
		th_getHeadImageOfHolder.start();
	}
	
	//界面销毁时(返回键、系统)，与关闭按钮一样停止直播并告知线程停止
	@Override
	protected void onDestroy() {
		// Runs for the back key and system teardown, and also after the close button's finish(),
		// in which case the session is stopped and destroyed a second time.
		mLiveSession.stopRtmpSession();
		mLiveSession.destroyRtmpSession();
		Common.quite_th_ShowBarragesOrGifts = true;
		Common.quite_th_showGift1 = true;
		Common.quite_th_showGift2 = true;
		super.onDestroy();
	}
	
	//函数:向聊天窗口添加信息
	public void AppendContextToChatTextView(String context) {
		// Must run on the UI thread because it sets the TextView. The entry is stored without line
		// breaks and the whole text is rebuilt from every entry, so each call rejoins and respans
		// the full chat.
		context = context.replaceAll("\n", "");
		save_chatinfo.add(context);
		String allinfos = "";
		for (int i = 0; i < save_chatinfo.size(); i++) {
			if (allinfos.equals("")) {
				allinfos = save_chatinfo.get(i);
			}else {
				allinfos = allinfos+'\n'+save_chatinfo.get(i);				
			}
		}
		
		//形成SpannableString
		SpannableString msp = new SpannableString(allinfos);
		//将主播欢迎信息的颜色进行设置
		String welcomeInfo = save_chatinfo.get(0);
		// Only an entry 0 with the "<pic>" marker gets the welcome image and green nickname spans,
		// placed with the same index rule as run_countdown. The indexes hold in the joined text
		// because entry 0 comes first.
		int startPos_pic = welcomeInfo.indexOf("<pic>");
		if (startPos_pic!=-1) {
			int endPos_pic = welcomeInfo.indexOf(">", startPos_pic);
			int startPos_mynickName = welcomeInfo.indexOf(Common.my_nickName);
			int endPos_mynickName = startPos_mynickName + Common.my_nickName.length()-1;
			Drawable drawable = getResources().getDrawable(R.drawable.live_welcome);
			drawable.setBounds(0, 0, welcome_picsize, welcome_picsize);
			msp.setSpan(new ImageSpan(drawable),startPos_pic,endPos_pic+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.GREEN),startPos_mynickName,endPos_mynickName+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
		}
		
		//将每条聊天信息的主播部分字体改成红色
		int len_wel = welcomeInfo.length();
		// Colouring starts after entry 0. Each pass takes the characters from just after a line
		// break through the next ':' as the red name, and from there to the next line break as the
		// white text. Example: "W\nA:hi\nB:yo" with entry 0 "W" gives red "A:" (2 to 4), white
		// "hi" (4 to 6), red "B:" (7 to 9), then white "yo" (9 to 11), and the loop ends at -1.
		int startfindIndex = len_wel;
		while (startfindIndex!=-1&&startfindIndex<allinfos.length()) {
			int startPos_host = startfindIndex + 1;
			int endPos_host = allinfos.indexOf(":", startfindIndex);
			int startPos_context = endPos_host + 1;
			int endPos_context = allinfos.indexOf("\n", endPos_host);
			startfindIndex = endPos_context;
			// On the last line there is no following break, and the expression reduces to
			// allinfos.length(), so the white span runs to the end.
			if (endPos_context == -1) {
				endPos_context = allinfos.length()-(endPos_host+1) + endPos_host+1;
			}
			msp.setSpan(new ForegroundColorSpan(Color.RED),startPos_host,endPos_host+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.WHITE),startPos_context,endPos_context,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}		
		m_TextViewChatInfo.setText(msp);
	}	
	
	//函数:产生一个弹幕，形成弹幕动画，结束后删除该动画
	public void CreateABarrage(String context) {
		//获取控件的宽和高
		int layoutWidth = m_LiveLayout.getWidth();
		int layoutHeight = m_LiveLayout.getHeight();

		//随机生成字体颜色
		int red=(int) (Math.random()*255)+1;
		int green=(int) (Math.random()*255)+1;
		int blue=(int) (Math.random()*255)+1;

		//随机生成弹幕的纵坐标结果
		int h_visiable = layoutHeight-30;
		// The top margin falls between 0 and layoutHeight - 30 inclusive. Example: a 630 px layout
		// gives a margin from 0 to 600, keeping a 30 px band at the bottom free.
		int h_v = (int)(Math.random()*(h_visiable+1+0))+0;

		//封装LayoutParams
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
		params.setMargins(0, h_v, 0, 0);
		
		//1条弹幕显示层
		final TextView textview_barrage = new TextView(this); 
		textview_barrage.setText(context);                                                                        
		textview_barrage.setTextColor(Color.rgb(red,green,blue)); 
		textview_barrage.setLayoutParams(params);

		m_LiveLayout.addView(textview_barrage);	

		// Estimates the text width at 35 px per character, less one character. The view flies from
		// 10 px past the right edge to -movelen over 5 s. Example: 10 characters gives 315, ending
		// at x = -315.
		int movelen = context.length()*35-35;

		//設置flyAnimation
		TranslateAnimation anim = new TranslateAnimation(
				Animation.ABSOLUTE, layoutWidth+10, Animation.ABSOLUTE, 0-movelen, 
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

		anim.setDuration(5000);                        //設置動畫持續時間
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setFillAfter(true);  //保持动画结束后的状态

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is removed when its flight ends, so barrages do not pile up in the
				// layout.
				m_LiveLayout.removeView(textview_barrage);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {	
			}
		});

		textview_barrage.startAnimation(anim);
	}
	
	//函数:向界面布局显示一个礼物信息
	public void ShowGiftInfo(String sender,String giftInfo ,int whichGift,int giftCount,int giftType) {
		// Must run on the UI thread. Gift numbers 1 to 4 get a default text and their own image.
		// For any other number the text stays as passed and the slot's image stays the title icon
		// drawable.
		String key_head = "<头像>";
		String nickName = sender;		
		
		//context
		if (giftInfo==null||giftInfo.equals("")){
			//设置默认的礼物信息
			if (whichGift==1) {
				giftInfo = "送出了一辆摩托车";
			}else if (whichGift==2) {
				giftInfo = "送出了一架飞机";
			}else if (whichGift==3) {
				giftInfo = "送出了一辆跑车";
			}else if (whichGift==4) {
				giftInfo = "送出了一艘轮船";
			}
		}
		String context = giftInfo;
		
		//title前部分图像
		String gift_title = key_head+nickName;
		// The "<头像>" marker takes the first key_head.length() characters and is replaced by a
		// 20x20 icon. The rest of the title is the nickname at 10 sp in white. Example: nickname
		// "Bo" gives a 6-character title, icon 0 to 4 and nickname 4 to 6.
		int start_pic_head = 0;
		int end_pic_head = key_head.length()-1;
		
		//title昵称字体大小限制
		int start_nickname = end_pic_head + 1;
		int end_nickName = gift_title.length()-1;
				
		//礼物标题信息
		SpannableString gift_title_SpanStr = new SpannableString(gift_title);
		Drawable drawable = getResources().getDrawable(R.drawable.live_gifts_btn);
		drawable.setBounds(0, 0, 20, 20);                //设置大小
		gift_title_SpanStr.setSpan(new ImageSpan(drawable),start_pic_head,end_pic_head+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		gift_title_SpanStr.setSpan(new AbsoluteSizeSpan(10, true),start_nickname,end_nickName+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		gift_title_SpanStr.setSpan(new ForegroundColorSpan(Color.WHITE),start_nickname,end_nickName+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//gift图片
		if (whichGift==1) {
			drawable = getResources().getDrawable(R.drawable.gift_motorcycle);
		}else if (whichGift==2) {
			drawable = getResources().getDrawable(R.drawable.gift_plane);
		}else if (whichGift==3) {
			drawable = getResources().getDrawable(R.drawable.gift_roadster);
		}else if (whichGift==4) {
			drawable = getResources().getDrawable(R.drawable.gift_ship);
		}				
			
		//数字最多显示两位
		if (giftCount>99){
			giftCount = 99;
		}
		
		if (giftType==1) {
			m_textView_anim_title_gift1.setText(gift_title_SpanStr);
			m_textView_anim_context_gift1.setText(context);
			m_image_giftID_gift1.setImageDrawable(drawable);
			
			//设置数字动画
			SetNumberOnGift1(giftCount);
			
			//显示
			m_linearLayout_gift1_anim.setVisibility(View.VISIBLE);
			// The flag is set before the animation starts and cleared by its end listener.
			// run_showGift1 polls it to pace successive counts. One 100 ms scale from half size
			// about the centre is shared by both digit views.
			gift1NumberAnmiStatus = true;
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,
		    		Animation.RELATIVE_TO_SELF,0.5f);
			scaleAnimation.setDuration(100);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					gift1NumberAnmiStatus = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}			
			});
			m_imageView_number1_gift1.startAnimation(scaleAnimation);
			m_imageView_number2_gift1.startAnimation(scaleAnimation);			
		}else if (giftType==2) {
			m_textView_anim_title_gift2.setText(gift_title_SpanStr);
			m_textView_anim_context_gift2.setText(context);
			m_image_giftID_gift2.setImageDrawable(drawable);
			
			//设置数字动画
			SetNumberOnGift2(giftCount);
			
			//显示
			m_linearLayout_gift2_anim.setVisibility(View.VISIBLE);
			// The same pacing for slot 2: the flag is raised here and cleared when the digit scale
			// ends, and run_showGift2 polls it.
			gift2NumberAnmiStatus = true;
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF,0.5f,
		    		Animation.RELATIVE_TO_SELF,0.5f);
			scaleAnimation.setDuration(100);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					gift2NumberAnmiStatus = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {}			
			});
			m_imageView_number1_gift2.startAnimation(scaleAnimation);
			m_imageView_number2_gift2.startAnimation(scaleAnimation);			
		}
	}
	
	//函数:删除指定给礼物[1/2]的信息,消失动画后，将控件设置为不可见
	public void RemoveGift(int giftType){
		// Acts only when a gift is shown and no fade is running. It marks the slot hidden and
		// fading, then slides it up by its own height while fading it out over 5 s. The end
		// listener clears gift1RemovingStatus, which releases the display thread waiting to show
		// the next gift.
		if (giftType==1) {
			if (isShown_gift1 && !gift1RemovingStatus) {
				isShown_gift1 = false;
				gift1RemovingStatus = true;
				int height = m_linearLayout_gift1_anim.getHeight();
				
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
						Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0-height);
				translateAnimation.setDuration(5000);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(5000);
				
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						m_linearLayout_gift1_anim.setVisibility(View.INVISIBLE);
						gift1RemovingStatus = false;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) {}					
				});
				
				m_linearLayout_gift1_anim.startAnimation(animationSet);
				m_linearLayout_gift1_anim.setVisibility(View.INVISIBLE);
			}			
		}else if (giftType==2) {
			// Same fade for slot 2; the end listener clears gift2RemovingStatus for run_showGift2.
			if (isShown_gift2 && !gift2RemovingStatus) {
				isShown_gift2 = false;
				gift2RemovingStatus = true;
				int height = m_linearLayout_gift2_anim.getHeight();
				
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
						Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0-height);
				translateAnimation.setDuration(5000);
				
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(5000);
				
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						m_linearLayout_gift2_anim.setVisibility(View.INVISIBLE);
						gift2RemovingStatus = false;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) {}					
				});
								
				m_linearLayout_gift2_anim.startAnimation(animationSet);
				m_linearLayout_gift2_anim.setVisibility(View.INVISIBLE);
			}			
		}
	}
	
	//函数：设置礼物1上的数字
	public void SetNumberOnGift1(int giftCount) {
		// Splits the count into tens and units: 27 gives 2 and 7. Counts below 10 show a leading
		// zero, so 5 shows as 05. ShowGiftInfo caps counts at 99, and run_showGift1 passes counts
		// of 1 or more, so both digits are 0 to 9 and neither drawable stays null.
		int firstNum = giftCount/10;
		int secondNum = giftCount%10;
		
		Drawable drawable1 = null;
		Drawable drawable2 = null;
		
		//firstNum
		if (firstNum== 0) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_0);	
		}else if (firstNum== 1) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_1);
		}else if (firstNum== 2) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_2);			
		}else if (firstNum== 3) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_3);			
		}else if (firstNum== 4) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_4);		
		}else if (firstNum== 5) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_5);			
		}else if (firstNum== 6) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_6);	
		}else if (firstNum== 7) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_7);			
		}else if (firstNum== 8) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_8);			
		}else if (firstNum== 9) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_9);
		}
		
		//secondNum
		if (secondNum== 0) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_0);		
				
		}else if (secondNum== 1) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_1);
		}else if (secondNum== 2) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_2);			
		}else if (secondNum== 3) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_3);			
		}else if (secondNum== 4) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_4);		
		}else if (secondNum== 5) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_5);			
		}else if (secondNum== 6) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_6);	
		}else if (secondNum== 7) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_7);			
		}else if (secondNum== 8) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_8);			
		}else if (secondNum== 9) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_9);
		}			
		
		// The tens image goes in the first digit view and the units image in the second.
		m_imageView_number1_gift1.setImageDrawable(drawable1);
		m_imageView_number2_gift1.setImageDrawable(drawable2);
	}
	
	//函数：设置礼物2上的数字
	public void SetNumberOnGift2(int giftCount) {
		// Same tens and units split as SetNumberOnGift1, drawn into slot 2's digit views.
		int firstNum = giftCount/10;
		int secondNum = giftCount%10;
		
		Drawable drawable1 = null;
		Drawable drawable2 = null;
		
		//firstNum
		if (firstNum== 0) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_0);	
		}else if (firstNum== 1) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_1);
		}else if (firstNum== 2) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_2);			
		}else if (firstNum== 3) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_3);			
		}else if (firstNum== 4) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_4);		
		}else if (firstNum== 5) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_5);			
		}else if (firstNum== 6) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_6);	
		}else if (firstNum== 7) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_7);			
		}else if (firstNum== 8) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_8);			
		}else if (firstNum== 9) {
			drawable1 = getResources().getDrawable(R.drawable.live_combo_9);
		}
		
		//secondNum
		if (secondNum== 0) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_0);		
				
		}else if (secondNum== 1) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_1);
		}else if (secondNum== 2) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_2);			
		}else if (secondNum== 3) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_3);			
		}else if (secondNum== 4) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_4);		
		}else if (secondNum== 5) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_5);			
		}else if (secondNum== 6) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_6);	
		}else if (secondNum== 7) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_7);			
		}else if (secondNum== 8) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_8);			
		}else if (secondNum== 9) {
			drawable2 = getResources().getDrawable(R.drawable.live_combo_9);
		}			
		
		m_imageView_number1_gift2.setImageDrawable(drawable1);
		m_imageView_number2_gift2.setImageDrawable(drawable2);
	}
	
	//livesession的状态监听
	SessionStateListener mStateListener = new SessionStateListener() {		
		@Override
		public void onSessionStarted(int reason) {
		}		
		@Override
		public void onSessionStopped(int reason) {
		}		
		@Override
		public void onSessionPrepared(int Reason) {
		}		
		@Override
		public void onSessionError(int reason) {				
			// Each listed code has its own log line; nothing here stops the session or changes the
			// UI.
			switch (reason){
				case -5:
					Log.e("debug","Error occurred while opening Camera!");
					break;
				case -4:
					Log.e("debug","Error occurred while opening MIC!");
					break;
				case -2:
					Log.e("debug","Error occurred while connecting to server!");
					break;
				case -3:
					Log.e("debug","Error occurred while disconnecting from server!");
					break;
				case -1:
					Log.e("debug","Error occurred while preparing recorder!");		
					break;
				case -32:
					Log.e("debug","Packet was refused by server while Streaming! Please use rtmp servicec of BCE@Baidu.com");
					break;
				case -110:
					Log.e("debug","Connection timeout while Streaming! Please check your network!");
					break;
				case -104:
					Log.e("debug","There is something wrong with the server!");
					break;
				case -35:
					Log.e("debug","Your network connection is too weak to streaming!");
					break;
				default:
					Log.e("debug","unknwon reason");
					break;				
			}
		}
	};
}
