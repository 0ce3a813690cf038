/*
 * Holds the fixed app ID, account type and account kind used for SDK login.
 */
package com.zaltaren.tst;

/**
 * 即时通讯 SDK 的应用配置
 */
public class Configs {
	public static final int sdkAppId = 1400000001;
	public static final int accountType = 1;
	public static final String userIDKind = "tst";				// 账号类型（本应用自有账号）
}
