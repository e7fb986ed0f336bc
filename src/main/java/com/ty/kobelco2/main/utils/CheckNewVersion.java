/*
 * Asks the server whether a newer app version exists and reacts with a dialog. checkNewVersion
 * builds a Handler on the calling thread; a background thread then posts the request and hands the
 * raw reply to that Handler as the message object. The Handler parses the reply into
 * CheckNewVersionModel and, by status code and new_version flag, shows an optional update dialog,
 * a blocking dialog or the shared expiry dialog from Overdue. Because the Handler is bound to the
 * calling thread's looper, the method must be called on a thread that has one, such as the main
 * thread, where the dialogs then appear.
 */
package com.ty.kobelco2.main.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.welcome.model.CheckNewVersionModel;

//检查版本更新
public class CheckNewVersion {
    public static void checkNewVersion(final MyApplication myApp, final Context context) {

        // 检查新版本
        final Handler handle = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                try {
                    // A null reply makes msg.obj.toString() throw, which the catch below turns
                    // into a log line; an empty reply is skipped silently.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        Gson gson = new Gson();
                        CheckNewVersionModel cnvm = new CheckNewVersionModel();
                        cnvm = gson.fromJson(msg.obj.toString(),
                                CheckNewVersionModel.class);
                        CheckNewVersionModel.Root root = cnvm.getRoot();
                        // Status 0 and any unlisted code are ignored; only 2 reads the version
                        // fields, and 4 shows the expiry dialog.
                        switch (root.getStatus_code()) {
                            case 0:

                                break;
                            case 2:
                                int new_version = root.getNew_version();
                                String version = root.getVersion();
                                String explain = root.getExplain();
                                String download_url = root.getDownload_url();
                                // new_version picks the reaction: 0 only prints, 1 offers an
                                // optional update and 2 forces one; other values do nothing.
                                if (new_version == 0){
                                    System.out.println("暂无新版本");
                                }else if (new_version == 1){
                                    showUpdateDailog(context,version,explain,download_url);
                                }else if (new_version == 2){
                                    showStopDailog(context,version,explain,download_url);
                                }
                                break;
                            case 4:
                                Overdue.showStopDailog(context);
                                break;

                        }
                    }

                } catch (Exception e) {
                    Log.e("CheckNewVersion", "接口返回值出错");
                }

            }
        };
        // 检查新版本
        Thread t = new Thread() {
            public void run() {
                try {
                    JsonObject json = new JsonObject();
                    JsonObject root = new JsonObject();
                    root.addProperty("platform", "ad");
                    root.addProperty("current_version", Utils.getVersionName(context));
                    // The inner object is stored as a string property, so the body carries root as
                    // escaped JSON text inside the outer object rather than as a nested object.
                    json.addProperty("root", root.toString());
                    Log.e("正在检查版本====...=", json.toString());
                    HttpTool tool = new HttpTool();
                    String result = tool.httpPost(
                            myApp.urlData.checkNewVersion,
                            json.toString());
                    Message msg = handle.obtainMessage();
                    msg.obj = result;
                    Log.e("正在检查版本====..result.=", result + "");
                    handle.sendMessage(msg);
                } catch (Exception e) {
                    // A failed request is only printed and no message is sent, so the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * 更新
     *
     * @param context
     * @param version
     * @param explain
     * @param updateUrl
     */
    private static void showUpdateDailog(final Context context, String version, String explain, final String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("最新版本" + version);
        builder.setMessage(explain);           //设置升级内容
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toast shows before the URL is handed to whichever app handles ACTION_VIEW
                // for it; the dialog closes on the click.
                Toast.makeText(context, "正在下载新版本....", Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse(updateUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 强制更新
     *
     * @param context
     * @param version
     * @param explain
     * @param updateUrl
     */
    private static void showStopDailog(final Context context, String version, String explain, final String updateUrl) {
        // Confirming casts context to Activity before finishing it, so this dialog needs an
        // Activity context; the caller in this program passes the activity itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("该版本已停止使用，最新版本为" + version);
        builder.setMessage(explain);           //设置升级内容
        // The dialog has no cancel button and cannot be dismissed; confirming opens the download
        // and closes the screen, so the old version cannot be used.
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(updateUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });

        builder.create().show();
    }
}
