/*
 * Holds preference key names as public fields of one shared Settings instance, built lazily by a
 * holder class. FocusTimeManager reads cameraAutoFocusTimeKey from it when it saves the autofocus
 * interval.
 */
package com.priberio.sdk.util.settings;

/**
 * description : 设置
 */

public class Settings {
    /**
     * The holder class is loaded on the first getInstance call, so the instance is created then,
     * exactly once, under class-initialization rules.
     */
    private static class SettingsHolder {
        public static Settings instance = new Settings();
    }
    /**
     * Private constructor, so getInstance is the only way to obtain an instance.
     */
    private Settings(){}
    public static Settings getInstance() {
        return SettingsHolder.instance;
    }

    /**
     * Preference key for the message audio setting.
     */
    public String messageAudioKey = "settings_message_audio";

    /** title  消息提醒页面*/
    /** 接收新消息通知*/
    public  String receiveNewMsgNotionCheckbox = "Recevier_New_Msg_Notion_Checkbox_Boolean";
    /** 新消息提示音*/
    public  String soundNotionCheckbox = "Sound_Notion_Checkbox_Boolean";
    /** 新消息震动*/
    public  String vibrationNotionCheckbox = "Vibration_Notion_Checkbox_Boolean";

    /** title 朋友动态 */
    /** 接收朋友动态通知 */
    public  String friendDycCheckbox = "Friend_Dyc_Checkbox_Boolean";

    /** title 免打扰模式 */
    /** 开关*/
    public  String notDisturbModeCheckbox = "not_disturb_model_checkbox_Boolean";
    /** 开始时间 hour*/
    public  String startTimeHour = "start_time_hour";
    /** 开始时间 min */
    public  String startTimeMinute = "start_time_minute";
    /** 结束时间 hour */
    public  String endTimeHour = "end_time_hour";
    /** 结束时间 min */
    public  String endTimeMinute = "end_time_minute";

    /** title 用户隐私*/
    /** 需要验证*/
    public  String needVerifyCheckbox = "need_verify_checkbox_boolean";
    /** 不允许陌生人查看个人信息*/
    public  String privateBlacklistCheckbox = "private_blacklist_checkbox_boolean";
    /** 允许通过账号搜索到我*/
    public  String needAccountSearchCheckbox = "need_account_search_checkbox_boolean";
    /** 允许通过邮箱搜索到我*/
    public  String needMailSearchCheckbox = "need_mail_search_checkbox_boolean";

    /**
     * Preference key for the network used to update friend feeds.
     */
    public  String friendDycUpdateNetwork = "network_of_friend_dyc_updata";

    public  String newestFriendsDynamicFlag = "newestFriendsDynamicFlag";

    /**
     * Preference key flag for whether the guide has been shown.
     */
    public String guideShownFlag = "isGuideShowFlag";

    public  String boundTelPhone = "isBaundTelPhone";

    public  String boundTelPhoneFlag = "isBaundTelPhoneFlag";

    public  String telPhoneListFlag = "isTelPhoneListFlag";

    /**
     * Key under which FocusTimeManager stores the autofocus interval as an int number of
     * milliseconds, for example 1500 for slider progress 5.
     */
    public String cameraAutoFocusTimeKey = "cameraAutoFocusTime";

    /**
     * Preference key for the floating ball's position.
     */
    public String floatBallPositionKey = "floatBallPosition";

    /**
     * Preference key for the unread count of new friends.
     */
    public String newFriendsUnreadNumKey = "newFriendsUnreadNum";

}
