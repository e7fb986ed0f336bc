/*
 * Fetches page 1 of three lists from the server: assessment reports, the user's plans and
 * new-stock notices. It stores them in MyApplication.temporaryData. Each fetch method stamps a
 * request time in pageAndTimeC, runs the HTTP call on a new thread, and posts the raw reply to
 * handlerLocation. The handler runs on the main thread. It parses the reply with Gson, replaces
 * the matching shared list, and broadcasts an action so listeners can refresh. Fetches are started
 * by TemporaryBaseService's receiver.
 */
package com.ty.kobelco2.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.assessment.model.GetReportListModel;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.plan.model.GetPlanListModel;
import com.ty.kobelco2.plan.model.NewStockNoticeListModel;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;

import java.util.Calendar;

public class TemporaryGetService extends TemporaryBaseService {

    private String TAG = "TemporaryGetService";

    /**
     * Returning null means the service cannot be bound; it runs only when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Built without an explicit Looper, so it uses the Looper of the thread that creates the
     * service, which is the main thread. All writes to the shared lists, and all broadcasts,
     * happen there rather than on the worker threads.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);

            // The what codes are set by the fetch methods below: 1 for plans, 2 for storage
            // notices, 3 for reports. They differ from the constants in TemporaryBaseService; for
            // example, REPORT is 1, but a report reply arrives as 3.
            switch (msg.what) {
                case 1://我的计划
                    try {
                        // A null result makes toString() throw, and the catch only logs, so
                        // neither the list nor the listeners are touched. An empty string is
                        // skipped without a broadcast.
                        if (!TextUtils.isEmpty(msg.obj.toString())) {
                            GetPlanListModel getPlanListModel = gson.fromJson(msg.obj.toString(), GetPlanListModel.class);
                            GetPlanListModel.Root root = getPlanListModel.getRoot();
                            int status_code = root.getStatus_code();
                            // The list is cleared before the status is checked. Any status other
                            // than 2, such as 4, therefore leaves it empty, and listeners are
                            // still notified.
                            MyApplication.temporaryData.myPlanListData.clear();
                            switch (status_code) {
                                case 2://数据更新成功

                                    // A null plan_list throws here after the clear. That leaves
                                    // the list empty and sends no broadcast.
                                    if (root.getPlan_list().size() > 0) {
                                        for (int i = 0; i < root.getPlan_list().size(); i++) {
                                            MyApplication.temporaryData.myPlanListData.add(root.getPlan_list().get(i));
                                        }
                                    }
                                    // Requests always ask for page 1, so after a successful reply
                                    // the stored plan page becomes 2.
                                    MyApplication.temporaryData.pageAndTimeC.setMyPlanPage(2);
                                    break;
                                case 4://账号已停用
                                    Overdue.showStopDailog(TemporaryGetService.this);
                                    break;
                                default:
                                    break;
                            }
                            // Sent once the reply has parsed, whatever the status was.
                            Intent intent = new Intent("com.ty.kobelco2.plan.myPlanFragment");
                            sendBroadcast(intent);//发送数据已更新的通知
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "接口返回值出错");
                    }
                    break;

                case 2://入库通知列表
                    try {
                        if (!TextUtils.isEmpty(msg.obj.toString())) {
                            NewStockNoticeListModel newStockNoticeListModel = gson.fromJson(msg.obj.toString(), NewStockNoticeListModel.class);
                            NewStockNoticeListModel.Root root = newStockNoticeListModel.getRoot();
                            int status_code = root.getStatus_code();
                            // Same flow as the plan branch: clear first, fill only on status 2,
                            // then broadcast to the storage listeners.
                            MyApplication.temporaryData.storageListData.clear();
                            switch (status_code) {
                                case 2://数据更新成功

                                    if (root.getNotice_list().size() > 0) {
                                        for (int i = 0; i < root.getNotice_list().size(); i++) {
                                            MyApplication.temporaryData.storageListData.add(root.getNotice_list().get(i));
                                        }
                                    }
                                    MyApplication.temporaryData.pageAndTimeC.setStoragePage(2);
                                    break;
                                case 4://账号已停用
                                    Overdue.showStopDailog(TemporaryGetService.this);
                                    break;
                                default:
                                    break;
                            }

                            Intent intent = new Intent("com.ty.kobelco2.plan.storageFragment");
                            sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "接口返回值出错");
                    }
                    break;

                case 3://获取评估报告
                    try {
                        if (!TextUtils.isEmpty(msg.obj.toString())) {
                            GetReportListModel getReportListModel = gson.fromJson(msg.obj.toString(), GetReportListModel.class);
                            GetReportListModel.Root root = getReportListModel.getRoot();
                            int status_code = root.getStatus_code();
                            // Same flow again for reports, ending with a broadcast to the report
                            // listeners.
                            MyApplication.temporaryData.reportListData.clear();
                            switch (status_code) {
                                case 2://数据更新成功
                                    if (root.getReport_list().size() > 0) {
                                        for (int i = 0; i < root.getReport_list().size(); i++) {
                                            MyApplication.temporaryData.reportListData.add(root.getReport_list().get(i));
                                        }
                                    }
                                    MyApplication.temporaryData.pageAndTimeC.setReportPage(2);
                                    break;
                                case 4://账号已停用
                                    Overdue.showStopDailog(TemporaryGetService.this);
                                    break;
                                default:
                                    break;
                            }

                            Intent intent = new Intent("com.ty.kobelco2.assessment.reportFragment");
                            sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "接口返回值出错");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the current time as the report timestamp on the calling thread, before the worker
     * starts. The worker reads it back, so the request carries this value unless another getReport
     * call overwrites it first.
     */
    protected void getReport() {
        MyApplication.temporaryData.pageAndTimeC.setReportTimeC(getTime());
        new Thread() {
            @Override
            public void run() {
                try {
                    // The inner object is serialized and stored as a string under root. The body
                    // therefore looks like {"root":"{\"userid\":...}"} rather than a nested
                    // object.
                    JsonObject root = new JsonObject();

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("userid", MyApplication.loginMessage.getUserid());
                    jsonObject.addProperty("token", MyApplication.loginMessage.getToken());
                    // Only the report request sends these three filter fields; the plan and
                    // storage requests omit them.
                    jsonObject.addProperty("find_mode", 0);
                    jsonObject.addProperty("keyword", "");
                    jsonObject.addProperty("status", 1);
                    jsonObject.addProperty("timestamp",MyApplication.temporaryData.pageAndTimeC.getReportTimeC());
                    jsonObject.addProperty("page_size", 20);
                    jsonObject.addProperty("page", 1);

                    root.addProperty("root", jsonObject.toString());
                    // 发送请求
                    HttpTool mTool = new HttpTool();
                    // This network call blocks, so it runs on the worker thread. Any exception
                    // here skips the message, so the handler never runs and no broadcast goes out.
                    String result = mTool.httpGet(MyApplication.urlData.getReportList, root.toString());

                    Message message = handlerLocation.obtainMessage();
                    message.obj = result;
                    // 3 selects the report branch in handlerLocation.
                    message.what = 3;
                    Log.e("获取评估报告==..result.=", result + "");
                    handlerLocation.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same pattern as getReport, but with the plan URL and plan timestamp. The reply is posted
     * with what 1.
     */
    protected void getMyPlan() {
        MyApplication.temporaryData.pageAndTimeC.setMyPlanTimeC(getTime());
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject root = new JsonObject();

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("userid", MyApplication.loginMessage.getUserid());
                    jsonObject.addProperty("token", MyApplication.loginMessage.getToken());
                    jsonObject.addProperty("timestamp",MyApplication.temporaryData.pageAndTimeC.getMyPlanTimeC());
                    jsonObject.addProperty("page_size", 20);
                    jsonObject.addProperty("page", 1);

                    root.addProperty("root", jsonObject.toString());
                    // 发送请求
                    HttpTool mTool = new HttpTool();
                    String result = mTool.httpGet(MyApplication.urlData.getPlanList, root.toString());

                    Message message = handlerLocation.obtainMessage();
                    message.obj = result;
                    message.what = 1;
                    Log.e("获取评估计划==..result.=", result + "");
                    handlerLocation.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same pattern again, with the new-stock notice URL and storage timestamp. The reply is posted
     * with what 2.
     */
    protected void getStorage() {
        MyApplication.temporaryData.pageAndTimeC.setStorageTimeC(getTime());
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject root = new JsonObject();

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("userid", MyApplication.loginMessage.getUserid());
                    jsonObject.addProperty("token", MyApplication.loginMessage.getToken());
                    jsonObject.addProperty("timestamp",MyApplication.temporaryData.pageAndTimeC.getStorageTimeC());
                    jsonObject.addProperty("page_size", 20);
                    jsonObject.addProperty("page", 1);

                    root.addProperty("root", jsonObject.toString());
                    // 发送请求
                    HttpTool mTool = new HttpTool();
                    String result = mTool.httpGet(MyApplication.urlData.newStockNoticeList, root.toString());

                    Message message = handlerLocation.obtainMessage();
                    message.obj = result;
                    message.what = 2;
                    Log.e("服务中心长收到入库通知列表==..result.=", result + "");
                    handlerLocation.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns the current time as epoch milliseconds in decimal; for example, 1234 ms gives
     * "1234". Each fetch stores this value as its request timestamp.
     */
    public String getTime() {
        Calendar pCalendar = Calendar.getInstance();
        String time = String.valueOf(pCalendar.getTimeInMillis());
        return time;
    }
}
