/*
 * Shows a stock notice passed in the launching Intent as read-only fields, lets the user pick a
 * planned assessment time and an assessment servicer, and posts a dispatch request to the server.
 * onCreate binds the views, fills the device-status labels and the progress dialog, and then
 * copies the notice into the views. Every later step reads and writes the same mdata object, which
 * carries the chosen plan_time and servicer_id into the request. The POST runs on a background
 * thread, and its raw result returns through the Handler, which reads the status code and then
 * either finishes with a broadcast or shows a message.
 */
package com.ty.kobelco2.plan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.login.model.GetPwdModel;
import com.ty.kobelco2.plan.model.NewStockNoticeListModel;
import com.ty.kobelco2.service.TemporaryBaseService;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.DateUtil;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;
import com.ty.kobelco2.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StorageActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvModel;
    private TextView tvModelType;
    private TextView tvDevNumber;
    private TextView tvMakeTime;
    private TextView tvSaleTime;
    private TextView tvSalePrice;
    private TextView tvAgent;
    private TextView tvWorkTime;
    private TextView tvStockName;
    private TextView tvStockAddress;
    private TextView tvDevStatus;
    private TextView tvAssessTime;
    private TextView tvServicer;
    private TextView tvOk;
    private ImageView ivBack;
    private LinearLayout llAssessTime;
    private LinearLayout llStorageServicer;
    private TextView tvSalePrice1;
    private TextView tvUnsold;
    private ProgressDialog dialog;
    /**
     * Shared state for the whole screen: setData fills it from the Intent, the picker and servicer
     * result update it, and dispatching serialises it.
     */
    NewStockNoticeListModel.Notice mdata = null;
    /**
     * Labels are looked up by position, so their order must match the server's dev_status codes.
     */
    List<String> list_device_status_data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setData, which writes into the views. initData must also run
        // first, because setData indexes list_device_status_data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        initView();
        initData();
        setData();
    }

    private void setData() {
        // If the extra is absent this is null, and the next line throws a NullPointerException.
        mdata = getIntent().getParcelableExtra("mdata");
        tvModel.setText(mdata.getModel());
        tvModelType.setText(mdata.getModel_type());
        tvDevNumber.setText(mdata.getDev_number());
        tvMakeTime.setText(mdata.getMake_date());
        tvSaleTime.setText(mdata.getSale_date());
        String price = mdata.getPrice();
        // A null or empty price clears both price views. A non-numeric string makes
        // Double.parseDouble throw NumberFormatException, which nothing here catches.
        if (price != null && !price.equals("")) {
            double price1 = Double.parseDouble(price);
            // tvSalePrice1 shows the raw string, and tvSalePrice shows the parsed value converted
            // by Utils.changeToBig.
            tvSalePrice1.setText(mdata.getPrice());
            tvSalePrice.setText(Utils.changeToBig(price1));
        } else {
            tvSalePrice1.setText("");
            tvSalePrice.setText("");
        }
        tvAgent.setText(mdata.getAgent());
        // Appending "" turns the value into a String, so it is shown as text whatever its numeric
        // type.
        tvWorkTime.setText(mdata.getSmr() + "");
        tvStockName.setText(mdata.getStock_name());
        tvStockAddress.setText(mdata.getStock_address());
        // dev_status is 1-based, as in BaseInfoFragment: 1 reads the first label and 5 the last.
        tvDevStatus.setText(list_device_status_data.get(mdata.getDev_status() - 1));
        // Only 1 shows yes. Any other value, including 0, shows no.
        if (mdata.getUnsold() == 1) {
            tvUnsold.setText("是");
        } else {
            tvUnsold.setText("否");
        }
        // The current moment is both shown and stored as the default plan time. Calendar.MONTH
        // counts from 0, so a reading of 2 becomes 3, meaning March.
        Calendar cal = Calendar.getInstance();    //获取日历
        int year = cal.get(Calendar.YEAR);    //获取年
        int month = cal.get(Calendar.MONTH) + 1;   //获取月
        int day = cal.get(Calendar.DATE);    //获取日
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        tvAssessTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + DateUtil.fomat(minute));
        mdata.setPlan_time(year + "-" + month + "-" + day + " " + hour + ":" + DateUtil.fomat(minute));
    }

    private void initData() {
        // Clearing first keeps the list at exactly five entries if initData runs again.
        list_device_status_data.clear();
        list_device_status_data.add("以旧换新");
        list_device_status_data.add("债权车");
        list_device_status_data.add("问题车辆回收");
        list_device_status_data.add("自购车辆");
        list_device_status_data.add("其他");
        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍等片刻...");
        dialog.setMessage("正在连接服务器...");
        dialog.setIndeterminate(true);
        // Being cancelable lets the back key hide the dialog while the request thread keeps
        // running.
        dialog.setCancelable(true);
    }

    private void initView() {
        tvModel = (TextView) findViewById(R.id.tv_model);
        tvModelType = (TextView) findViewById(R.id.tv_model_type);
        tvDevNumber = (TextView) findViewById(R.id.tv_dev_number);
        tvMakeTime = (TextView) findViewById(R.id.tv_make_time);
        tvSaleTime = (TextView) findViewById(R.id.tv_sale_time);
        tvSalePrice1 = (TextView) findViewById(R.id.tv_sale_price1);
        tvSalePrice = (TextView) findViewById(R.id.tv_sale_price);
        tvAgent = (TextView) findViewById(R.id.tv_agent);
        tvWorkTime = (TextView) findViewById(R.id.tv_work_time);
        tvStockName = (TextView) findViewById(R.id.tv_stock_name);
        tvStockAddress = (TextView) findViewById(R.id.tv_stock_address);
        tvDevStatus = (TextView) findViewById(R.id.tv_dev_status);
        tvAssessTime = (TextView) findViewById(R.id.tv_assess_time);
        tvServicer = (TextView) findViewById(R.id.tv_servicer);
        tvUnsold = (TextView) findViewById(R.id.tv_unsold);
        llAssessTime = (LinearLayout) findViewById(R.id.ll_assess_time);
        llStorageServicer = (LinearLayout) findViewById(R.id.ll_storage_servicer);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        // Listeners are attached only after every clickable view has been found.
        initClick();
    }

    private void initClick() {
        llAssessTime.setOnClickListener(this);
        llStorageServicer.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_assess_time:
                popupDateDialog();
                break;
            case R.id.ll_storage_servicer:
                Intent intent = new Intent(StorageActivity.this, SelectServicerIdActivity.class);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_ok:
                upData();
                break;
        }
    }

    private void upData() {
        // Checks run in order, and the first missing value shows its toast and stops the submit.
        if (TextUtils.isEmpty(mdata.getPlan_time())) {
            showToast("请选择计划评估时间！");
        } else if (TextUtils.isEmpty(mdata.getServicer_id())) {
            showToast("请选择评估人员！");
        } else {
            dispatching();
        }
    }

    private void dispatching() {
        dialog.show();
        // Network I/O runs off the main thread, and the result is handed back through handle.
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject json = new JsonObject();
                    JsonObject params = new JsonObject();
                    params.addProperty("userid", MyApplication.loginMessage.getUserid());
                    params.addProperty("token", MyApplication.loginMessage.getToken());
                    params.addProperty("notice_id", mdata.getNotice_id());
                    params.addProperty("model_id", mdata.getModel_id()); /*机型*/
                    params.addProperty("model", mdata.getModel()); /*机型*/
                    params.addProperty("model_type", mdata.getModel_type()); /*型号*/
                    params.addProperty("dev_number", mdata.getDev_number());/*出厂编号*/
                    params.addProperty("make_date", mdata.getMake_date()); /*生产日期*/
                    params.addProperty("sale_date", mdata.getSale_date()); /*出售日期*/
                    params.addProperty("price", mdata.getPrice()); /*预估售价*/
                    params.addProperty("agent", mdata.getAgent()); /*代理商*/
                    params.addProperty("smr", mdata.getSmr()); /*实数*/
                    params.addProperty("stock_name", mdata.getStock_name()); /*暂存仓库名称*/
                    params.addProperty("stock_address", mdata.getStock_address());  /*暂存仓库位置*/
                    params.addProperty("dev_status", mdata.getDev_status()); /*车辆状况*/
                    params.addProperty("plan_time", mdata.getPlan_time()); /*计划时间*/
                    params.addProperty("servicer_id", mdata.getServicer_id()); /*服务人员ID*/
                    params.addProperty("unsold", mdata.getUnsold()); //是否是滞销车    0: 否   1: 是
                    // The params object is stored as a single string value, so the body looks like
                    // {"root":"{\"userid\":...}"} rather than nested JSON.
                    json.addProperty("root", params.toString());
                    String result = new HttpTool().httpPost(MyApplication.urlData.Dispatching, json.toString());
                    // The message goes to handle, so handleMessage runs on the thread that created
                    // the Handler.
                    Message msg = handle.obtainMessage();
                    msg.obj = result;
                    Log.e("派工==..result.=", "" + result);
                    handle.sendMessage(msg);
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }

        }.start();
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper. Field
     * initialisation happens while the activity is created on the main thread, so handleMessage
     * may touch views.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // A null result makes msg.obj.toString() throw, and the catch below shows the
                // failure toast. An empty string shows nothing at all.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    Gson gson = new Gson();
                    GetPwdModel model = gson.fromJson(msg.obj.toString(),
                            GetPwdModel.class);
                    // Status 2 means success. Status 4 is handed to Overdue.showStopDailog, and
                    // any other code shows the failure toast. Unparseable JSON or a missing root
                    // object ends in the catch.
                    int code = model.getRoot().getStatus_code();
                    switch (code) {
                        case 4:
                            Overdue.showStopDailog(StorageActivity.this);
                            break;
                        case 2:
                            showToast("已成功派工！");
                            // finish only schedules the activity to close, so the broadcast below
                            // is still sent.
                            finish();
                            // After a successful dispatch, this broadcast with params ALL goes out
                            // on the "com.ty.kobelco2.service.temporary" action to any receiver
                            // registered for it.
                            Intent intent = new Intent("com.ty.kobelco2.service.temporary");
                            intent.putExtra("params", TemporaryBaseService.ALL);
                            sendBroadcast(intent);
                            break;
                        default:
                            Toast.makeText(StorageActivity.this, "派工失败！请重试",
                                    Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(StorageActivity.this, "派工失败！请重试",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent for request 0 updates both the name
        // and the id. A missing serverId extra leaves servicer_id null, and upData then blocks the
        // submit.
        if (data != null && requestCode == 0) {
            tvServicer.setText(data.getStringExtra("serverName"));
            mdata.setServicer_id(data.getStringExtra("serverId"));
        }
    }


    /**
     * 时间选择对话框
     */

    private void popupDateDialog() {
        TimePicker timePicker;
        DatePicker datePicker;
        // The view is inflated fresh on each open, so the pickers start at the current time rather
        // than at a previously chosen one.
        View dialogView = View.inflate(StorageActivity.this, R.layout.item_date, null);
        datePicker = (DatePicker) dialogView.findViewById(R.id.new_act_date_picker);
        timePicker = (TimePicker) dialogView.findViewById(R.id.new_act_time_picker);//时间的选择
        Calendar cal = Calendar.getInstance();
        /*设置初始时间*/
        datePicker.init(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE),
                null);
        int hour = cal.get(Calendar.HOUR_OF_DAY);//小时
        int minute = cal.get(Calendar.MINUTE);//分钟
        timePicker.setIs24HourView(true);//设置24小时时间格式
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        AlertDialog.Builder builder = new AlertDialog.Builder(StorageActivity.this);
        builder.setView(dialogView);
        builder.setTitle("时间");
        // The time is only stored on OK. Dismissing the dialog any other way keeps the previous
        // plan_time.
        builder.setPositiveButton(android.R.string.ok, (arg0, arg1) -> {
                    int year = datePicker.getYear();
                    // DatePicker months are zero-based
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();
                    int c_hour = timePicker.getCurrentHour();
                    int c_minute = timePicker.getCurrentMinute();
                    // For example, picker month 2 and day 5 at 14:30 become "yyyy-3-5 " followed
                    // by the formatted hour and minute. This string overwrites the default that
                    // setData stored.
                    String time = year + "-" + month + "-" + day + " " + DateUtil.fomat(c_hour) + ":" + DateUtil.fomat(c_minute);
                    mdata.setPlan_time(time);
                    tvAssessTime.setText(time);
                }
        );
        builder.show();
    }
}
