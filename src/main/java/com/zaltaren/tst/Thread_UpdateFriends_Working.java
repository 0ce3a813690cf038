/*
 * Rebuilds the friend list from the given profiles. Common.friends and the database friend table
 * are both cleared and then refilled, one entry per profile. Null nicknames and remarks become
 * empty strings. done_getfriends is set in all cases, including a null or empty input, in which
 * case the old data is left as it was.
 */
package com.zaltaren.tst;

import android.util.Log;

import com.tencent.TIMUserProfile;
import com.zaltaren.bean.Friends;
import com.zaltaren.db.H5dbcaozuo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友关系链处理
 * */
public class Thread_UpdateFriends_Working extends Thread {

	private List<TIMUserProfile> userProfiles;
	
	public Thread_UpdateFriends_Working(List<TIMUserProfile> in_userProfiles){
		userProfiles = in_userProfiles;
	}

	@Override
	public void run() {
		super.run();
		
		if (userProfiles != null && userProfiles.size() != 0) {

			H5dbcaozuo dbcz = new H5dbcaozuo();
			// Both stores are emptied before the loop, so friends missing from the new list
			// disappear. If the loop fails partway through, only some friends remain.
			Common.friends.clear();
			dbcz.DeleteAllFriendsInfoInDB();
		
			for (TIMUserProfile tim_userProfile : userProfiles) {
				String uid = tim_userProfile.getIdentifier();
				String nickName = tim_userProfile.getNickName();
				String remark = tim_userProfile.getRemark();
				if (nickName == null) {
					nickName = "";
				}
				if (remark == null) {
					remark = "";
				}
				
				Log.i("tst-debug", "好友:" + uid);
				String jsonEx = "";
				// A JSON object is built only for a non-empty remark; JSONObject.quote escapes the
				// text and wraps it in quotes. For example, a remark of Ann gives
				// {"remark":"Ann"}. The null test cannot be true here because of the fallback
				// above.
				if(!(remark==null || remark.equals(""))){
					jsonEx = String.format("{\"remark\":%s}", JSONObject.quote(remark));
				}
				
				// 更新用户列表
				HashMap<String, String> aFriend = new HashMap<String, String>();
				aFriend.put("userID", uid);
				aFriend.put("nickName", nickName);
				Common.friends.add(aFriend);
				
				Friends af = new Friends();
				af.setUserID(uid);
				af.setNickName(nickName);
				af.setJsonEx(jsonEx);
				dbcz.InsertOrUpdateF(af);
			}
		}
		Common.done_getfriends = true;
	}
	

}
