/*
 * Base activity that adds itself to the shared ActivityManager in onCreate and removes itself in
 * onDestroy, builds one reusable indeterminate progress dialog, and reports resume and pause to
 * the MobclickAgent analytics agent. Subclasses wrap loading work in showDialog and dismissDialog,
 * use showToast for short messages, and call exit to hand shutdown to the manager.
 */
package com.ty.kobelco2.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	private ProgressDialog dialog;
	public String TAG = "";
	/**
	 * Initialized before onCreate runs, so the manager exists by the time putActivity is called.
	 */
	private ActivityManager manager = ActivityManager.getActivityManager(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.putActivity(this);
		// 初始化进度条
		initDialog();
	}

	/**
	 * 初始化进度框
	 */
	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等片刻...");
		dialog.setMessage("正在加载...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
	}

	/**
	 * The dialog is built in onCreate, so calling this or dismissDialog before onCreate throws
	 * NullPointerException.
	 */
	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟上传
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟上传
		MobclickAgent.onPause(this);
	}

	public void exit() {
		// 退出程序
		manager.exit();
	}
}
