/*
 * A splash screen that settles runtime permissions and then sends the user to either the login
 * screen or the main screen. onStart records whether permissions are held and re-arms the request
 * flag. onResume then either creates the database tables and schedules startAct after 3000 ms, or
 * asks for permissions. onRequestPermissionsResult stores the outcome and, when permissions are
 * granted, creates the tables and schedules the same start. startAct picks the next screen from
 * the saved user id and closes this one.
 */
package com.ty.kobelco2.welcome.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.ty.kobelco2.R;
import com.ty.kobelco2.login.activity.LoginActivity;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.PermissUtils;
import com.ty.kobelco2.utils.Permission.CheckPermission;
import com.ty.kobelco2.utils.Permission.PermissionActivity;

public class WelcomeActivity extends BaseActivity {


    private CheckPermission checkPermission;
    private Handler handler;

    /**
     * Set in onStart, which treats it as granted below API 23. It is overwritten when the user
     * answers the permission dialog.
     */
    private boolean hasPermission;
    private PermissUtils permissionUtil;
    /**
     * Set to true in onStart and cleared once a permission result arrives. The resume that follows
     * the dialog therefore neither asks again nor schedules a second start.
     */
    private boolean isNeedRequestPermission;
    private SharedPreferences loginInfo;
    private String userId;

    static final String[] PERMISSION = new String[]{//权限数组
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//SD写入权限
            Manifest.permission.READ_EXTERNAL_STORAGE,//SD读权限
            Manifest.permission.READ_PHONE_STATE,//读取手机上的状态
            Manifest.permission.ACCESS_COARSE_LOCATION,

    };

    private static final int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        TAG = "WelcomeActivity";
        checkPermission = new CheckPermission(this);
        loginInfo = getSharedPreferences("KB_info", Context.MODE_PRIVATE);
        // Read only once here. An empty string, which is also the default when the key is absent,
        // means no saved login, and startAct then opens the login screen.
        userId = loginInfo.getString("userid", "");
        permissionUtil = new PermissUtils();
        isNeedRequestPermission = true;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Below Android 6.0 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            if (!permissionUtil.checkPermissions(this)) {
                hasPermission = false;
            } else {
                hasPermission = true;
            }
        } else {
            hasPermission = true;
        }

        isNeedRequestPermission = true;
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared before the result is handled, because onResume runs again when the dialog closes
        // and must skip both of its branches.
        isNeedRequestPermission = false;
        hasPermission = permissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null);

        // When permission is refused, nothing is scheduled and the screen stays open. The next
        // onStart re-arms the flag, so the request is repeated on a later resume.
        if (hasPermission) {
            //允许权限做的操作
            MyApplication.db.onCreatAllTable();//创建各表
            handler = new Handler();
            // The handler posts to the main thread, so startActivity and finish run on the UI
            // thread about 3 seconds later.
            handler.postDelayed(startAct, 3000);
        }
    }


    Runnable startAct = new Runnable() {
        @Override
        public void run() {
            // The choice uses the id read in onCreate, but the id and token copied below are read
            // fresh from the preferences.
            if ("".equals(userId)) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            } else {
                MyApplication.loginMessage.setUserid(loginInfo.getString("userid", ""));
                MyApplication.loginMessage.setToken(loginInfo.getString("token", ""));
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            }
            // Finishing removes the splash screen from the back stack, so pressing Back on the
            // next screen does not return here.
            finish();
        }
    };

    private static final int PERMISSION_WRITE_SETTINGS_CODE = 0;

    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSION);
        // 6.0及以上还需单独申请修改系统设置权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            if ("Xiaomi".equals(Build.MANUFACTURER)) {
                showToast("请打开[修改系统设置]权限,否则将影响程序正常运行");

            } else if ("Meizu".equals(Build.MANUFACTURER)) {
                showToast("请打开[修改系统设置]权限,否则将影响程序正常运行");
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, PERMISSION_WRITE_SETTINGS_CODE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while the flag is set. With permission granted, tables are created
        // and startAct fires after 3000 ms; without it, the runtime request is made once, and its
        // result arrives in onRequestPermissionsResult. A start still pending from an earlier
        // resume is dropped, so the next screen opens once.
        if (hasPermission && isNeedRequestPermission) {
            MyApplication.db.onCreatAllTable();//创建各表
            if (handler != null) handler.removeCallbacks(startAct);
            handler = new Handler();
            handler.postDelayed(startAct, 3000);
            //不需要重新申请权限
        } else if (!hasPermission && isNeedRequestPermission) {
            //权限没有申请过，申请一遍
            permissionUtil.requestPermissions(this);
        }
    }
}
