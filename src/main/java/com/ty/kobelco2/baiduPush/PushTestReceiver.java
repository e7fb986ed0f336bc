/*
 * Handles callbacks from the Baidu push service, and only onBind does any work. It logs the bind
 * result and stores the push userId and channelId in the "KB_info" preferences. It then starts a
 * background thread that sends them to the regPush URL together with the logged-in user's id and
 * token. The field loginInfo is shared between onBind and that thread, so it has to be assigned
 * before regPush runs; every other callback is empty.
 */
package com.ty.kobelco2.baiduPush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonObject;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.utils.MyApplication;

import java.util.List;

public class PushTestReceiver extends PushMessageReceiver {

	/**
	 * Stays null until onBind assigns it, and the thread in regPush reads it, so regPush must only
	 * be called after that assignment.
	 */
	SharedPreferences loginInfo = null;

	@Override
	public void onBind(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		Log.e("pushTestReceiver", "code==" + errorCode);
		Log.e("pushTestReceiver", "int " + errorCode + " appid " + appId
				+ " userId " + userId + " channelId " + channelId
				+ " requestId " + requestId);
		loginInfo = MyApplication.getContext().getSharedPreferences("KB_info",
				Context.MODE_PRIVATE);
		// Each apply writes the in-memory preference map at once and saves to disk later, so the
		// thread started just below already reads the new values from the same instance.
		loginInfo.edit().putString("push_userId", userId).apply();
		loginInfo.edit().putString("channelId", channelId).apply();
		regPush();
	}

	private void regPush() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The request body is nested: this inner object is turned into a string and
					// stored as the "root" property of the outer object, so the server gets root
					// as a JSON string rather than a nested object. A preference that is missing
					// is sent as "".
					JsonObject jsonObject = new JsonObject();
					JsonObject json = new JsonObject();
					json.addProperty("userid",
							MyApplication.loginMessage.getUserid());
					json.addProperty("token",
							MyApplication.loginMessage.getToken());
					json.addProperty("push_userId",
							loginInfo.getString("push_userId", ""));
					json.addProperty("channelId",
							loginInfo.getString("channelId", ""));
					json.addProperty("ios_token", "");
					jsonObject.addProperty("root", json.toString());
					Log.e("注册推送==...=", "push_userId="
							+ loginInfo.getString("push_userId", "")
							+ " channelId="
							+ loginInfo.getString("channelId", ""));
					HttpTool httpTool = new HttpTool();
					// Runs on its own thread because it is network I/O; any exception here or
					// while building the body is printed and dropped, with no retry.
					String result = httpTool.httpGet(
							MyApplication.urlData.regPush,
							jsonObject.toString());
					Log.e("注册推送====..result.=", result + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onListTags(Context context, int arg1, List<String> arg2,
			String arg3) {
	}

	@Override
	public void onMessage(Context arg0, String arg1, String arg2) {
	}

	@Override
	public void onNotificationArrived(Context arg0, String arg1, String arg2,
			String arg3) {
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
	}
}
