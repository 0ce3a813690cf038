/*
 * Static helpers that the app's other classes share. They cover fetching an auth signature and
 * user details over HTTP POST, MD5 hex digests, refreshing cached friend and group lists from the
 * instant-messaging SDK, nickname lookup, video thumbnails and compression, a queue of message IDs
 * drained into JSON, a per-install identifier kept in SQLite, and an on-screen alert. State passes
 * through static fields of Common and Command. For example, the group callback fills
 * Common.groups, which GetNickName later searches, and SaveIntoDBWithGUID must store a row before
 * GetSoleNumber can read it back.
 */
package com.zaltaren.tst;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.zaltaren.CompressVideo.FFmpegNative;
import com.zaltaren.db.DBOpenHelper;
import com.zaltaren.db.H5dbcaozuo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * Every member is static, so callers use the class without creating an instance and share its
 * state through Common and Command.
 */
public class Functions {
	/**
	 * Blocking network call, so it is run off the UI thread, as run_getUserSig does. The server
	 * sees only the MD5 hex of the password, never the plain text. The result goes into
	 * Common.userSig rather than being returned.
	 */
	static void GetUserSigFromSer(String userName, String psd)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try 
		{
			String md5_psd = GetMD5OfString(psd);
			String url = "http://" + Common.serAddr + "/tstapp/tstauth.php";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The extra iswx=1 field is sent only when Command.iswx is exactly "1". Null or any
			// other value falls back to the two-field form.
			if(Command.iswx != null&&Command.iswx.equals("1")){
				params.add(new BasicNameValuePair("username", userName));
				params.add(new BasicNameValuePair("pwd", md5_psd));
				params.add(new BasicNameValuePair("iswx","1"));
			}else{
				params.add(new BasicNameValuePair("username", userName));
				params.add(new BasicNameValuePair("pwd", md5_psd));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
			// Common.timeout is in seconds and the client expects milliseconds, so a value of 10
			// gives a 10000 ms connect and read timeout.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Common.timeout*1000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Common.timeout*1000);
			httpClient.getParams().setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 10);
			HttpResponse httpResponse = httpClient.execute(httpPost);  
	        HttpEntity httpEntity = httpResponse.getEntity(); 
	        InputStream is = httpEntity.getContent();   
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
	        String line = ""; 
	        String allContent = "";
	        // readLine strips line breaks, so a multi-line reply is joined into one string with no
	        // separators.
	        while ((line = reader.readLine()) != null) 
	        { 
	        	allContent += line;
	        }
	        is.close();
	        Common.userSig = allContent;
		}
		catch (Exception e)
		{
			// Any failure, such as a timeout, an unreachable host or a bad response, leaves the
			// literal "error" in Common.userSig. Callers compare against that string instead of
			// catching an exception.
			Common.userSig = "error";
		}
		finally
		{
			// 关闭连接，读取出错时留下的流也随之关闭
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	// 从应用服务器获取用户的详细资料 {"ID","NickName","Sex"}，出错时为 "error"
	static String getJsonOfUserInfo(int userID)
	{
		try 
		{
			// The action and method are chosen by query parameters in the URL, while the user ID
			// travels in the POST body.
			String url = "http://" + Common.serAddr + "/tstapp/tstaction.php?act=user&method=getuserinfo";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", String.valueOf(userID)));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Common.timeout*1000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Common.timeout*1000);
			HttpResponse httpResponse = httpClient.execute(httpPost);  
	        InputStream is = httpResponse.getEntity().getContent();   
	        // The reply is decoded as UTF-8 so that non-ASCII nicknames survive.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8)); 
	        String line = ""; 
	        String allContent = "";
	        while ((line = reader.readLine()) != null) 
	        { 
	        	allContent += line;
	        }
	        is.close();
	        return allContent;
		}
		catch (Exception e)
		{
			return "error";
		}
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
	 * unavailable. A null argument throws NullPointerException, which these catches do not handle.
	 */
	public static String GetMD5OfString(String string)
	{
		String md5 = null;
		byte[] digest = null;
		try
		{
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digest = digester.digest(string.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			
			return md5;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			
			return md5;
		}
		StringBuilder hexString = new StringBuilder(digest.length * 2);
		for (byte b : digest)
	    {
	        // Integer.toHexString drops leading zeros, so a byte of 0x0a would give "a". Prefixing
	        // "0" makes it "0a" and keeps every byte at exactly two characters.
	        if ((b & 0xff) < 0x10)
	        {
	        	hexString.append("0");
	        }
	        hexString.append(Integer.toHexString(b & 0xff));
	    }
	    md5 = hexString.toString();
	    
	    return md5;
	}
	
	/**
	 * Same algorithm as GetMD5OfString, so both return the same hex string for the same input.
	 */
	public static String GetMD5OfUserID(String string)
	{
		String md5 = null;
		byte[] digest = null;
		try
		{
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digest = digester.digest(string.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			
			return md5;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			
			return md5;
		}
		StringBuilder hexString = new StringBuilder(digest.length * 2);
		for (byte b : digest)
	    {
	        if ((b & 0xff) < 0x10)
	        {
	        	hexString.append("0");
	        }
	        hexString.append(Integer.toHexString(b & 0xff));
	    }
	    md5 = hexString.toString();
	    
	    return md5;
	}
	
	public static void WriteBytesToFile(String filePath, byte[] b)
	{
		// try-with-resources closes the stream on success and on failure, and an existing file is
		// overwritten.
		try (FileOutputStream fos = new FileOutputStream(filePath))
		{
			fos.write(b);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String str = "WriteBytesToFile Failed\r\nfilePath:" + filePath;
			// Failure is reported with a long Toast on Common.context, so Common.context must be
			// set before this runs.
			Toast.makeText(Common.context, str, Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Starts two independent asynchronous requests and returns at once, with no fixed order
     * between the callbacks. Each failure path still sets its done flag, so code that polls
     * Common.done_getfriends or Common.done_getgroups stops waiting even on error.
     */
    public static void UpdateFriendListAndGroupInfo()
    {
        //获取好友列表和群组列表
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                Log.d("debug", "获取好友信息失败" + String.valueOf(code));
                Common.done_getfriends = true;
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                Log.d("debug", "获取好友信息成功");
                // The friend profiles are handed to a separate thread instead of being processed
                // inside the SDK callback.
                Thread_UpdateFriends_Working th_ufw = new Thread_UpdateFriends_Working(timUserProfiles);
                th_ufw.start();
            }
        });
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                Log.d("debug", "获取群组信息失败" + String.valueOf(code));
                Common.done_getgroups = true;
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroups) {
                // The list is rebuilt from scratch, so groups the user has left vanish. Each entry
                // is a map with the keys "groupID" and "nickName", which GetNickName reads.
                Common.groups.clear();
                for(TIMGroupBaseInfo tim_groupProfile : timGroups) {
                    String gid = tim_groupProfile.getGroupId();
                    String nickName = tim_groupProfile.getGroupName();
                    HashMap<String, String> aGroup = new HashMap<String, String>();
                    aGroup.put("groupID", gid);
                    aGroup.put("nickName", nickName);
                    Common.groups.add(aGroup);
                }
                Common.done_getgroups = true;
            }
        });
    }

    /**
     * Linear search of the cached lists: isGroupMsg 0 searches friends by "userID", 1 searches
     * groups by "groupID", and any other value returns null. For example, remoteID "g1" with
     * isGroupMsg 1 returns the "nickName" of the first group whose ID is "g1", or null if none
     * matches or the list is empty.
     */
    public static String GetNickName(String remoteID, int isGroupMsg)
    {
        String nickName = null;
        if (isGroupMsg == 0)
        {
            if (Common.friends == null || Common.friends.size() == 0) return nickName;
            for(HashMap<String, String> aFriend : Common.friends)
            {
                String userID =  aFriend.get("userID");
                if(userID.equals(remoteID))
                {
                    nickName = aFriend.get("nickName");
                    break;
                }
            }
        }
        else if (isGroupMsg == 1)
        {
            if (Common.groups == null || Common.groups.size() == 0) return nickName;
            for(HashMap<String, String> aGroup : Common.groups)
            {
                String groupID =  aGroup.get("groupID");
                if(groupID.equals(remoteID))
                {
                    nickName = aGroup.get("nickName");
                    break;
                }
            }
        }
        return nickName;
    }

	/**
	 * Wraps the blocking signature request so it can be posted to a worker thread. The user name
	 * and password are read from Command when run executes, not when the Runnable is created.
	 */
	static Runnable run_getUserSig=new Runnable()
	{
		@Override
		public void run()
		{
			//根据用户名密码获取用户签名并保存到Common.userSig
			Log.i("tst-debug", "获取签名时 用户名:" + Command.userName);
			GetUserSigFromSer(Command.userName, Command.password);
		}
	};

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. When needRecycle is true the
	 * bitmap is recycled only after compression has copied its pixels out, and the caller must not
	 * draw it afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		} 
		byte[] result = output.toByteArray();
		try 
		{
			output.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}

    /**
     * The thumbnail is written before the ABI check, so a cover PNG exists even when compression
     * is skipped. In that case nothing is written to dst.
     */
    public static void compressVideo(String src, String dst)
    {
    	//先生成封面文件(png)
    	Functions.GetThumbOfVideo(src);
        //cpu架构为armeabi-v7a或arm64-v8a时不压缩
    	String cpu = android.os.Build.CPU_ABI;
    	if(cpu != null && (cpu.equals("armeabi-v7a") || cpu.equals("arm64-v8a") ))
    	{
    		Log.i("tst-debug", "压缩时 探测到ffmpeg与百度推流ffmpeg 冲突的cpu");
    		return;
    	}
        FFmpegNative.compressVideo(src, dst);
    }

    /**
     * The thumbnail path is the video path with its last extension replaced: "/x/clip.mp4" becomes
     * "/x/clip.png". A path without a dot makes substring throw before the try block is reached.
     */
    public static void GetThumbOfVideo(String videoFilePath)
    {
        android.graphics.Bitmap bmp = getThumbBitmapOfVideo(videoFilePath);
        int dotPos = videoFilePath.lastIndexOf(".");
        String thumFilePath = videoFilePath.substring(0, dotPos);
        thumFilePath += ".png";
        File f = new File(thumFilePath);
    	// An existing thumbnail is removed so the new frame replaces it.
    	if(f.exists())//若封面存在则删除
    	{
    		f.delete();
    	}
        try (FileOutputStream fos = new FileOutputStream(f))
        {
            // If no frame could be extracted, bmp is null and the resulting NullPointerException
            // is caught below, so no PNG data is written.
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, fos); //质量为90
            fos.flush();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a representative frame chosen by the retriever, or null if the file cannot be opened
     * or decoded. The retriever is released in finally on every path.
     */
    public static android.graphics.Bitmap getThumbBitmapOfVideo(String filePath)
    {
        android.graphics.Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        }
        catch(IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
        }
        finally 
        {
            try
            {
                retriever.release();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Logs out of the SDK and sets Command.action to "Login". The new login is not performed here.
     */
    public static void ReLoginTX() //重新登录腾讯即时通讯SDK
    {
        Log.i("tst-debug", "即将重新登录SDK");
        TIMManager.getInstance().logout();
        Command.action = "Login";
    }
    /**
     * Requests up to 10 of the latest messages; passing null as the last message means starting
     * from the newest. Both callbacks append one entry for the group to Common.list_groupsMsgs,
     * and a null message list marks a failed fetch, so a consumer can still count the group as
     * answered.
     */
    public static void GetLossMsgOfGroup(final String groupID)
    {
    	TIMConversation tim_conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupID);
        tim_conversation.getMessage(10, null, new TIMValueCallBack<List<TIMMessage>>(){
            public void onError(int code, String desc)
            {
        		Log.i("tst-debug", "获取群漫游信息失败 code = "+String.valueOf(code)+" 描述:"+desc);
            	TypeDIYForGettingLostMsgOfGroup aGroupMsgs = new TypeDIYForGettingLostMsgOfGroup();
        		aGroupMsgs.setGroupID(groupID);
        		aGroupMsgs.setMsgs(null);
    			Common.list_groupsMsgs.add(aGroupMsgs);
            }
            public void onSuccess(List<TIMMessage> msgs)
            {
        		Log.i("tst-debug", "获取群漫游成功");
            	TypeDIYForGettingLostMsgOfGroup aGroupMsgs = new TypeDIYForGettingLostMsgOfGroup();
        		aGroupMsgs.setGroupID(groupID);
        		aGroupMsgs.setMsgs(msgs);
    			Common.list_groupsMsgs.add(aGroupMsgs);
            }
        });
    }

    /**
     * Moves an ID to the end of the list, removing its first earlier occurrence, so each ID
     * appears once in most-recent order: [a, b, c] plus b gives [a, c, b].
     */
    public static void PutIDOfLastMessageInToList(String newidStr)
    {
    	int size = Common.list_lastmsg.size();
    	for(int k=0;k<size;k++)
    	{
    		String idStr = Common.list_lastmsg.get(k);
    		if(idStr.equals(newidStr))
    		{
        		Common.list_lastmsg.remove(k);
        		break;
    		}
    	}
    	Common.list_lastmsg.add(newidStr);
    }

    /**
     * Removes IDs from the front of the list and wraps them as JSON. A count of -99999 takes every
     * queued ID, larger counts are clamped to the list size, and 0 or other negative counts take
     * none. Example: list [12, 34, 56] with count 2 returns {"IDS":[{"value":12},{"value":34}]}
     * and leaves [56]. An empty result returns null.
     */
    public static String GetAllIDFromListOfLastMsg(int count)
    {
    	int count_list = Common.list_lastmsg.size();
    	int count_get;
    	if(count == -99999)
    	{
    		count_get = count_list;
    	}
    	else
    	{
    		if(count > count_list)
    			count_get = count_list;
    		else count_get = count;
    	}
    	String parts = "";
    	for(int k=0;k<count_get;k++)
    	{
    		String id = Common.list_lastmsg.get(0);
        	Common.list_lastmsg.remove(0);
    		// Each ID is inserted without quotes, so it must already be a valid JSON value, such
    		// as a number.
    		String part = "{\"value\":%s}";
    		part = String.format(part, id);
    		if(parts != null && !parts.equals(""))
    		{
    			parts += ",";
    		}
    		parts += part;
    	}
    	if(parts != null && !parts.equals(""))
    	{
    		parts = String.format("{\"IDS\":[%s]}", parts);
    	}
    	else parts = null;
    	return parts;
    }

    public static String GetRemarkFromDBByUserID(String userID)
    {
    	H5dbcaozuo h5DatabaseAccess = new H5dbcaozuo();
    	String ret = h5DatabaseAccess.GetRemarkFromDBByUserID(userID);
    	return ret;
    }
    
    /**
     * Deletes only the direct children of the directory, without recursion. File.delete does not
     * remove a non-empty subdirectory, so such subdirectories remain.
     */
    public static void DeleteFilesInDirectory(File dirpath)
    {
    	if(dirpath == null || !dirpath.exists() || !dirpath.isDirectory())
    		return;
    	File[] files = dirpath.listFiles();
    	for(File item : files)
    	{
    		Log.i("tst-debug", "清空缓存文件:"+item.getAbsolutePath());
    		item.delete();
    	}
    }
    
    /**
     * Random UUID in its 36-character hyphenated form.
     */
    public static String MakeAGUID()
    {
    	UUID uuid = UUID.randomUUID();
    	return uuid.toString();
    }
    
    /**
     * Stores the identifier only if SoleNumberOfApp has no rows, so the first value written is
     * kept for the life of the install. Later GUIDs are discarded.
     */
    public static void SaveIntoDBWithGUID(String normalGUID)
    {
    	//先base64编码再写入数据库
    	String solNumber = Base64.encodeToString(normalGUID.getBytes(),Base64.DEFAULT);
    	String myfilefolder0 = Common.context.getFilesDir().getAbsolutePath();
		DBOpenHelper helper = new DBOpenHelper(Common.context, myfilefolder0+"/GlobalInfo.db"); // 这里是创建数据库
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cur = db.query("SoleNumberOfApp", null, null, null, null, null, null);
		if ((cur == null || cur.getCount() == 0))  // 如果表的内容为空
		{
			Log.i("tst-debug", "SaveIntoDBWithGUID - 数据即将写入");
			ContentValues values = new ContentValues();
			values.put("soleNum", solNumber);
            long flag = db.insert("SoleNumberOfApp", null, values);
            // insert returns -1 on failure, and only a successful insert updates the cached
            // Common.app_soleNumber.
            if(flag != -1){
            	Log.i("tst-debug", "插入成功");
            	Common.app_soleNumber = solNumber;
            }else{
            	Log.i("tst-debug", "插入SoleNumber失败");
            }
			cur.close();
			db.close();
		}
		else //已存在
		{ 
			Log.i("tst-debug", "SaveIntoDBWithGUID - 数据库已存在");
			cur.close();
			db.close();
			return;
		}
    }

    /**
     * Creates a fresh GUID on every call. SaveIntoDBWithGUID drops it when a row already exists,
     * so repeated calls keep the original identifier.
     */
    public static void MakeASoleNumberForAppIfNotExistInDB()
    {
    	//生成一个唯一标识客户端的序号
    	String normalGUID = MakeAGUID();
    	Log.i("tst-debug", "生成了guid:"+normalGUID);
    	
    	//如果不存在则保存
    	SaveIntoDBWithGUID(normalGUID);
    }

    /**
     * Returns the cached value when it is non-empty. Otherwise it reads the soleNum column from
     * GlobalInfo.db and caches the result, so later calls skip the database. The value is the
     * Base64 form as stored.
     */
    public static String GetSoleNumber()
    {
    	String soleNumberInDB ;
    	if(Common.app_soleNumber != null && !Common.app_soleNumber.equals(""))
    	{
    		Log.i("tst-debug", "soleNumberInB = "+Common.app_soleNumber);
    		soleNumberInDB = Common.app_soleNumber;
    	}
    	else
    	{
        	String dbPathOfSoleNum = Common.context.getFilesDir().getAbsolutePath()+"/GlobalInfo.db";
        	DBOpenHelper dbhelper_sole = new DBOpenHelper(Common.context, dbPathOfSoleNum);
        	String[] lists = {"soleNum"};
    		soleNumberInDB = dbhelper_sole.query("SoleNumberOfApp", lists, null, null, null, null, null, null, "querySoleNum");
    		Common.app_soleNumber = soleNumberInDB;
    		Log.i("tst-debug", "soleNumberInB = "+soleNumberInDB);
    	}
    	
    	return soleNumberInDB;
    }

    public static void ShowTipsOnTop(String sender_nickName, String text)
    {
		String title = "Tinsecret";
		// The message body is a fixed prefix, then the sender's nickname, a colon and the text.
		text = "[有人@我]" + sender_nickName + ":" + text;
		Intent intent = new Intent(Common.context, EmptyActivity.class);
		PendingIntent pending = PendingIntent.getActivity(Common.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder nb = new Notification.Builder(Common.context);
		nb.setContentIntent(pending);
		nb.setOngoing(true);
		nb.setAutoCancel(true);
		nb.setSmallIcon(R.drawable.icon);
		nb.setContentTitle(title);
		nb.setContentText(text);
		nb.setWhen(System.currentTimeMillis());
		nb.setDefaults(Notification.DEFAULT_VIBRATE);
		Notification n = nb.getNotification();
		NotificationManager nm = (NotificationManager) Common.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed notification ID of 1 means each new alert replaces the previous one rather than
		// stacking.
		nm.notify(1, n);
		// Shows a dialog, so the method must run on the UI thread, and Command.notificationDialog
		// must already exist.
		Command.notificationDialog.show();
		/*3秒后自动dismiss*/
		Command.notificationDialog.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				Command.notificationDialog.dismiss();
			}
		}, 3000);
    }
}
