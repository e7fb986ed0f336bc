/*
 * Hosts the app's three-tab home screen and runs the start-up work when it is created. onCreate
 * checks for a new version, builds the tab bar, starts push, logs in again with the saved token,
 * resets one stored record's status and then sends a broadcast. Tabs swap a fragment into a single
 * container through addFragment, driven by the radio group's checked id. The back key is caught to
 * confirm exit. reUpload works on the shared MyApplication database and on the user id held in
 * MyApplication.loginMessage.
 */
package com.ty.kobelco2.main.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.PushManager;
import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.fragment.AssessmentFragment;
import com.ty.kobelco2.baiduPush.Utils;
import com.ty.kobelco2.main.utils.CheckNewVersion;
import com.ty.kobelco2.main.utils.LoginWithToken;
import com.ty.kobelco2.me.fragment.MeFragment;
import com.ty.kobelco2.plan.fragment.PlanFragment;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面
 * @描述
 *
 */

public class MainActivity extends BaseActivity {

	private Intent intent;
	private MyApplication myApp;

	RadioGroup rgMenu;
	RadioButton rbPlan,rbAssessment,rbMe;

	FragmentTransaction transaction;

	AssessmentFragment assessmentFragment;
	PlanFragment planFragment;
	MeFragment meframent;
	FragmentManager fragmentManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		TAG="ImageSelectActivity";

		myApp = (MyApplication)getApplicationContext();

		initCheckNew();
		initView();

		initBadiduPush();
		loginWithToken();
		// reUpload runs right after the token login is started, and that login's reply is handled
		// only after onCreate returns, so this reads the user id already held in
		// MyApplication.loginMessage, not the one the login will return.
		reUpload();

		initUmeng();
		Intent intent=new Intent("com.ty.kobelco2.service.temporary");
		intent.putExtra("params",4);
		sendBroadcast(intent);
	}

	/**
	 * 初始化友盟
	 */
	private void initUmeng(){
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	/**
	 * 使用令牌登录
	 */
	private void loginWithToken(){
		new LoginWithToken(MainActivity.this);
	}

	/**
	 * 初始化百度推送sdk
	 */
	private void initBadiduPush(){
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(MainActivity.this, "api_key"));
	}

	/**
	 * 初始检查版本
	 */
	private void initCheckNew() {
		CheckNewVersion.checkNewVersion(myApp, MainActivity.this);
	}

	/**
	 * 控件点击监听
	 */
	private void initView() {
		rgMenu = (RadioGroup) findViewById(R.id.tab_rg_menu);
		rbPlan = (RadioButton) findViewById(R.id.bottom_tab_plan);
		rbAssessment = (RadioButton) findViewById(R.id.bottom_tab_assessment);
		rbMe = (RadioButton) findViewById(R.id.bottom_tab_me);

		// Shows the plan tab first; the listener set below fires only on later changes, so the
		// first fragment has to be added here.
		addFragment(0);
		rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.bottom_tab_assessment:
						addFragment(1);
						break;
					case R.id.bottom_tab_me:
						addFragment(2);
						break;
					case R.id.bottom_tab_plan:
						addFragment(0);
						break;
				}
			}
		});
	}

	/**
	 * 根据位置更改FragmentContent
	 * @param position 当前Index
	 */
	private void addFragment(int position) {
		// Every call builds new instances of all three fragments and replaces whatever is in
		// fl_homePage, so a tab's fragment is recreated on each switch and keeps no state from its
		// last visit.
		assessmentFragment = new AssessmentFragment();
		planFragment = new PlanFragment();
		meframent = new MeFragment();
		fragmentManager =  getFragmentManager();
		transaction = fragmentManager.beginTransaction();

		if (transaction != null){
		// A position outside 0 to 2 leaves the transaction empty, so the commit changes nothing.
		switch (position) {
			case 0:
					transaction.replace(R.id.fl_homePage,planFragment);
				break;
			case 1:
				transaction.replace(R.id.fl_homePage,assessmentFragment);
				break;
			case 2:
				transaction.replace(R.id.fl_homePage,meframent);
				break;
			default:
				break;
		}
		}else {
			transaction.add(R.id.fl_homePage,planFragment);
		}
		transaction.commit();
	}

	/**
	 * 退出按钮点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true below consumes the back key, so the screen is not closed directly; only
		// the dialog's confirm button ends the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("退出")
					.setMessage("是否确定退出?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							// After finish, the whole process is killed, ending every thread the
							// app started.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 销毁之前随主线程结束
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		exit();
	}

	/**
	 * 数据持久内存重新上传
	 */
	private void reUpload() {
		try {

			// Looks first for the current user's rows with status 3. The first match is set to
			// status 1 and the method returns, so at most one row changes per call.
			Cursor cursor = MyApplication.db.findDatas("main_table", "appraiserid = ? and status = ?", new String[]{MyApplication.loginMessage.getUserid(),"3"});
			if (cursor != null){
				if (cursor.getCount() > 0){

					cursor.moveToFirst();
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					ContentValues contentValues = new ContentValues();
					contentValues.put("status", 1);
					MyApplication.db.updates("main_table",contentValues,"id = ?",new String[]{id+""});
					cursor.close();
					return;
				}else{
					cursor.close();
				}
			}

			// Rows with status 2 are checked only when no status-3 row exists. For example, with
			// one row at 3 and one at 2, this call resets only the status-3 row, and the other
			// waits for a later call.
			Cursor cursor2 = MyApplication.db.findDatas("main_table", "appraiserid = ? and status = ?", new String[]{MyApplication.loginMessage.getUserid(),"2"});
			if (cursor2 != null){
				if (cursor2.getCount() > 0) {
					cursor2.moveToFirst();
					int id = cursor2.getInt(cursor2.getColumnIndex("id"));
					ContentValues contentValues = new ContentValues();
					contentValues.put("status", 1);
					MyApplication.db.updates("main_table",contentValues,"id = ?",new String[]{id+""});

					cursor2.close();
					return;
				}else{
					cursor2.close();

				}
			}


		} catch (Exception e) {
			// Any failure in the queries or the update is reported only by this toast.
			showToast("程序故障 故障代码01010002，已将故障上传！");
		}

	}

}
