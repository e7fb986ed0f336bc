/*
 * Lets the user change the account's phone number in two server round trips: first an SMS code is
 * requested for the number in et_new_phone, then that number is submitted together with the typed
 * code. Both requests run on a new background thread. Each posts the raw response string to
 * handlerLocation, with what 2 for the code request and 1 for the update, and the handler parses
 * it on the main thread. The code the server returns is kept in ver_code, and tv_ok only submits
 * once the typed code matches it, so getVerification must succeed before updateMobile can run. On
 * success the new number is written into MyApplication.loginMessage and the screen closes.
 */
package com.ty.kobelco2.me.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.ty.kobelco2.login.model.GetValidCodeModel;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;

public class SettingPhoneActivity extends BaseActivity implements View.OnClickListener {
    SharedPreferences loginInfo = null;
    private ImageView iv_back;
    private EditText et_verification, et_new_phone;
    private TextView tv_verification, tv_ok;
    private ProgressDialog dialog;
    /**
     * True while a new code may be requested. The countdown sets it to false on every tick and
     * back to true in onFinish, and onClick reads it to refuse a second request.
     */
    private boolean verifcation = true;
    /**
     * Stays 0 until a code request succeeds, and tv_ok ignores taps while it is 0.
     */
    private int ver_code = 0;//短信验证码返回值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginInfo = getSharedPreferences("KB_info", MODE_PRIVATE);
        // One dialog is shared by both request methods. Each worker thread dismisses it in its
        // finally block.
        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍等片刻...");
        dialog.setMessage("正在加载...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // The layout must be set before initView, because findViewById looks up views in this
        // layout.
        setContentView(R.layout.activity_setting_phone);
        initView();
    }

    private void initView() {
        et_verification = (EditText) findViewById(R.id.et_verification);
        et_new_phone = (EditText) findViewById(R.id.et_new_phone);
        tv_verification = (TextView) findViewById(R.id.tv_verification);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        tv_verification.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    /**
     * The handler is built while the activity is constructed, so it is bound to the main looper.
     * That lets handleMessage update views and show toasts.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);
            try {
                // An empty response is ignored. A null msg.obj makes toString throw a
                // NullPointerException, which the catch below only logs.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    // updateMobile posts what 1 and getVerification posts what 2, so any value
                    // other than 1 is treated as a code-request reply.
                    if (msg.what != 1) {//如果获取验证码的时候
                        GetValidCodeModel.Root root = gson.fromJson(msg.obj.toString(), GetValidCodeModel.class).getRoot();
                        // Status 2 means the server handled the request, with the outcome in
                        // valid_code_status. Status 4 opens Overdue's stop dialog, and any other
                        // status shows the generic failure toast.
                        switch (root.getStatus_code()) {
                            case 2:

                                if (root.getValid_code_status() == 1) {
                                    // The countdown runs for 60000 ms and ticks every 1000 ms,
                                    // which disables repeat requests for about a minute.
                                    new CountDownTimer(60000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Integer division turns milliseconds into whole
                                            // seconds, so 59998 ms left shows as 59.
                                            tv_verification.setText(millisUntilFinished / 1000 + "秒后获取验证码");
                                            tv_verification.setTextColor(Color.GRAY);
                                            verifcation = false;
                                        }

                                        @Override
                                        public void onFinish() {
                                            tv_verification.setText("再次获取验证码");
                                            tv_verification.setTextColor(Color.BLUE);
                                            verifcation = true;
                                        }
                                    }.start();
                                    // The code is saved for the local comparison in onClick; it is
                                    // only set when valid_code_status is 1.
                                    ver_code = root.getValid_code();
                                } else if (root.getValid_code_status() == 2) {
                                    // Statuses 2, 3 and 4 each show their own toast and leave
                                    // ver_code as it was. Any other valid_code_status value does
                                    // nothing.
                                    Toast.makeText(SettingPhoneActivity.this, "获取验证码失败,请重试", Toast.LENGTH_SHORT).show();
                                } else if (root.getValid_code_status() == 3) {
                                    Toast.makeText(SettingPhoneActivity.this, "该手机号码已经存在", Toast.LENGTH_SHORT).show();
                                } else if (root.getValid_code_status() == 4) {
                                    Toast.makeText(SettingPhoneActivity.this, "获取次数太多手机号被限制1小时候才可以重新获取", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 4:
                                Overdue.showStopDailog(SettingPhoneActivity.this);
                                break;
                            default:
                                Toast.makeText(SettingPhoneActivity.this, "获取验证码失败,请重试", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {//修改手机号的结果
                        // The update reply is parsed as GetPwdModel. Success needs status_code 2
                        // and valid_status 1.
                        GetPwdModel.Root root = gson.fromJson(msg.obj.toString(), GetPwdModel.class).getRoot();
                        switch (root.getStatus_code()) {
                            case 2:
                                if (root.getValid_status() == 1) {
                                    // Stores the text that et_new_phone holds now, the same field
                                    // updateMobile read when it sent the request.
                                    MyApplication.loginMessage.setUser_phone(et_new_phone.getText().toString().trim());
                                    showToast("修改成功！");
                                    finish();
                                } else {
                                    showToast("修改失败，请重试!");
                                }
                                break;
                            case 4:
                                Overdue.showStopDailog(SettingPhoneActivity.this);
                                break;
                            default:
                                showToast("修改失败，请重试!");
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or field-access failure lands here and is only logged, so the user
                // gets no toast.
                Log.e("SettingPhoneActivity", "接口返回值出错");
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verification:
                // While the countdown runs, a tap only shows a toast and no request is sent.
                if(!verifcation){
                    showToast("请输入11位手机号");
                }else {
                    // The untrimmed text must be exactly 11 characters long. The characters
                    // themselves are not checked.
                    if (et_new_phone.getText().toString().length() == 11) {
                        getVerification();//发送验证码
                    }else {
                        showToast("请输入11位手机号");
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // An empty code field or a zero ver_code makes the tap do nothing.
                if (et_verification.getText().toString().trim().length() > 0) {
                    if (ver_code != 0) {
                        // The comparison is numeric, so a typed "0123" matches a ver_code of 123.
                        if (Integer.parseInt(et_verification.getText().toString().trim()) == ver_code) {
                            updateMobile();
                        } else {
                            Toast.makeText(SettingPhoneActivity.this, "验证码不正确！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the dialog and then does the network call on a new thread. The body wraps the inner
     * JSON as a string property, for example
     * {"root":"{\"is_new_phone\":1,\"phone_number\":\"...\"}"}.
     */
    public void getVerification() {
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject j = new JsonObject();
                    JsonObject root = new JsonObject();
                    root.addProperty("is_new_phone", 1);
                    root.addProperty("phone_number", et_new_phone.getText().toString().trim());
                    // addProperty stores root.toString(), so the server receives root as an
                    // escaped string, not a nested object.
                    j.addProperty("root", root.toString());
                    Log.e("获取验证码==...=", j.toString());
                    String url = MyApplication.urlData.getValidCode;
                    HttpTool httpTool = new HttpTool();
                    String result = httpTool.httpGet(url, j.toString());
                    Message message = handlerLocation.obtainMessage();
                    message.obj = result;
                    // what 2 routes the reply to the code-request branch of handlerLocation.
                    message.what = 2;
                    Log.e("获取验证码==..result.=", result + "");
                    handlerLocation.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }
        }.start();
    }

    /**
     * A countdown that keeps tv_verification unclickable and shows the remaining seconds, for
     * example 30000 ms left shows as 30s. When it finishes, it makes the view clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            tv_verification.setText("重新发送");
            tv_verification.setTextColor(getResources().getColor(R.color.blue));
            tv_verification.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_verification.setClickable(false);
            tv_verification.setTextColor(getResources().getColor(R.color.gray));
            tv_verification.setText("重新发送（" + millisUntilFinished / 1000 + "s）");
        }
    }

    /**
     * Sends userid and token from MyApplication.loginMessage with the new number and the typed
     * code. Both values are read from the fields again here, in the same wrapped "root" string
     * format as getVerification.
     */
    public void updateMobile() {
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject j = new JsonObject();
                    JsonObject root = new JsonObject();
                    root.addProperty("userid", MyApplication.loginMessage.getUserid());
                    root.addProperty("token", MyApplication.loginMessage.getToken());
                    root.addProperty("phone_number", et_new_phone.getText().toString().trim());
                    root.addProperty("valid_code", et_verification.getText().toString().trim());
                    j.addProperty("root", root.toString());
                    String url = MyApplication.urlData.updatePhoneNumber;
                    HttpTool httpTool = new HttpTool();
                    String result = httpTool.httpGet(url, j.toString());
                    Message message = handlerLocation.obtainMessage();
                    message.obj = result;
                    // what 1 selects the phone-update branch of handlerLocation.
                    message.what = 1;
                    Log.e("修改电话==..result.=", result + "");
                    handlerLocation.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }.start();
    }


}
