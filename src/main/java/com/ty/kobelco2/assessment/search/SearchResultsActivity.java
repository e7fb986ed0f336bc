/*
 * Shows the reports that match a keyword passed in by the launching screen. onCreate builds a
 * progress dialog and the views, then starts a background thread that sends the search request and
 * hands the raw response to handlerLocation. The handler parses the response with Gson on the main
 * thread. Status 2 fills the list, status 4 goes to Overdue, and any other result shows a toast
 * and closes the screen. Tapping a row opens the report page in WebViewActivity.
 */
package com.ty.kobelco2.assessment.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.adapter.ReportAdapter;
import com.ty.kobelco2.assessment.model.GetReportListModel;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.main.activity.WebViewActivity;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:报告搜索结果
 */
public class SearchResultsActivity extends BaseActivity {

    private Intent intent;
    private ImageView ivBack;
    private ProgressDialog md;
    private ListView lvResults;
    private String keyword;
    /**
     * Rows are only appended, by the handler, and the adapter is built on this same list, so a
     * tapped list position indexes the matching report here.
     */
    private List<GetReportListModel.Report> listData = new ArrayList<>();
    private ReportAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        intent = new Intent();
        // initDialog must run before initData, which shows md at once. initView must run before
        // initData so that lvResults exists when the response arrives.
        initDialog();
        initView();
        initData();
    }

    private void initDialog() {
        md = new ProgressDialog(this);
        md.setTitle("请稍等片刻...");
        md.setMessage("正在加载...");
        md.setIndeterminate(true);
        // The user can dismiss the dialog with back, but the request thread keeps running and the
        // response is still handled.
        md.setCancelable(true);
    }

    private void initData() {
        md.show();
        keyword = getIntent().getStringExtra("keyword");
        //获取列表
        new Thread() {
            public void run() {
                try {
                    //获取报告列表
                    JsonObject jsonObject = new JsonObject();
                    JsonObject jsonObjRoot = new JsonObject();
                    jsonObjRoot.addProperty("userid", MyApplication.loginMessage.getUserid());
                    jsonObjRoot.addProperty("token", MyApplication.loginMessage.getToken());
                    jsonObjRoot.addProperty("find_mode", 1);//查询方式
                    jsonObjRoot.addProperty("keyword", keyword);
                    jsonObjRoot.addProperty("status", 1);//列表类型
                    jsonObjRoot.addProperty("timestamp", getTime());
                    // A page size of 10000 with page 1 asks for every match in a single response,
                    // so the screen does no paging.
                    jsonObjRoot.addProperty("page_size", 10000);
                    jsonObjRoot.addProperty("page", 1);
                    jsonObject.addProperty("root", jsonObjRoot.toString());
                    Log.e("搜索评估报告==...=", jsonObject.toString());
                    HttpTool httptool = new HttpTool();
                    String result = httptool.httpGet(MyApplication.urlData.getReportList, jsonObject.toString());
                    Message msg2 = handlerLocation.obtainMessage();
                    msg2.obj = result;
                    msg2.what = 1;
                    Log.e("搜索评估报告==..result.=", result + "");
                    // The message is sent only when httpGet returns without throwing. After an
                    // exception the dialog closes but the list stays empty and the screen stays
                    // open.
                    handlerLocation.sendMessage(msg2);//Handler处理信息
                } catch (Exception e) {
                    e.printStackTrace();
                    if (md != null) {
                        md.dismiss();
                    }
                } finally {
                    // The finally block dismisses the dialog on both paths, whether the request
                    // succeeded or threw.
                    if (md != null) {
                        md.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * This field is created while the activity is constructed on the main thread, so handleMessage
     * runs there and can touch the views. msg.what is not checked.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);

            try {
                // A null response makes msg.obj null. The resulting exception is caught below,
                // which only shows the toast and leaves the screen open. An empty string is
                // ignored without any feedback.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    GetReportListModel base = gson.fromJson(msg.obj.toString(), GetReportListModel.class);
                    GetReportListModel.Root root = base.getRoot();
                    int statusCode = root.getStatus_code();
                    switch (statusCode) {
                        case 2:
                            // Status 2 appends every returned report to listData. A fresh adapter
                            // is then set, and that adapter also receives a null report_list,
                            // which is caught below.
                            if (root.getReport_list().size() > 0) {
                                for (int i = 0; i < root.getReport_list().size(); i++) {
                                    listData.add(root.getReport_list().get(i));
                                }
                            }
                            if (listData.size() > 0) {
                                mAdapter = new ReportAdapter(SearchResultsActivity.this, listData);
                                lvResults.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                showToast("未搜索到对应报告！");
                                finish();
                            }
                            break;
                        case 4:
                            // Status 4 skips the list and the toast; the screen stays open behind
                            // the dialog from Overdue.
                            Overdue.showStopDailog(SearchResultsActivity.this);
                            break;
                        // Every other status code, 0 included, is treated as no result.
                        default:
                            showToast("未搜索到对应报告！");
                            finish();
                            break;
                    }
                }
            } catch (Exception e) {
                // Parse errors show the same toast as no result but, unlike the switch branches,
                // do not close the screen.
                showToast("未搜索到对应报告！");
                Log.e("SearchResultsActivity", "接口返回值出错");
            }
        }
    };

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击查看列表
        lvResults = (ListView) findViewById(R.id.lv_results);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchResultsActivity.this, WebViewActivity.class);
                // The URL is built from the login host, the current user id and the tapped row's
                // report_id, and is then loaded in WebViewActivity.
                intent.putExtra("url", MyApplication.loginMessage.getHost() + "/appv2/report.action?userid=" + MyApplication.loginMessage.getUserid() + "&reportid=" + listData.get(position).getReport_id());
                intent.putExtra("isTitle", "1");
                startActivity(intent);
            }
        });
    }

    /**
     * 头文件  时间戳
     */
    public String getTime() {
        // Returns the current time in milliseconds since the Unix epoch as a decimal string;
        // initData sends it as the request's timestamp.
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        return String.valueOf(time);
    }
}
