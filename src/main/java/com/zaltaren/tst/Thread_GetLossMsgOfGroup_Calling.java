/*
 * Gathers the missing messages of several groups in the background and then starts the thread that
 * stores them. It asks for each group's messages in turn and then checks Common.list_groupsMsgs
 * once a second. When the list holds at least one entry per group, it starts
 * Thread_GetLossMsgOfGroup_Working. An empty or null group list marks the roaming step done at
 * once.
 */
package com.zaltaren.tst;

import android.util.Log;

import java.util.List;

/**
 * 获取群的遗失消息：
 * 1，调用Functions.GetLossMsgOfGroup获取丢失的消息，全部加载到内存中(Common.list_groupsMsgs)。
 * 2，全部加载完毕后，由Thread_GetLossMsgOfGroup_Working把内存中的消息逐条写入数据库。
 * */
public class Thread_GetLossMsgOfGroup_Calling extends Thread{
	
	private List<String> groupIDS;
	
	public Thread_GetLossMsgOfGroup_Calling(List<String> in_groupIDS){
		groupIDS = in_groupIDS;
	}

	@Override
	public void run() {
		super.run();
		
		if(groupIDS!=null && groupIDS.size()>0){
			int count_groups = groupIDS.size();
			Log.i("tst-debug", "群总数:" + String.valueOf(count_groups));
			// The list is cleared before the requests so that entries left from an earlier run
			// cannot meet the size check early.
			Common.list_groupsMsgs.clear();
			
			for(String groupID : groupIDS){
				Functions.GetLossMsgOfGroup(groupID);
			}
			

			// 每秒检查一次，直到所有群的消息都已加载到内存中
			while(true){
				int count_list_groupsMsgs = Common.list_groupsMsgs.size();
				Log.i("tst-debug", "消息漫游-内存列表中个数:" + String.valueOf(count_list_groupsMsgs));
				// Only the count is compared, not which groups are present. Using >= means extra
				// entries still end the wait. The done flag is left for the working thread to set.
				if (count_list_groupsMsgs >= count_groups) {
					Log.i("tst-debug", "消息漫游-内存加载完毕");
					Thread_GetLossMsgOfGroup_Working th_glmogw = new Thread_GetLossMsgOfGroup_Working();
					th_glmogw.start();
					break;
				}
				// Logout is detected only when all four credentials are null. Returning here
				// leaves done_getRoamingMsgs unchanged.
				if (Command.userName == null && Command.password == null && Common.my_ID == null
						&& Common.userSig == null) {
					Log.i("tst-debug", "账号已经退出 获取遗失消息 Calling 无需继续直接退出");
					return;
				}
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			Common.done_getRoamingMsgs = true;
		}
		
	}
	
}
