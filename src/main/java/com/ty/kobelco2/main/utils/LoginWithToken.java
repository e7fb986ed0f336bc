/*
 * Checks a saved login again in the background as soon as it is constructed, so callers only write
 * new LoginWithToken(context). The constructor reads the user id and token from the KB_info
 * preferences. A worker thread posts them with a network type code, and a Handler on the
 * constructing thread parses the LoginModel reply. On success it refreshes
 * MyApplication.loginMessage, saves the main fields back to KB_info and starts another thread to
 * fetch the avatar image; on status 4 it shows the shared expiry dialog. checkNetworkState and
 * connectNet run only on worker threads started here.
 */
package com.ty.kobelco2.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.login.model.LoginModel;
import com.ty.kobelco2.utils.DownloadImage;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;

/**
 * 通过登录令牌和用户Id登录
 */

public class LoginWithToken {
    Context context;
    ConnectivityManager manager;
    SharedPreferences loginInfo = null;


    public LoginWithToken(final Context context){
        this.context = context;
        // The same preferences file is read for the request and rewritten on success.
        loginInfo = context.getSharedPreferences("KB_info", Context.MODE_PRIVATE);
        // 处理登录结果
        final Handler handle = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                try {
                    // A null reply throws on toString and ends in the log line below; an empty
                    // reply does nothing.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        Gson gson = new Gson();
                        LoginModel lm = new LoginModel();
                        lm = gson.fromJson(msg.obj.toString(),
                                LoginModel.class);
                        LoginModel.Root root = lm.getRoot();
                        // Only status 2 changes state; 0 and unlisted codes leave the saved login
                        // as it was.
                        switch (root.getStatus_code()) {
                            case 0:
                                break;
                            case 2:
                                MyApplication.loginMessage.setUserid(root.getUserid());
                                MyApplication.loginMessage.setUname(root.getUname());
                                MyApplication.loginMessage.setUser_img(root.getUser_img());

                                // The avatar address is host followed by user_img. This thread
                                // captures root, so the download can run while the remaining
                                // fields are still being copied.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        connectNet(root.getHost()+root.getUser_img()); //耗时操作比如访问网络
                                    }
                                }.start();
                                MyApplication.loginMessage.setLogin_count(root.getLogin_count());
                                MyApplication.loginMessage.setUser_phone(root.getUser_phone());
                                MyApplication.loginMessage.setToken(root.getToken());
                                MyApplication.loginMessage.setHost(root.getHost());
                                MyApplication.loginMessage.setUser_level(root.getUser_level());
                                MyApplication.loginMessage.setRole(root.getRole());

                                // Seven keys are written back, each with its own apply; the login
                                // count and phone are kept only in memory.
                                loginInfo.edit().putString("userlevel", root.getUser_level()).apply();
                                loginInfo.edit().putString("name",root.getUname()).apply();
                                loginInfo.edit().putString("userid",root.getUserid()).apply();
                                loginInfo.edit().putString("token",root.getToken()).apply();
                                loginInfo.edit().putString("host",root.getHost()).apply();
                                loginInfo.edit().putString("user_img",root.getUser_img()).apply();
                                loginInfo.edit().putString("role", root.getRole()).apply();

                                break;
                            case 4:
                                Overdue.showStopDailog(context);
                                break;

                        }
                    }

                } catch (Exception e) {
                    Log.e("LoginWithToken", "接口返回值出错");
                }

            }
        };
        // 检查登陆凭证
        Thread t = new Thread() {
            public void run() {
                try {
                    JsonObject json = new JsonObject();
                    JsonObject root = new JsonObject();
                    // Missing keys become empty strings, so a launch with no saved login still
                    // sends a request.
                    root.addProperty("userid", loginInfo.getString("userid", ""));
                    root.addProperty("token", loginInfo.getString("token", ""));
                    root.addProperty("network_type", checkNetworkState());
                    json.addProperty("root", root.toString());
                    HttpTool tool = new HttpTool();
                    String result = tool.httpPost(MyApplication.urlData.loginWithToken, json.toString());
                    Message msg = handle.obtainMessage();
                    msg.obj = result;
                    handle.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

    }


   /**
    * getNetworkInfo(TYPE_MOBILE) returns null on devices with no mobile radio; that counts as no
    * mobile network.
    */
   private int checkNetworkState() {
        // Starts at 1, so no network and mobile both report 1; only WiFi changes the result to 2.
        int netState = 1;
        // The manager field is refreshed on every call.
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        boolean isNetConnect = false;
        if (manager.getActiveNetworkInfo() != null) {
            isNetConnect = manager.getActiveNetworkInfo().isAvailable();
        }

        if (isNetConnect) {
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
            NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
            {
                netState = 1; // 网络可用,移动网络
            }

            // WiFi is checked after mobile and overwrites its result: with both connected, the
            // method returns 2.
            if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
            {
                netState = 2; // 网络可用,WIFI网络
            }
        }else{
            netState = 1; // 网络不可用
        }
        return netState;
    }



    private void connectNet(String pathStr)//子线程访问网络
    {
        try {
            // The bytes are decoded into a Bitmap and saved as heard.jpg; a null result skips both
            // steps, but the log line after them still runs.
            byte[] data = DownloadImage.getImage(pathStr);
            if (data != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                DownloadImage.saveFile(bitmap,"heard.jpg");
            }
            Log.d("WelcomeActivity","set image ...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
