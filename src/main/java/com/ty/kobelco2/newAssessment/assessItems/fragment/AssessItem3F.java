/*
 * Lets the user tick any of eight work-type boxes and set a percentage for the eighth one, and
 * keeps both in the appraise_table row matching MyApplication.main_id. The ticked boxes are saved
 * in work_type as a JSON array of box positions, rebuilt from all the boxes on every click. The
 * percentage goes to other_work_type_value when a drag on the seek bar ends. initData runs after
 * initView, parses the array back into checked boxes and then restores the seek bar, whose
 * progress listener updates the label. The row holding the percentage controls is shown only while
 * the eighth box is ticked.
 */
package com.ty.kobelco2.newAssessment.assessItems.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.MyApplication;

/**
 * 评估项目  工作种别
 */
@SuppressLint("ValidFragment")
public class AssessItem3F extends Fragment {
    /**
     * Whole number taken from the seek bar when tracking stops, and shown with a % sign.
     */
    public static final String DB_NAME1 = "other_work_type_value";
    /**
     * Holds a JSON array string of ticked box positions, such as [0,3,7].
     */
    public static final String DB_NAME = "work_type";
    private View view;
    private CheckBox cbWork1, cbWork2, cbWork3, cbWork4, cbWork5, cbWork6, cbWork7, cbWork8;
    private TextView tvOther;
    private LinearLayout llOther;
    private SeekBar sbItem3;
    private AssessItemsFragment context;

    public AssessItem3F(AssessItemsFragment context) {
        this.context = context;
    }

    public AssessItem3F() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-read from the parent fragment so click handling works even when the no-argument
        // constructor built this fragment.
        context = (AssessItemsFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assess_items3, null);
        initView();

        initData();
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        Cursor cursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                // Strips brackets and quotes, so both [0,3,7] and ["0","3","7"] become 0,3,7. An
                // empty array leaves an empty string, whose single empty part makes parseInt throw
                // into the catch.
                String workTypes = cursor.getString(cursor.getColumnIndex(DB_NAME)).replace("[", "").replace("]", "").replaceAll("\"", "");
                String[] work = workTypes.split(",");
                int workType;
                for (int i = 0; i < work.length; i++) {
                    workType = Integer.parseInt(work[i]);
                    // Position n checks box n+1, and 7 also reveals the percentage row. Numbers
                    // outside 0 to 7 are ignored.
                    switch (workType) {
                        case 0:
                            cbWork1.setChecked(true);
                            break;
                        case 1:
                            cbWork2.setChecked(true);
                            break;
                        case 2:
                            cbWork3.setChecked(true);
                            break;
                        case 3:
                            cbWork4.setChecked(true);
                            break;
                        case 4:
                            cbWork5.setChecked(true);
                            break;
                        case 5:
                            cbWork6.setChecked(true);
                            break;
                        case 6:
                            cbWork7.setChecked(true);
                            break;
                        case 7:
                            cbWork8.setChecked(true);
                            llOther.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            // A separate try, so a failed work_type parse still lets the percentage be restored.
            try {
                int other_work_type_value = cursor.getInt(cursor.getColumnIndex(DB_NAME1));
                // setProgress fires onProgressChanged, which sets the label and seeds the
                // listener's stored value. A later touch without movement therefore writes back
                // this restored number rather than 0.
                sbItem3.setProgress(other_work_type_value);
                tvOther.setText(other_work_type_value + "%");
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }

        }
        cursor.close();
    }


    private void initView() {
        llOther = view.findViewById(R.id.ll_other);
        tvOther = view.findViewById(R.id.tv_other);
        sbItem3 = view.findViewById(R.id.sb_item3);
        cbWork1 = view.findViewById(R.id.cb_work_1);
        cbWork2 = view.findViewById(R.id.cb_work_2);
        cbWork3 = view.findViewById(R.id.cb_work_3);
        cbWork4 = view.findViewById(R.id.cb_work_4);
        cbWork5 = view.findViewById(R.id.cb_work_5);
        cbWork6 = view.findViewById(R.id.cb_work_6);
        cbWork7 = view.findViewById(R.id.cb_work_7);
        cbWork8 = view.findViewById(R.id.cb_work_8);
        cbWork1.setOnClickListener(mOnClick);
        cbWork2.setOnClickListener(mOnClick);
        cbWork3.setOnClickListener(mOnClick);
        cbWork4.setOnClickListener(mOnClick);
        cbWork5.setOnClickListener(mOnClick);
        cbWork6.setOnClickListener(mOnClick);
        cbWork7.setOnClickListener(mOnClick);
        cbWork8.setOnClickListener(mOnClick);
        sbItem3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen, saved only in onStopTrackingTouch. A drag from 20 to 55
            // therefore writes a single update of 55.
            int other = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvOther.setText(i + "%");
                other = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ContentValues values = new ContentValues();
                values.put(DB_NAME1, other);
                MyApplication.db.update("appraise_table", values, "main_id", MyApplication.main_id + "");
            }
        });
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            context.getTargetView(2, true);
            // The CheckBox toggles before the click listener runs, so isChecked already shows the
            // new state. The array is rebuilt from all the boxes in ascending order: ticking box 4
            // while boxes 1 and 8 are ticked gives [0,3,7].
            JsonArray jsonArray = new JsonArray();
            if (cbWork1.isChecked())
                jsonArray.add(0);
            if (cbWork2.isChecked())
                jsonArray.add(1);
            if (cbWork3.isChecked())
                jsonArray.add(2);
            if (cbWork4.isChecked())
                jsonArray.add(3);
            if (cbWork5.isChecked())
                jsonArray.add(4);
            if (cbWork6.isChecked())
                jsonArray.add(5);
            if (cbWork7.isChecked())
                jsonArray.add(6);
            if (cbWork8.isChecked()) {
                jsonArray.add(7);
                llOther.setVisibility(View.VISIBLE);
            } else
                llOther.setVisibility(View.GONE);
            // With no box ticked this writes [] and hides the percentage row. The stored
            // percentage is not changed here.
            setDBData(jsonArray.toString());
        }
    };

    private void setDBData(String toString) {
        ContentValues values = new ContentValues();
        values.put(DB_NAME, toString);
        MyApplication.db.update("appraise_table", values, "main_id", MyApplication.main_id + "");
    }
}
