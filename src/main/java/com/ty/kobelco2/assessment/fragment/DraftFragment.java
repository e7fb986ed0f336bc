/*
 * Lists the logged-in user's local drafts, which are the main_table rows with status 0, requested
 * in descending repair_time order. Each draft is joined with its base_info_table row and given a
 * thumbnail path from GetPicString. The list reloads on every onResume and on pull-to-refresh,
 * while pull-up loading only stops its indicator. A tap stores the draft's id in MyApplication and
 * opens NewAssessmentActivity. A long press asks for confirmation, then deletes the draft through
 * DelDBdata and reloads. The ListView sits inside a ScrollView, so its height is set from its
 * children after each load, and an empty-state layout shows when there are no drafts.
 */
package com.ty.kobelco2.assessment.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.adapter.DraftAdapter;
import com.ty.kobelco2.assessment.model.DraftModel;
import com.ty.kobelco2.assessment.model.GetPicString;
import com.ty.kobelco2.newAssessment.newAassessment.activity.NewAssessmentActivity;
import com.ty.kobelco2.utils.DelDBdata;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.utils.view.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DraftFragment extends Fragment implements MySwipeRefreshLayout.OnRefreshListener,
        MySwipeRefreshLayout.OnLoadListener, View.OnClickListener {
    private View view;
    private MySwipeRefreshLayout msrlDraft;
    private ListView lvDraft;
    private ScrollView svDraft;

    /**
     * This backing list is shared with DraftAdapter. initData clears and refills it in place, and
     * the item listeners read drafts from it by position.
     */
    private List<DraftModel> listData = new ArrayList<>();
    private DraftAdapter mAdapter;
    private ProgressDialog md;
    private ImageButton ibIsnull;
    private LinearLayout llIsnull;
    int height;
    int width;
    /**
     * Captures the screen size in pixels before onCreateView, because initView uses it to size the
     * empty-state layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();
        width = wm.getDefaultDisplay().getWidth();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_draft, null);
        // initDialog must run before initView and before any onResume, because initData shows md.
        initDialog();
        initView();//这边开始调用
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initDialog() {
        md = new ProgressDialog(getActivity());
        md.setTitle("请稍等片刻...");
        md.setMessage("正在加载...");
        md.setIndeterminate(true);
        md.setCancelable(true);
    }

    private void initView() {
        ibIsnull = (ImageButton) view.findViewById(R.id.ib_isnull);
        llIsnull = (LinearLayout) view.findViewById(R.id.ll_isnull);
        msrlDraft = (MySwipeRefreshLayout) view.findViewById(R.id.msrl_draft);
        lvDraft = (ListView) view.findViewById(R.id.lv_draft);
        // The empty-state layout spans the full width and the screen height minus 500 pixels, so
        // on a 1920-pixel-tall screen it is 1420 pixels high.
        llIsnull.setLayoutParams(new LinearLayout.LayoutParams(width, height - 500));
        svDraft = (ScrollView) view.findViewById(R.id.sv_draft);
        initClick();
        initMSRL();
    }

    private void initMSRL() {
        msrlDraft.setOnRefreshListener(this);
        msrlDraft.setOnLoadListener(this);
        msrlDraft.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        msrlDraft.setMode(MySwipeRefreshLayout.Mode.BOTH);
        msrlDraft.setLoadNoFull(true);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoad() {
        // Everything is loaded in one query, so a load request just clears the loading state.
        msrlDraft.setLoading(false);
    }

    private void initClick() {
        ibIsnull.setOnClickListener(this);
        lvDraft.setOnItemClickListener(onItemClickListener);
        lvDraft.setOnItemLongClickListener(onItemClickLongListener);
    }

    private void initData() {
        md.show();
        // Clearing in place keeps the same list object the current adapter holds, so that adapter
        // sees the new rows.
        listData.clear();
        Cursor tempCursor = MyApplication.db.findDatas("main_table", "status=? and appraiserid=? order by repair_time desc",
                new String[]{"0", MyApplication.loginMessage.getUserid()});
        if (tempCursor != null) {
            // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop adds
            // no rows.
            tempCursor.moveToFirst();
            while (!tempCursor.isAfterLast()) {
                DraftModel tempModel = new DraftModel();
                int main_id = tempCursor.getInt(tempCursor.getColumnIndex("id"));
                int pictureCount = tempCursor.getInt(tempCursor.getColumnIndex("picnum"));
                String repair_time = tempCursor.getString(tempCursor.getColumnIndex("repair_time"));
                // These defaults stay in place if the base_info_table query returns null, so the
                // row still shows with blank text and zero hours.
                String make_date = "";
                String model = "";
                String dev_number = "";
                int smr = 0;
                Cursor tempCursor2 = MyApplication.db.findDatas("base_info_table", "main_id = ?",
                        new String[]{main_id + ""});
                if (tempCursor2 != null) {
                    tempCursor2.moveToFirst();
                    make_date = tempCursor2.getString(tempCursor2.getColumnIndex("make_date"));
                    model = tempCursor2.getString(tempCursor2.getColumnIndex("model"));
                    dev_number = tempCursor2.getString(tempCursor2.getColumnIndex("dev_number"));
                    smr = tempCursor2.getInt(tempCursor2.getColumnIndex("smr"));
                }
                // An empty thumbnail path makes DraftAdapter show its empty-uri image.
                String thumbnail = GetPicString.getOne(main_id);
                tempModel.setPic(thumbnail);
                tempModel.setSmr(smr);
                tempModel.setMake_date(make_date);
                tempModel.setMain_id(main_id);
                tempModel.setPicnum(pictureCount);
                tempModel.setModel(model);
                tempModel.setDev_number(dev_number);
                tempModel.setAppraise_time(repair_time);
                listData.add(tempModel);
                tempCursor.moveToNext();
            }
        }

        // A non-empty result gets a new adapter. The ListView height is then recomputed from its
        // rows so the whole list fits inside the ScrollView, and the scroll resets to the top.
        if (listData != null) {
            if (listData.size() > 0) {
                mAdapter = new DraftAdapter(getActivity(), listData);
                lvDraft.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(lvDraft);
                svDraft.scrollTo(0, 0);
                llIsnull.setVisibility(View.GONE);
            } else {
                // The shown adapter still counts the cleared rows until it is told.
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                llIsnull.setVisibility(View.VISIBLE);
            }
        } else {
            llIsnull.setVisibility(View.VISIBLE);
        }
        // Stops the refresh spinner and closes the dialog whether or not any drafts were found.
        msrlDraft.setRefreshing(false);
        md.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_isnull:
                break;
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The id and the table status 2 reach NewAssessmentActivity through shared
            // MyApplication fields, so they must be set before startActivity.
            MyApplication.main_id = listData.get(position).getMain_id();
            MyApplication.table_status = 2;
            Intent intent = new Intent(getActivity(), NewAssessmentActivity.class);
            startActivity(intent);
        }
    };

    AdapterView.OnItemLongClickListener onItemClickLongListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            delDailog(position);
            // Returning true consumes the long press, so the item click listener does not also
            // open the draft.
            return true;
        }
    };


    private void delDailog(final int i) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("请问是否要删除");

        ad.setPositiveButton("确认", new android.content.DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int i2) {
                // Deletes the draft's data by main_id before removing it from the list, because i
                // indexes listData and its entry supplies the id. initData then rebuilds the list
                // from the database.
                DelDBdata.delDBdata(listData.get(i).getMain_id());
                listData.remove(i);
                mAdapter.notifyDataSetChanged();
                initData();
            }
        });

        ad.setNegativeButton("取消", new android.content.DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int i2) {
                dialog.dismiss();
            }
        });

        ad.create().show();
    }
}
