/*
 * Lists the logged-in user's assessment records with status 1, 2 or 3, each with its upload
 * percentage, and reloads them from the local database whenever the update broadcast arrives.
 * onCreate wires the adapter to listData, registers the receiver and does the first load. initData
 * is the only method that fills the list: it clears and refills the same list object the adapter
 * holds, then notifies the adapter. getPercent works out each row's percentage. The receiver
 * registered in onCreate is removed in onDestroy.
 */
package com.ty.kobelco2.assessment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.adapter.UpDataAdapter;
import com.ty.kobelco2.assessment.model.DraftModel;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.UpDataQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传列表：当前用户待上传(2)、上传中(3)、上传失败(1)的评估记录。
 * UpDataService 和 UpDataQueue 每次改变状态或进度都发送 "com.ty.kobelco2.assessment.updata"，
 * 收到后重新读取列表；点击"重传"的记录重新加入上传队列。
 */
public class UpDataActivity extends BaseActivity {
    private ImageView ivBack;
    private ListView lvUpdata;
    /**
     * The adapter holds this exact list object, so initData changes it in place and never assigns
     * a new list; a new list would leave the adapter showing the old rows.
     */
    private List<DraftModel> listData = new ArrayList<>();
    private UpDataAdapter mAdapter;
    /**
     * One instance serves for the whole lifetime, because unregisterReceiver needs the same object
     * that registerReceiver was given.
     */
    private UpDataReceiver receiver = new UpDataReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_data);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvUpdata = (ListView) findViewById(R.id.lv_updata);
        mAdapter = new UpDataAdapter(this, listData);
        lvUpdata.setAdapter(mAdapter);
        lvUpdata.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //重传
                if (listData.get(position).getStatus() == 1) {
                    new UpDataQueue().addData(UpDataActivity.this, listData.get(position).getMain_id());
                }
            }
        });
        // The receiver stays registered until onDestroy, so the list also refreshes while another
        // screen covers this one.
        registerReceiver(receiver, new IntentFilter("com.ty.kobelco2.assessment.updata"));
        initData();
    }

    /**
     * Rebuilds the list from main_table, joined to base_info_table by main_id.
     */
    private void initData() {
        listData.clear();
        // The selection arguments are strings, so the three status codes are passed as text;
        // appraiserid limits the rows to the logged-in user.
        Cursor cursor = MyApplication.db.findDatas("main_table", "appraiserid = ? and status in (?, ?, ?)",
                new String[]{MyApplication.loginMessage.getUserid(), "1", "2", "3"});
        while (cursor.moveToNext()) {
            DraftModel model = new DraftModel();
            int main_id = cursor.getInt(cursor.getColumnIndex("id"));
            model.setMain_id(main_id);
            model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // Each row computes its percentage with its own query on picture_video_table, so a
            // reload costs one extra query per record.
            model.setProgress(getPercent(main_id, cursor.getInt(cursor.getColumnIndex("upload_progress")),
                    cursor.getInt(cursor.getColumnIndex("picnum"))));
            model.setAppraise_time(cursor.getString(cursor.getColumnIndex("repair_time")));
            // When no base_info_table row matches, the model, number, date and SMR fields of the
            // DraftModel stay unset.
            Cursor base = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{main_id + ""});
            if (base.moveToFirst()) {
                model.setModel(base.getString(base.getColumnIndex("model")));
                model.setDev_number(base.getString(base.getColumnIndex("dev_number")));
                model.setMake_date(base.getString(base.getColumnIndex("make_date")));
                model.setSmr(base.getInt(base.getColumnIndex("smr")));
            }
            // The cursor is closed for every record, whether or not a row matched.
            base.close();
            listData.add(model);
        }
        cursor.close();
        // The adapter is notified once, after the whole list has been rebuilt.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * upload_progress counts the steps UpDataService has finished: 1 for the base info, then one
     * per file. The files are the picnum photos plus the video when one was recorded.
     */
    private int getPercent(int main_id, int progress, int picnum) {
        // Example: picnum 10 with a recorded video gives 12 steps; progress 6 gives 6 * 100 / 12 =
        // 50.
        int steps = 1 + picnum;
        Cursor video = MyApplication.db.findDatas("picture_video_table", "main_id = ? and item_name = ?",
                new String[]{main_id + "", "unit_video"});
        String path = null;
        // If several video rows exist, the last path wins; if there are none, path stays null and
        // no step is added.
        while (video.moveToNext()) {
            path = video.getString(video.getColumnIndex("path"));
        }
        video.close();
        if (!TextUtils.isEmpty(path)) {
            steps++;
        }
        // Integer division truncates: 5 of 12 steps gives 41, and only progress equal to steps
        // reaches 100.
        return progress * 100 / steps;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private class UpDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered on the activity runs on the main thread by default, so
            // initData can touch the adapter directly.
            initData();
        }
    }
}
