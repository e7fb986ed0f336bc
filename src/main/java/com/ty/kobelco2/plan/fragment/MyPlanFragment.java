/*
 * Shows the user's assessment plan list with pull-to-refresh and load-more paging, and caches the
 * rows in MyApplication.temporaryData so the list can be redrawn without a request. onResume and
 * the broadcast receiver redraw from that cache through addTemporaryData, which also works out the
 * next page to request. onRefresh and onLoad call initData, which fetches the list on a background
 * thread and posts the JSON to handlerLocation. The handler merges each page into listData by
 * dev_number, advances the page counter only after a full page of 20, and copies the result back
 * into the cache. Tapping a row either starts a new assessment or opens the saved draft for that
 * machine.
 */
package com.ty.kobelco2.plan.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.R;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.newAssessment.newAassessment.activity.NewAssessmentActivity;
import com.ty.kobelco2.newAssessment.utils.NewOneReport;
import com.ty.kobelco2.plan.adapter.PlanAdapter;
import com.ty.kobelco2.plan.model.GetPlanListModel;
import com.ty.kobelco2.utils.Check;
import com.ty.kobelco2.utils.DelDBdata;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.utils.view.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 评估计划-我的评估
 */
public class MyPlanFragment extends Fragment implements View.OnClickListener, MySwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
    //显示dialog的控件
    private ProgressDialog md;
    /**
     * Screen size read in onCreate, which runs before onCreateView, and used only to size the
     * empty-state layout.
     */
    int height, width;
    private MySwipeRefreshLayout msrlPlan;
    private ListView lvPlan;
    private ImageButton ibIsnull;
    private LinearLayout llIsnull;
    private ScrollView svPlan;
    //分页页码
    private int curPageIndex;
    private PlanAdapter mAdapter;
    /**
     * Backs the adapter by reference, so it is cleared and refilled in place rather than replaced;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<GetPlanListModel.Planlist> listData = new ArrayList<>();
    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private BaseServiceReceiver receiver = new BaseServiceReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager m = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        height = m.getDefaultDisplay().getHeight();
        width = m.getDefaultDisplay().getWidth();
    }

    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab1, null);
        initView();
        initClick();
        initMSRL();
        mRegisterReceiver();
        return view;
    }

    private void initDialog() {
        //显示提示框
        md = new ProgressDialog(getActivity());
        //设置提示框的标题
        md.setTitle("请稍等片刻...");
        //设置提示框的显示内容
        md.setMessage("正在加载...");
        //设置提示框不确定它的进度
        md.setIndeterminate(true);
        //设置提示框是否可以被终止
        md.setCancelable(true);
    }

    private void initView() {
        ibIsnull = (ImageButton) view.findViewById(R.id.ib_isnull);
        llIsnull = (LinearLayout) view.findViewById(R.id.ll_isnull);
        msrlPlan = (MySwipeRefreshLayout) view.findViewById(R.id.msrl_plan);
        lvPlan = (ListView) view.findViewById(R.id.lv_plan);
        // The empty-state block fills the screen width and the screen height less 500 pixels.
        llIsnull.setLayoutParams(new LinearLayout.LayoutParams(width, height - 500));
        svPlan = (ScrollView) view.findViewById(R.id.sv_plan);
        mAdapter = new PlanAdapter(getActivity(), listData);
        lvPlan.setAdapter(mAdapter);
        // curPageIndex is the page to request next; a response for page 1 clears listData before
        // merging, later pages append.
        curPageIndex = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        //1.删除状态为空的草稿
        DelDBdata.nullStateData();
        //2.初始化页码为1，从缓存载入列表
        MyApplication.temporaryData.pageAndTimeC.setMyPlanPage(1);
        // Redraws from the cache only; no request is made until the user refreshes or loads more.
        addTemporaryData();
    }

    private void initMSRL() {
        msrlPlan.setOnRefreshListener(this);
        msrlPlan.setOnLoadListener(this);
        msrlPlan.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        msrlPlan.setMode(MySwipeRefreshLayout.Mode.BOTH);
        msrlPlan.setLoadNoFull(true);
    }

    @Override
    public void onRefresh() {
        //刷新数据：页码重置为1，重新获取数据并显示
        MyApplication.temporaryData.pageAndTimeC.setMyPlanPage(1);
        // A refresh stores a new millisecond timestamp, which every following page request sends;
        // load-more keeps the timestamp from the last refresh.
        MyApplication.temporaryData.pageAndTimeC.setMyPlanTimeC(getTime());
        curPageIndex = 1;
        initData();
    }

    @Override
    public void onLoad() {
        // Requests curPageIndex as left by the last response or by addTemporaryData, so after a
        // short page the same page is asked for again, and the merge replaces its rows instead of
        // duplicating them.
        initData();
    }

    private void initClick() {
        ibIsnull.setOnClickListener(this);
        lvPlan.setOnItemClickListener(onItemClickListener);
    }

    private void initData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonObject json = new JsonObject();
                    JsonObject json1 = new JsonObject();
                    // The parameters are serialized to a string and stored as the value of root,
                    // so the request body is an object holding one string field.
                    json1.addProperty("userid", MyApplication.loginMessage.getUserid());
                    json1.addProperty("token", MyApplication.loginMessage.getToken());
                    //刷新时间戳
                    json1.addProperty("timestamp", MyApplication.temporaryData.pageAndTimeC.getMyPlanTimeC());
                    // page_size 20 matches the full-page check in the handler and the division by
                    // 20 in addTemporaryData; changing one means changing the others too.
                    json1.addProperty("page_size", 20);
                    json1.addProperty("page", curPageIndex);
                    json.addProperty("root", json1.toString());
                    Log.e("获取评估计划==...=", json.toString());
                    HttpTool h = new HttpTool();
                    String result = h.httpGet(MyApplication.urlData.getPlanList, json.toString());
                    // The response goes through handlerLocation, so the list and view changes
                    // happen in handleMessage rather than on this worker thread.
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    msg.what = 1;
                    Log.e("获取评估计划==..result.=", "" + result);
                    handlerLocation.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != md)
                        md.dismiss();
                } finally {
                    if (null != md)
                        md.dismiss();
                }
            }
        }.start();
    }

    public String getTime() {
        Calendar c = Calendar.getInstance();
        return String.valueOf(c.getTimeInMillis());
    }

    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that constructs the fragment.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Gson g = new Gson();
            super.handleMessage(msg);
            try {
                // A null result makes msg.obj.toString() throw; the catch below still stops both
                // the refresh and load indicators.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    GetPlanListModel m = g.fromJson(msg.obj.toString(), GetPlanListModel.class);
                    GetPlanListModel.Root root = m.getRoot();
                    switch (root.getStatus_code()) {
                        case 2:
                            lvPlan.setVisibility(View.VISIBLE);
                            int lastPos;
                            // Remembers the first visible row before the data changes; it is used
                            // if the list reports row 0 afterwards.
                            if (lvPlan.getFirstVisiblePosition() > 0)
                                lastPos = lvPlan.getFirstVisiblePosition();
                            else
                                lastPos = 0;
                            //当为第一页时清空listData
                            if (curPageIndex == 1)
                                listData.clear();
                            List<GetPlanListModel.Planlist> tmpList = new ArrayList<>();
                            // A row whose dev_number is already listed replaces that entry in
                            // place; other rows are appended in response order. For example,
                            // listData A,B and a page of B',C give A,B',C.
                            for (int i = 0; i < root.getPlan_list().size(); i++) {
                                boolean devExist = false;
                                String tmpDevNumber = root.getPlan_list().get(i).getDev_number();
                                for (int j = 0; j < listData.size(); j++) {
                                    if (tmpDevNumber.equals(listData.get(j).getDev_number())) {
                                        listData.set(j, root.getPlan_list().get(i));
                                        devExist = true;
                                        break;
                                    }
                                }
                                if (!devExist)
                                    tmpList.add(root.getPlan_list().get(i));
                            }
                            listData.addAll(tmpList);
                            mAdapter.notifyDataSetChanged();
                            // Only a full page advances the counter; a page of 7 rows leaves it
                            // unchanged, so the next load asks for the same page again.
                            if (root.getPlan_list().size() == 20)
                                curPageIndex++;
                            //判断无数据时显示空白页
                            if (listData.size() > 0)
                                llIsnull.setVisibility(View.GONE);
                            else
                                llIsnull.setVisibility(View.VISIBLE);
                            int dropPos;
                            if (lvPlan.getFirstVisiblePosition() > 0)
                                dropPos = lvPlan.getFirstVisiblePosition();
                            else
                                dropPos = lastPos;
                            // Selects the row after the first visible one; if the first visible
                            // row is 0 both before and after the update, row 1 is selected.
                            lvPlan.setSelection(dropPos + 1);
                            Utils.setListViewHeightBasedOnChildren(lvPlan);
                            //清空temporaryData中的myPlanListData数据，重新添加数据
                            MyApplication.temporaryData.myPlanListData.clear();
                            MyApplication.temporaryData.myPlanListData.addAll(listData);
                            break;
                        case 1:
                            // Status 1 changes the view only for the first page; on a later page
                            // the rows already shown stay.
                            if (curPageIndex == 1) {
                                lvPlan.setVisibility(View.GONE);
                                llIsnull.setVisibility(View.VISIBLE);
                                // The cache takes a copy of listData, as in case 2; sharing the
                                // object would let addTemporaryData clear both.
                                MyApplication.temporaryData.myPlanListData = new ArrayList<>(listData);
                            }
                            break;
                        case 4:
                            // Status 4 shows a dialog through Overdue and leaves the list as it
                            // is.
                            Overdue.showStopDailog(getActivity());
                            break;
                    }
                }
                // Both indicators are stopped whether or not the status code was handled, so an
                // unlisted status still ends the spinner.
                msrlPlan.setRefreshing(false);
                msrlPlan.setLoading(false);
            } catch (Exception e) {
                msrlPlan.setRefreshing(false);
                msrlPlan.setLoading(false);
                Log.e("planFragment", "接口返回值出错");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_isnull:
                break;
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //判断该机号是否存在草稿或已上传的数据
            if (!Check.Check(MyApplication.temporaryData.myPlanListData.get(position).getDev_number())) {
                Intent i = new Intent(getActivity(), NewAssessmentActivity.class);
                NewOneReport.newOne(listData.get(position));
                startActivity(i);
            } else {
                //点击进入草稿
                Cursor cursor = MyApplication.db.findDatas("base_info_table", "dev_number = ?", new String[]{MyApplication.temporaryData.myPlanListData.get(position).getDev_number()});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    MyApplication.main_id = cursor.getInt(cursor.getColumnIndex("main_id"));
                    MyApplication.table_status = 2;
                    Intent i = new Intent(getActivity(), NewAssessmentActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "该机号已存在评估报告，请在草稿中查看！", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void mRegisterReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ty.kobelco2.plan.myPlanFragment");
            // A failed registration is only logged, and onCreateView still returns the view.
            getActivity().registerReceiver(receiver, filter);
            Log.i("BaseService", "BaseService registerReceiver success.");
        } catch (Exception exception) {
            Log.e("BaseService", "BaseService registerReceiver error.", exception);
        }
    }

    //接收广播后从缓存重新载入列表
    private class BaseServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with action com.ty.kobelco2.plan.myPlanFragment redraws the list from
            // the cache, including the page counter.
            addTemporaryData();
        }
    }

    //有缓存列表数据就显示，没有就显示空白页
    public void addTemporaryData() {
        if (MyApplication.temporaryData.myPlanListData.size() > 0) {
            lvPlan.setVisibility(View.VISIBLE);
            llIsnull.setVisibility(View.GONE);
            // The cache is copied into listData and then refilled from listData, so both hold the
            // same rows in two separate lists, and later size changes to one do not affect the
            // other.
            List<GetPlanListModel.Planlist> cloneList = new ArrayList<>();
            cloneList.addAll(MyApplication.temporaryData.myPlanListData);
            listData.clear();
            listData.addAll(cloneList);
            MyApplication.temporaryData.myPlanListData.clear();
            MyApplication.temporaryData.myPlanListData.addAll(listData);
            mAdapter.notifyDataSetChanged();
            // Scrolls the outer ScrollView back to the top after the list is redrawn.
            svPlan.scrollTo(0, 0);
            Utils.setListViewHeightBasedOnChildren(lvPlan);
        } else {
            lvPlan.setVisibility(View.GONE);
            llIsnull.setVisibility(View.VISIBLE);
        }
        // The next page to request follows the cached full pages, so 40 rows give 3 and 19 rows
        // give 1 (page 1 again).
        curPageIndex = listData.size() / 20 + 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
}
