/*
 * Logs the user in and opens the main screen. Login goes ahead only when the agreement box is
 * ticked and neither field is blank. The request sends the username, an Md5 password digest, the
 * app version, the device model, the OS version and a network type. It runs on a worker thread,
 * and its reply is posted to a UI-thread Handler. On status 2 the handler copies the session
 * fields into MyApplication.loginMessage and the KB_info preferences, then starts MainActivity and
 * finishes this screen.
 */
package com.ty.kobelco2.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.databases.DBMethond;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.login.model.LoginModel;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.main.activity.WebViewActivity;
import com.ty.kobelco2.utils.Md5;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Utils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({"NewApi", "ShowToast", "HandlerLeak"})
public class LoginActivity extends Activity implements OnClickListener {
	// The values of the last attempt; the handler saves these under name and pass after a
	// successful login.
	String username;
	String password;
	private EditText nameEdt, pwdEdt;
	private Button loginBtn;
	private TextView tvFw, tvYs, tv_getpwd;
	DBMethond db = MyApplication.db;
	ConnectivityManager manager;
	// KB_info preferences: username is written on every attempt, and the session keys are written
	// only after a successful login.
	SharedPreferences loginInfo = null;
	private ProgressDialog dialog;
	MyApplication myApp;
	private CheckBox cbOk;
	private String myVersion;
	private String phoneModel,androidVsrsion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		phoneModel = android.os.Build.MODEL;// 型号
		Log.d("手机型号:", phoneModel);
		androidVsrsion = android.os.Build.VERSION.RELEASE;// 安卓版本
		Log.d("安卓版本号:", androidVsrsion);
		// If the version lookup throws, myVersion stays null, and Gson then sends version as a
		// JSON null.
		try {
			myVersion = Utils.getVersionName(LoginActivity.this);
		} catch (Exception e) {
		}
		myApp = (MyApplication) this.getApplicationContext();
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍等片刻...");
		dialog.setMessage("正在连接服务器...");
		dialog.setIndeterminate(true);
		// The user can close the dialog while the worker thread's request keeps running.
		dialog.setCancelable(true);
		loginInfo = getSharedPreferences("KB_info", MODE_PRIVATE);
		nameEdt = (EditText) findViewById(R.id.login_name_edt);
		pwdEdt = (EditText) findViewById(R.id.login_pwd_edt);
		tv_getpwd=(TextView)findViewById(R.id.tv_getpwd);
		// onResume runs right after onCreate and resets both fields, so the saved password never
		// stays on screen.
		nameEdt.setText(loginInfo.getString("name", ""));
		pwdEdt.setText(loginInfo.getString("pass", ""));
		loginBtn = (Button) findViewById(R.id.longin_btn);
		cbOk = (CheckBox) findViewById(R.id.cb_ok);
		tvFw = (TextView) findViewById(R.id.tv_fw);
		tvYs = (TextView) findViewById(R.id.tv_ys);
		tvFw.setOnClickListener(this);
		tvYs.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		tv_getpwd.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(LoginActivity.this);
		// Prefers the username saved at the last attempt, even a failed one; the password field is
		// always cleared.
		if (!TextUtils.isEmpty(loginInfo.getString("username", ""))) {
			nameEdt.setText(loginInfo.getString("username", ""));
		} else {
			nameEdt.setText("");
		}
		pwdEdt.setText("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(LoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.longin_btn:
			// Login goes ahead only when the agreement box is ticked; otherwise the user is
			// pointed to the terms below.
			if (cbOk.isChecked() == true) {
				judgeIsNotNull();
			} else {
				Toast.makeText(LoginActivity.this, "请看下方服务协议及隐私政策！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_fw:
			Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
			intent.putExtra("url", "http://app.fleet.example/serviceNew/fuwuxieyi.html");
			  startActivity(intent);
			break;
		case R.id.tv_ys:
			  Intent intent2 = new Intent(LoginActivity.this, WebViewActivity.class);
			  intent2.putExtra("url", "http://app.fleet.example/serviceNew/yinsizhengce.html");
			  startActivity(intent2);
			break;
		case R.id.tv_getpwd:
			//跳转忘记密码页面
			startActivity(new Intent(this,GetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前连接网络的状态
	 * 
	 * @return 1 无网络或移动网络，2 wifi
	 */
	private int checkNetworkState() {
		// Returns 1 when there is no usable network or only mobile data. It returns 2 when wifi is
		// connected or connecting. Wifi is checked last, so it wins when both are up: mobile and
		// wifi both connected gives 2.
		manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 去进行判断网络是否连接
		int type = 1;
		if (manager.getActiveNetworkInfo() != null
				&& manager.getActiveNetworkInfo().isAvailable()) {
			// A device with no mobile radio has no TYPE_MOBILE info.
			NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			State gprs = mobile == null ? null : mobile.getState();
			State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			// This sets the same value as the default, so the mobile state alone never changes the
			// result.
			if (gprs == State.CONNECTED || gprs == State.CONNECTING) {
				type = 1;
			}
			// wifi已连接或正在连接时返回2
			if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
				type = 2;
			}
		}
		return type;
	}

	public void judgeIsNotNull() {
		username = nameEdt.getText().toString();
		password = pwdEdt.getText().toString();
		// Blank here means empty after trimming, but the untrimmed text is what gets sent.
		if (username == null || username.trim().equals("")
				|| password == null || password.trim().equals("")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					LoginActivity.this);
			dialog.setTitle("提示");
			dialog.setMessage("用户名和密码不能为空，请重新填写");
			dialog.setPositiveButton("确定", null);
			dialog.show();
		}
		// This is the exact opposite of the check above, so each tap leads to either the dialog or
		// the request, never both.
		if (username != null && !username.trim().equals("") && password != null
				&& !password.trim().equals("")) {
			longin(username, password);
		}
	}

	/**
	 * 登录接口
	 * 
	 * @param str_name 用户名
	 * @param str_pwd 密码
	 */
	@SuppressWarnings("unused")
	private void longin(final String str_name, final String str_pwd) {
		// Saved before the request, so the next onResume shows this name even if the login fails.
		loginInfo.edit().putString("username", str_name).apply();
		dialog.show();
		new Thread(){
			public void run() {
				try {
					JsonObject jsonObject = new JsonObject();
					JsonObject json = new JsonObject();
					json.addProperty("username", str_name);
					json.addProperty("password", Md5.Md5(str_pwd));
					json.addProperty("version", myVersion);
					// Spaces are removed from the model name, so "A B 1" is sent as "AB1".
					json.addProperty("model",phoneModel.replace(" ",""));
					json.addProperty("sys_ver",androidVsrsion);
					json.addProperty("network_type",checkNetworkState());
					// The same wrapping as the reset screen: the inner object is serialized and
					// stored as a string under root.
					jsonObject.addProperty("root", json.toString());
					String result = new HttpTool().httpGet(
							MyApplication.urlData.login, jsonObject.toString());
					Message msg = handle.obtainMessage();
					msg.obj = result;
					Log.e("登陆==..result.=", "" + result);
					handle.sendMessage(msg);
				} catch (Exception e) {
					// On an exception no message is posted, so the dialog closes without any
					// toast.
					dialog.dismiss();
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * 登录接口返回数据处理
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				// A null result makes toString throw, and the catch shows the retry toast; an
				// empty result does nothing.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					Gson gson = new Gson();
					LoginModel model = new LoginModel();
					model = gson.fromJson(msg.obj.toString(), LoginModel.class);
					LoginModel.Root root = model.getRoot();
					// Only status_code 2 counts as success; any other code shows the
					// wrong-account-or-password toast.
					if (root.getStatus_code() == 2) {
						MyApplication.loginMessage.setUserid(root.getUserid());// 服务器编号
						MyApplication.loginMessage.setUname(root.getUname());// 用户名
						MyApplication.loginMessage.setUser_img(root.getUser_img());// 头像
						MyApplication.loginMessage.setLogin_count(root
								.getLogin_count());// 登录次数
						MyApplication.loginMessage.setUser_phone(root.getUser_phone());// 手机号
						MyApplication.loginMessage.setToken(root.getToken());// Token
						MyApplication.loginMessage.setHost(root.getHost());// 服务器地址
						MyApplication.loginMessage.setUser_level(root.getUser_level());// 用户等级
						MyApplication.loginMessage.setRole(root.getRole());// 用户角色ID
						// Each key is applied in its own edit. name and pass keep the text as
						// typed, and onCreate reads them back.
						loginInfo.edit().putString("userlevel", root.getUser_level()).apply();
						loginInfo.edit().putString("name", username).apply();
						loginInfo.edit().putString("pass", password).apply();
						loginInfo.edit().putString("userid", root.getUserid()).apply();
						loginInfo.edit().putString("token", root.getToken()).apply();
						loginInfo.edit().putString("host", root.getHost()).apply();// 服务器地址
						loginInfo.edit().putString("user_img", root.getUser_img()).apply();// 头像
						loginInfo.edit().putString("role", root.getRole()).apply();
						// Runs only after all session fields have been stored in memory and in
						// preferences.
						intentToNext();
					} else {
						Toast.makeText(LoginActivity.this, "登陆失败，账号或密码错误！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(LoginActivity.this, "登陆失败，请重试！",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * 登录成功后跳入到主页
	 * 
	 */
	private void intentToNext() {
		Intent in = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(in);
		// Finishing removes the login screen from the back stack, so Back from the main screen
		// does not return here.
		finish();
	}
}
