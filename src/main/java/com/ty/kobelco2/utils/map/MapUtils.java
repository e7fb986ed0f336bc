/*
 * Looks up the device's location over HTTP on a background thread and writes the latitude and
 * longitude into a database row. The worker thread hands the raw response string to a Handler. Its
 * handleMessage parses the string with Gson into a MapModel and updates main_table for the row
 * keyed by MyApplication.main_id. GetMap returns before the request finishes, so the update
 * happens later, on the Handler's thread.
 */
package com.ty.kobelco2.utils.map;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.utils.MyApplication;

public class MapUtils {

    public static boolean GetMap(){
// handle就是当前的Handle对象
        Handler handle = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // A null response makes toString throw, and the catch below logs that and any
                    // parse error, so the row is left unchanged.
                    if(!TextUtils.isEmpty(msg.obj.toString())){


//url获取数据  取到json  json 解析为数据实体  javabean

                        Gson gson =new Gson();
                        MapModel mapModel = new MapModel();
                        mapModel= gson.fromJson(msg.obj.toString(),MapModel.class);
                        Log.e("handleMessage", "handleMessage:getLat "+mapModel.getRgc().getResult().getLocation().getLat());

                        ContentValues values = new ContentValues();
                        values.put("lat", Double.valueOf(mapModel.getRgc().getResult().getLocation().getLat()));
                        values.put("lon", Double.valueOf(mapModel.getRgc().getResult().getLocation().getLng()));
                        // The target row comes from MyApplication.main_id at the moment the
                        // response is handled, so it must be set before the request completes.
                        MyApplication.db.update("main_table", values, "id", MyApplication.main_id+"");



                    }
                } catch (Throwable e) {
                    Log.e("MapUtils", "handleMessage: 获取地理信息失败");
                }

            }
        };


        new Thread() {
            @Override
            public void run() {


                try {
                    HttpTool tool = new HttpTool();

                    // The request runs on this worker thread because Android does not allow
                    // network calls on the main thread.
                    String result = tool.httpGetData("http://map.baidu.com/?qt=ipLocation");

// 把result传递到handlerMsg中，我们需要用到Handle和Message。
                    Message message = handle.obtainMessage();
                    message.obj = result;
                    Log.e("地图==..result.=", ""+result);
                    handle.sendMessage(message);
                } catch (Exception e) {
                    // On a network error no message is sent, so the row is never updated.
                    e.printStackTrace();
                }
            };
        }.start();
        // Always returns false, whatever the outcome of the request.
        return false;

    }
}
