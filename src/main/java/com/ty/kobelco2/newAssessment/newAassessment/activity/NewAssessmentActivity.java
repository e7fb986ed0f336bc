/*
 * Hosts a new equipment assessment as three tabs (base info, assessment table, images/video), each
 * shown in one shared container when its radio button is picked. The OK button opens a dialog that
 * either saves the record as a draft or, if the required fields pass a check, hands it to an
 * upload queue. Every database read and write is keyed by the static MyApplication.main_id, so
 * that value must point at the current assessment before this activity starts. Each time the
 * activity pauses, it counts the stored photo paths and writes that count and a timestamp back to
 * main_table.
 */
package com.ty.kobelco2.newAssessment.newAassessment.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ty.kobelco2.R;
import com.ty.kobelco2.newAssessment.assessItems.fragment.AssessItemsFragment;
import com.ty.kobelco2.newAssessment.baseInfo.fragment.BaseInfoFragment;
import com.ty.kobelco2.newAssessment.imageVideo.fragment.ImageVideoFragment;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.UpDataQueue;
import com.ty.kobelco2.utils.map.MapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves as click listener for only two views, the back arrow and the OK text.
 */
public class NewAssessmentActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvOk;
    private RadioButton rbImgVid;
    private FrameLayout flNewAssessment;
    private RadioGroup rgMenu;
    private RadioButton rbBaseInfo;
    private RadioButton rbAsseaa;
    private ImageVideoFragment imageVideoFragment;
    /**
     * Both fields are reassigned on every addFragment call and are not read anywhere else.
     */
    FragmentTransaction transaction;
    FragmentManager fragmentManager;
    private AssessItemsFragment assessItemsFragment;
    private BaseInfoFragment baseInfoFragment;
    /**
     * Photo item names that onPause checks one by one; each name adds at most one to the photo
     * count.
     */
    private String[] img_sqlname = {"data_plate", "work_time", "cab1",
            "cab2", "cab3", "machine", "machine_right",
            "machine_left", "track_left", "track_right",
            "chain_link", "x_frame", "bucket_anterior",
            "bucket_backside", "bucket_link", "swing_arm",
            "hydraulic_fluid_chamber", "cab4", "engine_cover", "engine",
            "engine_left", "radiator", "rotary_motor", "air_filter",
            "pumping", "pumping_regulating", "other"
    };

    private String[] appraise_sqlname = {"usage_time ", "work_time ", "deform ", "damaged ", "rust ", "up_dripping ",
            "up_missing ", "wear ", "cracking ", "sleeve_wear ", "connecting_wear ", "bucket_wear ", "w_missing "};
    private String[] capability_sqlname = {"pumping ", "multipath_control ", "rotation ", "walk_motor ",
            "cylinder ", "overall_action ", "sound ", "smoke ", "engine_dripping ", "degree ", "degree_loss ",
            "alarm ", "e_missing ", "aging_line "};
    private String[] remarks_sqlname = {"up_body ", "below_body ", "work_device ",
            "hydraulic_system ", "engine_system ", "electrical_system ", "remarks "};
    /**
     * Photo items isAllFilled requires before upload; every entry also appears in img_sqlname.
     */
    private String[] requiredPhotos = {"data_plate", "work_time", "cab1",
            "cab2", "machine_right", "engine",
            "rotary_motor", "pumping"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_assessment);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        rbImgVid = (RadioButton) findViewById(R.id.rb_img_vid);
        flNewAssessment = (FrameLayout) findViewById(R.id.fl_new_assessment);
        rgMenu = (RadioGroup) findViewById(R.id.rg_menu);
        rbBaseInfo = (RadioButton) findViewById(R.id.rb_base_info);
        rbAsseaa = (RadioButton) findViewById(R.id.rb_asseaa);
        // Shows base info once at start-up, because the listener set below only reacts to later
        // changes of the checked button.
        addFragment(0);
        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_base_info:
                        addFragment(0);
                        break;
                    case R.id.rb_asseaa:
                        addFragment(1);
                        break;
                    case R.id.rb_img_vid:
                        addFragment(2);
                        break;
                }
            }
        });
        ivBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * Index 0 shows base info, 1 the assessment table and 2 images/video, and the title is set to
     * match; any other index commits an empty transaction and leaves the container and title as
     * they were. All three fragments are created anew on each call, so switching tabs always puts
     * a fresh fragment instance into the container.
     */
    private void addFragment(int i) {
        imageVideoFragment = new ImageVideoFragment();
        assessItemsFragment = new AssessItemsFragment();
        baseInfoFragment = new BaseInfoFragment();
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            switch (i) {
                case 0:
                    // replace removes whatever fragment the container held, so only one tab's
                    // fragment is attached at a time.
                    transaction.replace(R.id.fl_new_assessment, baseInfoFragment);
                    tvTitle.setText("基本信息");
                    break;
                case 1:
                    transaction.replace(R.id.fl_new_assessment, assessItemsFragment);
                    tvTitle.setText("评估表");
                    break;
                case 2:
                    transaction.replace(R.id.fl_new_assessment, imageVideoFragment);
                    tvTitle.setText("图像视频");
                    break;
            }
        } else {
            transaction.add(R.id.fl_new_assessment, baseInfoFragment);
            tvTitle.setText("基本信息");
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes at once, without the confirmation that the hardware back key shows in
                // onKeyDown.
                finish();
                break;
            case R.id.tv_ok:
                isOkDialog();
                break;
        }
    }

    //确认上传Dialog
    public void isOkDialog() {
        // The three actions sit in the neutral, negative and positive button slots; the positive
        // slot only dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否上传？");
        builder.setNeutralButton("保存草稿", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentValues values = new ContentValues();
                // A draft only sets status to 0; finishing then runs onPause, which also refreshes
                // picnum and repair_time for the record.
                values.put("status", 0);
                MyApplication.db.update("main_table", values, "id", MyApplication.main_id + "");
                NewAssessmentActivity.this.finish();
            }
        });
        builder.setNegativeButton("上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the check fails, the dialog has already been dismissed by the button click,
                // so the user must tap OK again after filling in the missing items.
                if (canUpload()) {
                    // Called before the record is queued; the queue receives this activity and the
                    // current main_id, and the activity closes straight after.
                    MapUtils.GetMap();
                    UpDataQueue upDataQueue = new UpDataQueue();
                    upDataQueue.addData(NewAssessmentActivity.this, MyApplication.main_id);
                    NewAssessmentActivity.this.finish();
                } else {
                    Toast.makeText(NewAssessmentActivity.this, "您还有必填项未填写！", Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one that comes before finish, so picnum is rewritten
        // whenever the user leaves the screen.
        int pic_size = 0;
        Cursor cur = null;
        for (int i = 0; i < img_sqlname.length; i++) {
            try {
                // Only the path in the last matching row counts. For example, two data_plate rows
                // whose last path is set add one; if that last path is empty, the item adds
                // nothing even when an earlier row has a path.
                cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), img_sqlname[i]});
                String path = null;
                while (cur.moveToNext()) {
                    path = cur.getString(cur.getColumnIndex("path"));
                }
                if (!TextUtils.isEmpty(path)) {
                    pic_size++;
                }
            } catch (Exception e) {
                System.out.println(" 类: 方法: 执行: 发生异常");
                e.printStackTrace();
            } finally {
                cur.close();
            }
        }


        try {
            // The six remark categories below count differently from img_sqlname: every matching
            // row with a non-empty path adds one. For example, three up_body rows with two paths
            // set add two.
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "up_body"});
            // The count check skips the loop when there are no rows; moveToFirst on an empty
            // cursor would leave it already after the last row anyway.
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        pic_size++;
                    }
                }
            }
            // Each cursor is closed before cur takes the next one; the last one opened reaches the
            // close in finally.
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "below_body"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        pic_size++;
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "work_device"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        pic_size++;
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "hydraulic_system"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        pic_size++;
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "engine_system"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        pic_size++;
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "electrical_system"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        pic_size++;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("赵小明 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            cur.close();
        }
        // picnum gets the sum of both passes, and repair_time gets the current time in getTime's
        // format.
        ContentValues values = new ContentValues();
        values.put("picnum", pic_size);
        values.put("repair_time", getTime());
        MyApplication.db.update("main_table", values, "id", MyApplication.main_id + "");
    }

    /**
     * Returns true when the assessment may be uploaded. It needs a base_info row
     * with a non-empty appraise_time. When unappraise is 0 it also needs a non-empty
     * unappraise_cause; any other value defers to isAllFilled.
     */
    public boolean canUpload() {
        // A missing or empty base_info result falls through to the false at the end.
        Cursor cursor = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("appraise_time")))) {
                return false;
            }
            // An unappraise of 0 never reaches isAllFilled, so the photo and capability checks
            // apply only to records where it is non-zero.
            if (cursor.getInt(cursor.getColumnIndex("unappraise")) == 0) {
                if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("unappraise_cause")))) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return isAllFilled();
            }
        }
        return false;
    }

    /**
     * Returns false at the first failed rule; each step is skipped when its table has no row for
     * main_id, so a record with no rows in these tables passes.
     */
    private boolean isAllFilled() {
        Cursor cursor;
        cursor = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Repeats the appraise_time check that canUpload already made before calling this
            // method.
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("appraise_time")))) {
                return false;
            }
        }
        cursor = MyApplication.db.findDatas("modify_record_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // i from 0 to 10 reads columns capability1 through capability11; any value of 0 counts
            // as not filled in. Only the first row is read.
            for (int i = 0; i < 11; i++) {
                if (cursor.getInt(cursor.getColumnIndex("capability" + (i + 1))) == 0) {
                    return false;
                }
            }
        }
        // The required-photo check runs only when at least one picture row exists for this record;
        // with none at all, the method returns true.
        cursor = MyApplication.db.findDatas("picture_video_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            Cursor cur = null;
            for (int i = 0; i < requiredPhotos.length; i++) {//匹配必填项是否存在
                try {
                    // As in onPause, only the last matching row's path decides the outcome. For
                    // example, an engine item whose last row has an empty path fails even if an
                    // earlier row holds a path.
                    cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), requiredPhotos[i]});
                    String path = null;
                    while (cur.moveToNext()) {
                        path = cur.getString(cur.getColumnIndex("path"));
                    }
                    if (TextUtils.isEmpty(path)) {
                        // Returning from inside try still runs the finally block, so this cursor
                        // is closed on the early return too.
                        return false;
                    }
                } catch (Exception e) {
                    System.out.println(" isAllFilled类: 方法: 执行: 发生异常");
                    e.printStackTrace();
                } finally {
                    cur.close();
                }
            }
        }
        return true;
    }

    public String getTime() {
        // Builds a new formatter on each call and uses the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the activity stays open until Confirm calls
        // finish; Cancel leaves it open. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("即将退出评估")
                    .setMessage("是否确定退出?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewAssessmentActivity.this.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
