/*
 * Shows a paged list of notices from the server and keeps it in step with the app-wide cache in
 * MyApplication.temporaryData.storageListData. Pull-to-refresh resets the page to 1 and stores a
 * new timestamp, and load-more asks for curPageIndex. Both run initData, which sends the request
 * on a worker thread and passes the reply to handlerLocation. The handler merges the rows by
 * device number, moves to the next page after a full page of 20 and rewrites the cache. onResume
 * and the broadcast receiver rebuild the list from that cache through addTemporaryData, which also
 * resets the next page number.
 */
package com.ty.kobelco2.plan.fragment;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.plan.activity.StorageActivity;
import com.ty.kobelco2.plan.adapter.StorageAdapter;
import com.ty.kobelco2.plan.model.NewStockNoticeListModel;
import com.ty.kobelco2.utils.DelDBdata;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.utils.view.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 入库通知-Fragment
 */

public class StorageFragment extends Fragment implements View.OnClickListener, MySwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    private ImageButton ibIsnull;
    private LinearLayout llIsnull;
    private MySwipeRefreshLayout msrlPlan;
    private ListView lvPlan;
    private List<NewStockNoticeListModel.Notice> listData = new ArrayList<>();//展示列表
    private StorageAdapter mAdapter;
    private ProgressDialog md;
    private ScrollView svPlan;
    View view;
    /**
     * Built with the fragment so that the same instance is registered in mRegisterReceiver and
     * unregistered in onDestroy.
     */
    private BaseServiceReceiver receiver = new BaseServiceReceiver();
    /**
     * The 1-based page sent as "page" in the next request. It is set to 1 on refresh, goes up by
     * one only after a full page of 20, and is recomputed from the row count in addTemporaryData.
     */
    private int curPageIndex;
    private TextView tv_isNull;
    int height;//手机屏幕高度值

    int width;//手机屏幕宽度值
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        height = windowManager.getDefaultDisplay().getHeight();
        width = windowManager.getDefaultDisplay().getWidth();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab1,null);
        initView();
        initClick();
        initMSRL();
        mRegisterReceiver();
        return view;
    }
    private void initDialog() {
        md = new ProgressDialog(getActivity());
        md.setTitle("请稍等片刻...");
        md.setMessage("正在加载...");
        md.setIndeterminate(true);// 设置水动条为不明确
        md.setCancelable(true);// 设置进度条是否可以按退回键取消
    }

    private void initView() {
        ibIsnull = (ImageButton)view.findViewById(R.id.ib_isnull);
        llIsnull = (LinearLayout)view.findViewById(R.id.ll_isnull);
        msrlPlan = (MySwipeRefreshLayout)view.findViewById(R.id.msrl_plan);
        lvPlan = (ListView)view.findViewById(R.id.lv_plan);
        // The empty-state area gets the full screen width and the screen height less 500 pixels,
        // so a 1920-pixel-high screen gives it 1420.
        llIsnull.setLayoutParams(new LinearLayout.LayoutParams(width, height - 500));
        svPlan = (ScrollView)view.findViewById(R.id.sv_plan);
        tv_isNull = (TextView)view.findViewById(R.id.tv_isNull);
        tv_isNull.setText("没有通知，下拉刷新");
        //初始
        mAdapter = new StorageAdapter(getActivity(),listData);
        lvPlan.setAdapter(mAdapter);
        curPageIndex = 1;
    }

    @Override
    public void onResume() {
        // Each time the fragment comes back, it shows the cached rows and does not request them
        // again.
        super.onResume();
        DelDBdata.nullStateData();
        addTemporaryData();
    }

    private void initMSRL() {
        msrlPlan.setOnRefreshListener(this);
        msrlPlan.setOnLoadListener(this);
        msrlPlan.setColor(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // BOTH lets this layout call onRefresh for a pull down and onLoad for a pull up, since
        // both listeners were set above.
        msrlPlan.setMode(MySwipeRefreshLayout.Mode.BOTH);
        msrlPlan.setLoadNoFull(true);
    }

    @Override
    public void onRefresh() {
        // The timestamp is stored with the shared page state and sent in every request, so
        // load-more pages reuse the timestamp from the last refresh.
        MyApplication.temporaryData.pageAndTimeC.setStoragePage(1);
        MyApplication.temporaryData.pageAndTimeC.setStorageTimeC(getTime());
        curPageIndex = 1;
        initData();
    }

    @Override
    public void onLoad() {
        // The page is not reset here. After a short last page the same page is requested again,
        // and the merge in the handler replaces rows with the same device number instead of adding
        // them twice.
        initData();
    }
    private void initClick() {
        ibIsnull.setOnClickListener(this);
        lvPlan.setOnItemClickListener(onItemClickListener);
    }

    private void initData() {
        // The network call runs off the UI thread, and its result reaches the views only through
        // handlerLocation.
        new Thread(){
            public void run() {
                try {
                    JsonObject object = new JsonObject();
                    JsonObject objs = new JsonObject();
                    objs.addProperty("userid",MyApplication.loginMessage.getUserid());
                    objs.addProperty("token", MyApplication.loginMessage.getToken());
                    objs.addProperty("timestamp",MyApplication.temporaryData.pageAndTimeC.getStorageTimeC());
                    objs.addProperty("page_size",20);
                    objs.addProperty("page",curPageIndex);
                    // The parameters go in as a JSON string under "root", so the inner object is
                    // serialized twice, for example {"root":"{\"userid\":...,\"page\":1}"}.
                    object.addProperty("root", objs.toString());
                    Log.e("服务中心长收到入库通知列表==...=", "page=" + curPageIndex);
                    HttpTool tool = new HttpTool();
                    // If httpGet throws, no message is sent and the catch only prints the stack
                    // trace.
                    String result = tool.httpGet(MyApplication.urlData.newStockNoticeList, object.toString());
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    msg.what = 1;
                    Log.e("服务中心长收到入库通知列表==..result.=", result+"");
                    handlerLocation.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // Runs whether or not the request succeeded, and only when a progress dialog
                    // has been created.
                    if (md != null) md.dismiss();
                }
            }
        }.start();
    }
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);
            try {
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    NewStockNoticeListModel.Root root = gson.fromJson(msg.obj.toString(), NewStockNoticeListModel.class).getRoot();
                    switch (root.getStatus_code()) {
                        case 2:
                            lvPlan.setVisibility(View.VISIBLE);
                            // The first visible row is saved before the list changes, so the
                            // scroll position can be restored afterwards.
                            int recordPosition = lvPlan.getFirstVisiblePosition() > 0 ? lvPlan.getFirstVisiblePosition() : 0;//获取数据之前的第一行显示的条目序号
                            if (curPageIndex == 1) {
                                // Page 1 replaces the whole list, and later pages merge into it.
                                listData.clear();
                            }
                            List<NewStockNoticeListModel.Notice> list = new ArrayList<NewStockNoticeListModel.Notice>();
                            // An incoming notice whose device number matches an existing row
                            // replaces that row in place. The rest are collected and appended
                            // after the loop, so A,B plus an incoming B',C gives A,B',C. Incoming
                            // rows are checked only against listData, so two new rows with the
                            // same number are both appended.
                            for (int i = 0; i < root.getNotice_list().size(); i++) {
                                String devNumber = root.getNotice_list().get(i).getDev_number();//新数据设备编号
                                boolean devExist = false;//新数据是否已经存在于列表中
                                for (int j = 0; j < listData.size(); j++) {
                                    if (devNumber.equals(listData.get(j).getDev_number())) {
                                        listData.set(j, root.getNotice_list().get(i));
                                        devExist = true;
                                        break;
                                    }
                                }
                                if (!devExist) {
                                    list.add(root.getNotice_list().get(i));
                                }
                            }
                            listData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // Only a full page moves the index forward, and a short page leaves it
                            // so the next load asks for the same page.
                            if(root.getNotice_list().size()==20){
                                ++curPageIndex;
                            }
                            if (listData.size() > 0) {
                                llIsnull.setVisibility(View.GONE);
                            } else {
                                llIsnull.setVisibility(View.VISIBLE);
                            }

                            // Uses the first visible row after the update when it is above 0, and
                            // otherwise the one saved before, then selects the row after it. If
                            // both are 0, setSelection(1) is called.
                            int conditionalPosition = lvPlan.getFirstVisiblePosition() > 0 ? lvPlan.getFirstVisiblePosition() : recordPosition;//获取数据之后的第一行显示的条目序号
                            lvPlan.setSelection(conditionalPosition + 1);
                            Utils.setListViewHeightBasedOnChildren(lvPlan);
                            // The cache now mirrors the shown list, which addTemporaryData depends
                            // on.
                            MyApplication.temporaryData.storageListData.clear();
                            MyApplication.temporaryData.storageListData.addAll(listData);
                            break;
                        case 1:
                            // The empty view is shown only when page 1 was asked. An empty
                            // later page keeps the rows already loaded.
                            if(curPageIndex==1) {
                                lvPlan.setVisibility(View.GONE);
                                llIsnull.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 4:
                            Overdue.showStopDailog(getActivity());
                            break;
                    }
                }
                // Both indicators are cleared after every handled message, including an empty
                // result string.
                msrlPlan.setRefreshing(false);
                msrlPlan.setLoading(false);
            } catch (Exception e) {
                msrlPlan.setRefreshing(false);
                msrlPlan.setLoading(false);
                Log.e("StorageFragment", "接口返回值出错");
            }
        }
    };
    AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(getActivity(), StorageActivity.class);
            // position indexes listData directly, because the adapter was built on this same list.
            intent.putExtra("mdata",listData.get(position));
            startActivity(intent);
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_isnull:

                break;
        }
    }
    public String getTime() {
        Calendar now = Calendar.getInstance();
        // Returns the current time as epoch milliseconds in decimal.
        return String.valueOf(now.getTimeInMillis());
    }
    private void mRegisterReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            // Any broadcast with this action rebuilds the list from the cache through the receiver
            // below.
            filter.addAction("com.ty.kobelco2.plan.storageFragment");
            // If registering fails, the error is logged and the fragment goes on without
            // broadcasts.
            getActivity().registerReceiver(receiver, filter);
            Log.i("BaseService", "BaseService registerReceiver success.");
        } catch (Exception e) {
            Log.e("BaseService", "BaseService registerReceiver error.", e);
        }
    }

    private class BaseServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, like every broadcast delivered through registerReceiver
            // without a handler, so it can touch the views directly.
            addTemporaryData();

        }
    }
    public void addTemporaryData(){
        // The cache is copied into a separate list before listData is cleared, and the cache is
        // then refilled from listData, so both end up with the same rows in the same order.
        if (MyApplication.temporaryData.storageListData.size() > 0) {
            lvPlan.setVisibility(View.VISIBLE);
            llIsnull.setVisibility(View.GONE);
            List<NewStockNoticeListModel.Notice> temporaryListData = new ArrayList<>();//暂存展示列表
            temporaryListData.addAll(MyApplication.temporaryData.storageListData);
            listData.clear();
            listData.addAll(temporaryListData);
            MyApplication.temporaryData.storageListData.clear();
            MyApplication.temporaryData.storageListData.addAll(listData);//暂存
            mAdapter.notifyDataSetChanged();
            // Moves the outer ScrollView back to the top so the rebuilt list starts at its first
            // row.
            svPlan.scrollTo(0, 0);
            Utils.setListViewHeightBasedOnChildren(lvPlan);
        } else {
            lvPlan.setVisibility(View.GONE);
            llIsnull.setVisibility(View.VISIBLE);
        }
        // The next page to request follows the cached full pages, so 40 cached rows give 3 and
        // 0 to 19 rows give 1 (page 1 again).
        curPageIndex = listData.size()/20 + 1;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, which runs while the same receiver field is
        // held.
        getActivity().unregisterReceiver(receiver);
    }
}
