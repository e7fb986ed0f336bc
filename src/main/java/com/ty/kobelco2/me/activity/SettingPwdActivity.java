/*
 * Lets a logged-in user change their password. settingPwd checks the three fields on the device,
 * and only if all checks pass does submit send Md5.Md5 of each field, together with userid and
 * token, on a background thread. The raw response is posted to handlerLocation, which parses it on
 * the main thread and closes the screen on success.
 */
package com.ty.kobelco2.me.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.login.model.GetPwdModel;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.Md5;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;

public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {
    SharedPreferences loginInfo = null;
    private ImageView iv_back;
    private EditText et_old_pwd, et_new_pwd, et_new_two_pwd;
    private TextView tv_ok;
    /**
     * Shown by settingPwd just before submit, and dismissed in the worker thread's finally block.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginInfo = getSharedPreferences("KB_info", MODE_PRIVATE);
        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍等片刻...");
        dialog.setMessage("正在加载...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        setContentView(R.layout.activity_setting_pwd);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_two_pwd = (EditText) findViewById(R.id.et_new_two_pwd);

        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                settingPwd();
                break;
        }
    }

    /**
     * Checks run in order and the first one that fails shows a toast and stops. Values are
     * compared after trimming, so "abc " and "abc" count as matching. Only when all four checks
     * pass does it show the dialog and call submit.
     */
    private void settingPwd() {
        if (et_old_pwd.getText().toString().trim().equals("")) {
            Toast.makeText(SettingPwdActivity.this, "旧密码不能为空！", Toast.LENGTH_LONG).show();
        } else if (et_new_pwd.getText().toString().trim().equals("")) {
            Toast.makeText(SettingPwdActivity.this, "新密码不能为空！", Toast.LENGTH_LONG).show();
        } else if (et_new_two_pwd.getText().toString().trim().equals("")) {
            Toast.makeText(SettingPwdActivity.this, "确认密码不能为空！", Toast.LENGTH_LONG).show();
        } else if (!(et_new_pwd.getText().toString().trim().equals(et_new_two_pwd.getText().toString().trim()))) {
            Toast.makeText(SettingPwdActivity.this, "两次新密码不一致", Toast.LENGTH_LONG).show();
        } else {
            dialog.show();
            submit();
        }
    }

    /**
     * Status 2 with result 1 means success and closes the screen. Status 4 opens Overdue's stop
     * dialog, and anything else shows the failure toast.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);
            try {
                // An empty response does nothing. A null one throws in toString and lands in the
                // catch below.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    GetPwdModel.Root root = gson.fromJson(msg.obj.toString(), GetPwdModel.class).getRoot();
                    switch (root.getStatus_code()) {
                        case 2:
                            if (root.getResult() == 1) {
                                showToast("修改成功！");
                                finish();
                            } else {
                                showToast("修改失败，请重试!");
                            }
                            break;
                        case 4:
                            Overdue.showStopDailog(SettingPwdActivity.this);
                            break;
                        default:
                            showToast("修改失败，请重试!");
                            break;
                    }
                }
            } catch (Exception e) {
                // Parse failures also show the failure toast, so the user is told the change did
                // not go through.
                Log.e("settingPwd", "接口返回值出错");
                showToast("修改失败，请重试!");
            }
        }
    };

    private void submit() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject j = new JsonObject();
                    JsonObject root = new JsonObject();
                    root.addProperty("userid", MyApplication.loginMessage.getUserid());
                    root.addProperty("token", MyApplication.loginMessage.getToken());
                    // All three fields are trimmed and passed through Md5.Md5, so the body carries
                    // its output rather than the typed text.
                    root.addProperty("old_pwd", Md5.Md5(et_old_pwd.getText().toString().trim()));
                    root.addProperty("phone_pwd", Md5.Md5(et_new_pwd.getText().toString().trim()));
                    root.addProperty("phone_pwd2", Md5.Md5(et_new_two_pwd.getText().toString().trim()));
                    // The inner object is stored as a string property, the same "root" wrapping
                    // the other request screens use.
                    j.addProperty("root", root.toString());
                    String url = MyApplication.urlData.updatePassword;
                    HttpTool httpTool = new HttpTool();
                    String result = httpTool.httpGet(url, j.toString());
                    Message message = handlerLocation.obtainMessage();
                    message.obj = result;
                    // This handler does not read what, so the value only labels the message.
                    message.what = 1;
                    Log.e("修改密码==..result.=", result + "");
                    handlerLocation.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the request returned or threw. When it throws, nothing is
                    // posted and the dialog simply closes.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }.start();
    }

}
