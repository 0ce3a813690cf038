package com.zaltaren.tst;

/**
 * Chat 表 Status 字段的发送结果（发送中为 2）
 */
public class ChatInfo {
	public static final int Succ = 1;
	public static final int Fail = 0;
}
