package com.zaltaren.tst;

import android.content.Context;

import com.tencent.TIMUserProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zaltaren.bean.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 全局共享的状态：HTML5 页面、工作线程与各个回调之间只通过这些静态字段交换信息。
 * ret_* 与 json_av_chatinfo、userSig、my_ID 为 null 表示"还没有结果"，其余字段都有初值。
 */
public class Common {
	// 常量
	public static final String serAddr = "app-server.example";						// 应用服务器
	public static final int timeout = 10;												// 请求超时，秒
	public static final String MYDEFINE_ENV_DIR_DOC = "doc";							// getExternalFilesDir 的子目录
	public static final String sunDocPath = "/doc";										// 用户目录下的文档子目录
	public static final String dataBaseFileName = "tst.db";
	public static final String defaultNickNameForSelf = "匿名";
	public static final String firstMSG = "你已成功添加好友，现在可以聊天了。";

	// 运行环境
	public static Context context;
	public static Thread mainwork;
	public static boolean command_exit = false;
	public static IWXAPI wxapi;
	public static String basePath = "";
	public static String exStorage = "";
	public static String selfPath = "";
	public static String dataBaseDir = "";
	public static String dataBasePath = "";
	public static String md5OfCurUser = "";
	public static String app_soleNumber = "";

	// 登录
	public static boolean isGetUP = false;												// 页面设置好消息参数后置为 true
	public static String userSig;
	public static boolean userSigFromLocal = false;
	public static String my_ID;
	public static String my_nickName = defaultNickNameForSelf;
	public static String tmpstr = "";
	public static boolean hadGotLostMsg = false;
	public static boolean done_getselfinfo = false;
	public static boolean done_getfriends = false;
	public static boolean done_getgroups = false;
	public static boolean done_getRoamingMsgs = false;

	// 异步请求的结果
	public static String ret_login_info;
	public static String ret_addFriend_info;
	public static String ret_IsMyFriend;
	public static String ret_IsGroupMember;
	public static String ret_setfriendremark;
	public static String ret_getfriendremark;
	public static String ret_addintoblacklist;
	public static String ret_removefromblacklist;
	public static String ret_getblacklist;
	public static String ret_isinblacklist;

	// 待发送的队列
	public static List<HashMap<String, String>> list_TextMsg = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> list_ImageMsg = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> list_SoundMsg = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> list_AVMsg = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> list_addfriends = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> list_enterGroups = new ArrayList<HashMap<String, String>>();
	public static SendInfoForSmallAV sendInfoOfSmallAV = new SendInfoForSmallAV();
	public static String json_av_chatinfo;

	// 好友、群与消息
	public static List<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
	public static List<TIMUserProfile> my_friends = new ArrayList<TIMUserProfile>();
	public static List<HashMap<String, String>> list_friend = new ArrayList<HashMap<String, String>>();
	public static List<ListItemBean> list_friend_simple = new ArrayList<ListItemBean>();
	public static List<String> list_DelAFriends_fail = new ArrayList<String>();
	public static String json_myfriends = "{}";											// 好友详细资料，以好友ID为键
	public static List<TypeDIYForGettingLostMsgOfGroup> list_groupsMsgs = new ArrayList<TypeDIYForGettingLostMsgOfGroup>();
	public static List<String> list_lastmsg = new ArrayList<String>();					// 有更新的 LastMessage 的 ID
	public static List<Chat> chatInfoOfcurRemoteUser = new ArrayList<Chat>();			// 当前对话收到的消息
	public static Semaphore lock = new Semaphore(1);
	public static String newID = "";													// 临时的客服ID

	// 微信
	public static String code_wxSendAuth = "";
	public static String wx_access_token = "";
	public static String wx_openid = "";
	public static String wx_info = "";
	public static boolean wx_error_gettoken = false;
	public static boolean wx_error_userInfo = false;

	// 直播
	public static String roomID = "";
	public static String uid = "";
	public static String rtmpurl = "";
	public static String zuid = "";
	public static String userIDOfHolder = "";
	public static String infoInput = "";
	public static String lasttime_getfromSer = "";
	public static Thread th_GetTextAndGiftsInfo;
	public static boolean quite_th_ShowBarragesOrGifts = false;
	public static boolean quite_th_showGift1 = false;
	public static boolean quite_th_showGift2 = false;
}
