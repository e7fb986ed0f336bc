/*
 * Shows the assessment reports as a paged list inside a scroll view, with pull-down refresh and
 * pull-up load more. A refresh sets the shared page counter in MyApplication.temporaryData to 1
 * with a new timestamp, and initData sends the request on a background thread. handlerLocation
 * then parses the JSON on the looper thread, fills listData, advances the page and points
 * temporaryData.reportListData at listData. onResume and a matching broadcast both redraw from
 * that cached list, and an item tap opens the report in a web view using the cached row at the
 * tapped position.
 */
package com.ty.kobelco2.assessment.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.adapter.ReportAdapter;
import com.ty.kobelco2.assessment.model.GetReportListModel;
import com.ty.kobelco2.assessment.search.ReportSearchActivity;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.main.activity.WebViewActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.utils.view.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 评估报告
 */
public class ReportFragment extends Fragment implements View.OnClickListener,
        MySwipeRefreshLayout.OnRefreshListener,
        MySwipeRefreshLayout.OnLoadListener {
    private View view;
    /**
     * Screen size in pixels, read in onCreate and used by initView to size the empty panel, so
     * onCreate has to run before onCreateView.
     */
    int width, height;//宽高
    private ImageButton ibIsnull;
    private LinearLayout llIsnull;
    private LinearLayout llSearch;

    private ListView lvReport;

    private MySwipeRefreshLayout msrlReport;
    private ReportAdapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * Rows the adapter shows; this same instance is stored as temporaryData.reportListData, so
     * clearing or appending here also changes the cache that item clicks read.
     */
    private List<GetReportListModel.Report> listData = new ArrayList<>();//报告列表
    //广播
    private BaseServiceReceiver receiver = new BaseServiceReceiver();
    private ScrollView svReport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取手机屏幕的宽高
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();
        width = wm.getDefaultDisplay().getWidth();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initView and mRegisterReceiver, since both use it or the
        // views found in it.
        view = inflater.inflate(R.layout.fragment_report, null);
        initView();
        mRegisterReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws from the cached rows instead of calling the server, so pages loaded
        // before leaving for search or a report stay on screen.
        addTemporaryData();
    }

    /**
     * 初始化dialog
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("请稍等片刻...");
        progressDialog.setMessage("正在加载...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ibIsnull = (ImageButton) view.findViewById(R.id.ib_isnull);
        llIsnull = (LinearLayout) view.findViewById(R.id.ll_isnull);

        msrlReport = (MySwipeRefreshLayout) view.findViewById(R.id.msrl_report);
        lvReport = (ListView) view.findViewById(R.id.lv_report);
        llSearch = (LinearLayout) view.findViewById(R.id.ll_search);

        //设置暂无数据的高度
        llIsnull.setLayoutParams(new LinearLayout.LayoutParams(width, height - 500));

        svReport = (ScrollView) view.findViewById(R.id.sv_report);
        initClick();

        initMSRL();
    }

    /**
     * 初始化msrl
     */
    private void initMSRL() {
        msrlReport.setOnRefreshListener(this);
        msrlReport.setOnLoadListener(this);
        msrlReport.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // BOTH enables the pull-down gesture, routed to onRefresh, and the pull-up gesture, routed
        // to onLoad.
        msrlReport.setMode(MySwipeRefreshLayout.Mode.BOTH);
        msrlReport.setLoadNoFull(true);
    }


    @Override
    public void onRefresh() {//下拉刷新
        // Page 1 plus a fresh timestamp restarts paging; that timestamp is then sent with each
        // load-more request until the next refresh.
        if (listData != null)
            listData.clear();
        MyApplication.temporaryData.pageAndTimeC.setReportPage(1);
        MyApplication.temporaryData.pageAndTimeC.setReportTimeC(getTime());
        initData();
    }

    @Override
    public void onLoad() {//加载更多
        // Reuses the stored page and timestamp; the handler already advanced the page after the
        // last load that left rows, so this asks for the next page.
        initData();
    }

    /**
     * 初始化事件
     */
    private void initClick() {
        //按钮点击事件
        ibIsnull.setOnClickListener(this);
        //报告列表点击事件
        lvReport.setOnItemClickListener(onItemClickListener);
        llSearch.setOnClickListener(this);
    }

    /**
     * 获取评估报告列表数据
     */
    private void initData() {


        // Network work runs off the main thread and hands the response back through
        // handlerLocation with what = 1; if the request throws, no message is sent.
        new Thread() {
            public void run() {
                try {
                    JsonObject obj = new JsonObject();
                    JsonObject objData = new JsonObject();
                    objData.addProperty("userid", MyApplication.loginMessage.getUserid());
                    objData.addProperty("token", MyApplication.loginMessage.getToken());
                    // Fixed query: find_mode 0, empty keyword, status 1 and 20 rows per page; only
                    // timestamp and page vary between calls.
                    objData.addProperty("find_mode", 0);
                    objData.addProperty("keyword", "");
                    objData.addProperty("status", 1);
                    objData.addProperty("timestamp", MyApplication.temporaryData.pageAndTimeC.getReportTimeC());
                    objData.addProperty("page_size", 20);
                    objData.addProperty("page", MyApplication.temporaryData.pageAndTimeC.getReportPage());
                    // The inner object goes in as a string, so "root" carries escaped JSON text
                    // rather than a nested object.
                    obj.addProperty("root", objData.toString());

                    HttpTool httpTool = new HttpTool();
                    String result = httpTool.httpGet(MyApplication.urlData.getReportList, obj.toString());


                    Message message = handlerLocation.obtainMessage();
                    message.obj = result;
                    //消息(标志)
                    message.what = 1;
                    Log.e("获取评估报告==..result.=", result + "");
                    handlerLocation.sendMessage(message);


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed only if one was built; progressDialog stays null
                    // until initDialog runs.
                    if (progressDialog == null) return;
                    progressDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * A Handler built with no arguments binds to the looper of the creating thread, so
     * handleMessage runs there and can update views.
     */
    Handler handlerLocation = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);
            try {
                // A null result makes toString throw; the catch below still stops both indicators.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    GetReportListModel model = gson.fromJson(msg.obj.toString(), GetReportListModel.class);
                    //判断这条消息的类型
                    GetReportListModel.Root root = model.getRoot();
                    // Code 1 shows the empty panel only when page 1 is being loaded, code 2
                    // carries rows and code 4 shows the stop dialog; any other code just stops the
                    // indicators.
                    switch (root.getStatus_code()) {
                        case 1:
                            if (MyApplication.temporaryData.pageAndTimeC.getReportPage() == 1) {
                                lvReport.setVisibility(View.GONE);
                                llIsnull.setVisibility(View.VISIBLE);
                                MyApplication.temporaryData.reportListData = listData;
                            }
                            break;

                        case 2:
                            lvReport.setVisibility(View.VISIBLE);
                            // Saves the first visible row before the adapter is replaced, because
                            // setAdapter moves the list back to the top.
                            int firstPosition = 0;
                            if (lvReport.getFirstVisiblePosition() > 0) {
                                firstPosition = lvReport.getFirstVisiblePosition();
                            }
                            if (MyApplication.temporaryData.pageAndTimeC.getReportPage() == 1) {
                                // Page 1 replaces the rows, while later pages append to those
                                // already held.
                                listData.clear();
                                MyApplication.temporaryData.reportListData = listData;
                            }
                            if (root.getReport_list().size() > 0) {
                                for (int i = 0; i < root.getReport_list().size(); i++) {
                                    listData.add(root.getReport_list().get(i));
                                    MyApplication.temporaryData.reportListData = listData;
                                }
                            }
                            if (listData.size() > 0) {//更新adapter
                                // Builds a new adapter over the whole list each time instead of
                                // updating the existing one.
                                mAdapter = new ReportAdapter(getActivity(), listData);
                                lvReport.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                if (MyApplication.temporaryData.pageAndTimeC.getReportPage() == 1) {
                                    //设置listView显示到第一个
                                    svReport.scrollTo(0, 0);
                                    // The list sits inside a ScrollView, so its height is set to
                                    // fit every child and the outer view does the scrolling.
                                    Utils.setListViewHeightBasedOnChildren(lvReport);
                                } else {
                                    // Restores roughly the old place: first visible row 12 becomes
                                    // selection 13.
                                    lvReport.setSelection(firstPosition + 1);  ///移动到刚才到位置
                                    Utils.setListViewHeightBasedOnChildren(lvReport);
                                }
                                // The page goes up only while listData holds rows; after a first
                                // page of 20 rows the page becomes 2, and the next onLoad asks for
                                // page 2.
                                MyApplication.temporaryData.pageAndTimeC.setReportPage(MyApplication.temporaryData.pageAndTimeC.getReportPage() + 1);
                                llIsnull.setVisibility(View.GONE);
                            } else {
                                llIsnull.setVisibility(View.VISIBLE);
                            }
                            break;

                        case 4://过期
                            Overdue.showStopDailog(getActivity());
                            break;
                    }
                }
                // Both indicators are reset after every parsed message, whichever branch ran.
                msrlReport.setRefreshing(false);
                msrlReport.setLoading(false);

            } catch (Exception e) {
                msrlReport.setRefreshing(false);
                msrlReport.setLoading(false);
                Log.e("ReportFragment", "接口返回值出错");
            }


        }
    };

    @Override
    public void onClick(View v) {
        // A tap on ib_isnull has no action; only the search bar opens ReportSearchActivity.
        switch (v.getId()) {
            case R.id.ib_isnull:
                break;
            case R.id.ll_search://搜索
                Intent intent1 = new Intent(getActivity(), ReportSearchActivity.class);
                startActivity(intent1);
                break;
        }
    }

    //listView点击事件
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String userid = MyApplication.loginMessage.getUserid();
            // position indexes the cache, which matches the adapter because both hold the same
            // list instance after a load or addTemporaryData.
            String reportid = MyApplication.temporaryData.reportListData.get(position).getReport_id() + "";
            // The page address is the login host plus the report path, with user id and report id
            // as query parameters.
            String url = MyApplication.loginMessage.getHost() + "/appv2/report.action?userid=" + userid + "&reportid=" + reportid;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isTitle", "1");
            startActivity(intent);
        }
    };

    /**
     * 获取时间戳
     *
     * @return
     */
    public String getTime() {
        // Current time in milliseconds as a decimal string, used as the paging timestamp.
        Calendar calendar = Calendar.getInstance();
        long timeTemp = calendar.getTimeInMillis();
        String timestamp = String.valueOf(timeTemp);
        return timestamp;
    }

    /**
     * 注册广播
     */
    private void mRegisterReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            // A broadcast with this action makes the fragment redraw from the cached rows; a
            // registration failure is only logged.
            filter.addAction("com.ty.kobelco2.assessment.reportFragment");
            getActivity().registerReceiver(receiver, filter);
            Log.i("BaseService", "BaseService registerReceiver success.");
        } catch (Exception e) {
            Log.e("BaseService", "BaseService registerReceiver error.", e);
        }
    }

    /**
     * 接收广播，并刷新列表
     */
    private class BaseServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            addTemporaryData();
        }
    }

    public void addTemporaryData() {
        // A non-empty cache shows the list and hides the empty panel; an empty one does the
        // reverse.
        if (MyApplication.temporaryData.reportListData.size() > 0) {
            lvReport.setVisibility(View.VISIBLE);
            llIsnull.setVisibility(View.GONE);
            // listData takes the cached rows, so a load more appends to them.
            List<GetReportListModel.Report> cloneList = new ArrayList<>(MyApplication.temporaryData.reportListData);
            listData.clear();
            listData.addAll(cloneList);
            // The cache points back at listData so later appends keep both in step.
            MyApplication.temporaryData.reportListData = listData;
            //更新adapter
            mAdapter = new ReportAdapter(getActivity(), listData);
            lvReport.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            //设置listView显示到第一个
            svReport.scrollTo(0, 0);
            Utils.setListViewHeightBasedOnChildren(lvReport);

        } else {
            lvReport.setVisibility(View.GONE);
            llIsnull.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreateView from the same activity.
        super.onDestroy();
        //取消注册广播
        getActivity().unregisterReceiver(receiver);
    }
}
