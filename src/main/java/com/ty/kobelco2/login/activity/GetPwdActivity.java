/*
 * Resets a forgotten password in two requests, each run on its own worker thread, with the replies
 * delivered to one Handler on the UI thread. Tapping the code label sends the phone number to
 * getValidCode. A success reply starts a 60-second countdown, and the verifcation flag blocks new
 * requests until the countdown ends. Tapping the submit button checks the form and sends the code
 * and the hashed new passwords to setNewPwd. The handler uses msg.what to tell the two replies
 * apart: 1 marks a reset reply, and anything else is read as a code reply.
 */
package com.ty.kobelco2.login.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.login.model.GetPwdModel;
import com.ty.kobelco2.login.model.GetValidCodeModel;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.Md5;
import com.ty.kobelco2.utils.MyApplication;

public class GetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_verification;
    private TextView tv_verification;
    private EditText et_new_pwd;
    private EditText et_new_pwd_two;
    private Button bt_getpwd;
    private EditText et_phone;
    /**
     * True while a new code may be requested; the countdown clears it on each tick and sets it
     * again in onFinish.
     */
    private boolean verifcation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getpwd);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_verification = (EditText) findViewById(R.id.et_verification);
        tv_verification = (TextView) findViewById(R.id.tv_verification);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd_two = (EditText) findViewById(R.id.et_new_pwd_two);
        et_phone = (EditText) findViewById(R.id.et_phone);
        bt_getpwd = (Button) findViewById(R.id.bt_getpwd);
        iv_back.setOnClickListener(this);
        tv_verification.setOnClickListener(this);
        bt_getpwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_verification:
                // While the countdown runs, taps on the label are ignored without any message.
                if(verifcation==true){
                    //点击获取验证码，并且按扭能点击
                    if(et_phone.getText().toString()!=null&&!"".equals(et_phone.getText().toString())){
                        getVerifcation();
                    }else{
                        showToast("请输入手机号");
                    }
                }
                break;
            case R.id.bt_getpwd:
                // The checks run in a fixed order: phone, code, new password, confirmation, then a
                // match between the two passwords. The first one that fails shows its toast and
                // stops, so each tap shows at most one message. Values are not trimmed, so a field
                // of spaces passes.
                if(et_phone.getText().toString()==null||"".equals(et_phone.getText().toString())){
                    showToast("手机号不能为空！");
                }else {
                    if(et_verification.getText().toString()==null||"".equals(et_verification.getText().toString())){
                        showToast("验证码不能为空！");
                    }else {
                        if(et_new_pwd.getText().toString()==null||"".equals(et_new_pwd.getText().toString())){
                            showToast("新密码不能为空！");
                        }else {
                            if(et_new_pwd_two.getText().toString()==null||"".equals(et_new_pwd_two.getText().toString())){
                                showToast("确认新密码不能为空！");
                            }else {
                                // The two passwords are compared as plain text; only after they
                                // match are both hashed and sent.
                                if(!(et_new_pwd.getText().toString()).equals(et_new_pwd_two.getText().toString())){
                                    showToast("两次密码不一致！");
                                }else{
                                    setGrtPwd();
                                }

                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 修改密码接口
     */
    private void setGrtPwd() {
        // The dialog is opened here on the UI thread and closed by the worker's finally block,
        // whether the request returns or throws.
        showDialog();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The body wraps the inner object as a string under one key, for example
                    // {"root":"{\"phone_number\":\"...\",...}"}, so the inner JSON arrives escaped
                    // inside a string.
                    JsonObject jsonObject = new JsonObject();
                    JsonObject json1 = new JsonObject();
                    json1.addProperty("phone_number", et_phone.getText().toString());
                    json1.addProperty("valid_code", et_verification.getText().toString());
                    // Both passwords are sent only as Md5 digests of the typed text, and the field
                    // values are read on the worker thread.
                    json1.addProperty("phone_pwd", Md5.Md5(et_new_pwd.getText().toString()));
                    json1.addProperty("phone_pwd2", Md5.Md5(et_new_pwd_two.getText().toString()));
                    jsonObject.addProperty("root", json1.toString());
                    String result = new HttpTool().httpGet(MyApplication.urlData.setNewPwd,
                            jsonObject.toString());
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    // A value of 1 marks this as a reset reply; code replies keep the default what
                    // of 0 from obtainMessage.
                    msg.what=1;
                    Log.e("修改密码==..result.=", "" + result);
                    handlerLocation.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                } finally {
                    // If the request throws, no message is posted, so the dialog closes and the
                    // user sees no toast.
                    dismissDialog();
                }
            }
        }.start();
    }


    /**
     * 获取验证码接口
     */
    private void getVerifcation() {
        showDialog();
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject jsonObject = new JsonObject();
                    JsonObject json1 = new JsonObject();
                    // This field is sent as the fixed value 2 on this screen.
                    json1.addProperty("is_new_phone", 2);
                    json1.addProperty("phone_number", et_phone.getText().toString());
                    jsonObject.addProperty("root", json1.toString());
                    Log.e("获取验证码==...=", jsonObject.toString());
                    String result = new HttpTool().httpGet(MyApplication.urlData.getValidCode,
                            jsonObject.toString());
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    Log.e("获取验证码==..result.=", "" + result);
                    // The message keeps what at 0, which sends it to the code-reply branch of the
                    // handler.
                    handlerLocation.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                } finally {
                    dismissDialog();
                }
            }
        }.start();
    }

    /**
     * Created on the UI thread during field setup, so handleMessage runs there and may touch views
     * and start the timer.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);
            try {
                // A null result makes toString throw, and the outer catch only logs it. An empty
                // result is ignored without any message.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    if(msg.what==1){
                        GetPwdModel model = gson.fromJson(msg.obj.toString(), GetPwdModel.class);
                        GetPwdModel.Root root = model.getRoot();
                        // status_code 2 means the server accepted the request, and valid_status
                        // then picks the outcome. A value of 1 finishes the screen and returns to
                        // the one that opened it. Values 2, 3 and 4 show their own toasts, and any
                        // other value shows the generic failure toast.
                        if (root.getStatus_code() == 2) {
                            if (root.getValid_status() == 1) {
                                showToast("修改成功请重新登陆！");
                                finish();
                            } else if (root.getValid_status() == 2) {
                                Toast.makeText(GetPwdActivity.this, "获取验证码失败,请重试", Toast.LENGTH_SHORT).show();
                            } else if (root.getValid_status() == 3) {
                                Toast.makeText(GetPwdActivity.this, "该手机号码已经存在", Toast.LENGTH_SHORT).show();
                            } else if (root.getValid_status() == 4) {
                                Toast.makeText(GetPwdActivity.this, "获取次数太多手机号被限制1小时候才可以重新获取", Toast.LENGTH_SHORT).show();
                            } else {
                                showToast("修改失败，请重试!");
                            }
                        } else {
                            showToast("修改失败，请重试!");
                        }
                    }else{
                        // Any what other than 1 is read as a verification-code reply.
                        GetValidCodeModel model = gson.fromJson(msg.obj.toString(), GetValidCodeModel.class);
                        GetValidCodeModel.Root root = model.getRoot();
                        if (root.getStatus_code() == 2) {
                            if (root.getValid_code_status() == 1) {
                                //调用获取验证码接口成功
                                new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        tv_verification.setText((millisUntilFinished / 1000) + "秒后获取验证码");
                                        tv_verification.setTextColor(Color.GRAY);
                                        verifcation = false;
                                    }

                                    @Override
                                    public void onFinish() {
                                        tv_verification.setText("再次获取验证码");
                                        tv_verification.setTextColor(Color.BLUE);
                                        // Allows a new code request once the countdown has ended.
                                        verifcation = true;
                                    }
                                }.start();
                            } else {
                                Toast.makeText(GetPwdActivity.this, "获取验证码失败,请重试!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(GetPwdActivity.this, "获取验证码失败,请重试!", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            } catch (Exception e) {
                // Parse errors and unexpected reply shapes are only logged, so the user gets no
                // toast.
                Log.e("GetPwdActivity", "接口返回值出错");
            }
        }
    };
}
