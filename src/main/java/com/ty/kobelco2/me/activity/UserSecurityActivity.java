/*
 * Account-security menu that shows the stored phone number and opens the phone-change and
 * password-change screens. SettingPhoneActivity writes a new number into
 * MyApplication.loginMessage, and onResume calls InitData again, so tv_phone shows it after
 * returning.
 */
package com.ty.kobelco2.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;

public class UserSecurityActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private LinearLayout ll_phone, ll_setting_pwd;
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_security);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        ll_setting_pwd = (LinearLayout) findViewById(R.id.ll_setting_pwd);
        iv_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_setting_pwd.setOnClickListener(this);
        // Runs here and again in onResume, which follows onCreate, so on first launch it runs
        // twice with the same result.
        InitData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        InitData();
    }

    private void InitData() {
        // An empty stored number leaves tv_phone with its layout text.
        if (!MyApplication.loginMessage.getUser_phone().equals("")) {
            tv_phone.setText(MyApplication.loginMessage.getUser_phone());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_phone:
                Intent intent = new Intent(UserSecurityActivity.this, SettingPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_setting_pwd:
                startActivity(new Intent(UserSecurityActivity.this, SettingPwdActivity.class));
                break;
        }
    }
}
