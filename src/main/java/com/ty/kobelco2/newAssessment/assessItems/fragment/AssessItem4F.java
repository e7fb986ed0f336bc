/*
 * Records which of nine accident options are ticked, as a JSON array of option numbers, in the
 * accident_type column of the appraise_table row matching MyApplication.main_id. Option 0 excludes
 * all the others: ticking it clears options 1 to 8, and ticking any of those clears it. When none
 * of 1 to 8 stays ticked, the value falls back to [0] with box 0 ticked again. initView binds the
 * nine boxes before initData parses the stored array back into ticks. Each click calls
 * getTargetView(3, true) on the parent, then rebuilds and writes the whole array.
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

import com.google.gson.JsonArray;
import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.MyApplication;

/**
 * 评估项目  经历过的事故
 */
@SuppressLint("ValidFragment")
public class AssessItem4F extends Fragment {
    /**
     * Column holding the array string, such as [2,5] or [0].
     */
    public static final String DB_NAME = "accident_type";
    private View view;
    private AssessItemsFragment context;
    /**
     * The suffix of each box equals the number stored for it in the array.
     */
    private CheckBox cbAccident0, cbAccident1, cbAccident2, cbAccident3, cbAccident4, cbAccident5, cbAccident6, cbAccident7, cbAccident8;
    CheckBox cbView[] = {cbAccident0, cbAccident1, cbAccident2, cbAccident3, cbAccident4, cbAccident5, cbAccident6, cbAccident7, cbAccident8};

    public AssessItem4F() {
    }

    public AssessItem4F(AssessItemsFragment context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the constructor argument with the parent fragment, so a fragment built without
        // arguments can still call getTargetView. Any other parent type throws ClassCastException.
        context = (AssessItemsFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assess_items4, null);
        initView();
        initData();
        return view;
    }

    private void initData() {
        Cursor cursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                // Removes brackets and quotes, so [2,5] becomes 2,5. A missing row, a null column
                // or an empty array each throws here or in parseInt and ends in the catch, leaving
                // every box unticked.
                String workTypes = cursor.getString(cursor.getColumnIndex(DB_NAME)).replace("[", "").replace("]", "").replaceAll("\"", "");
                String[] work = workTypes.split(",");
                int workType;
                if (work.length > 0) {
                    for (int i = 0; i < work.length; i++) {
                        workType = Integer.parseInt(work[i]);
                        // Only the numbers 0 to 8 tick a box. setChecked does not run the click
                        // listener, so restoring writes nothing back and does not apply the rule
                        // that option 0 excludes the others.
                        switch (workType) {
                            case 0:
                                cbAccident0.setChecked(true);
                                break;
                            case 1:
                                cbAccident1.setChecked(true);
                                break;
                            case 2:
                                cbAccident2.setChecked(true);
                                break;
                            case 3:
                                cbAccident3.setChecked(true);
                                break;
                            case 4:
                                cbAccident4.setChecked(true);
                                break;
                            case 5:
                                cbAccident5.setChecked(true);
                                break;
                            case 6:
                                cbAccident6.setChecked(true);
                                break;
                            case 7:
                                cbAccident7.setChecked(true);
                                break;
                            case 8:
                                cbAccident8.setChecked(true);
                                break;

                        }
                    }
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }

        }
        cursor.close();
    }

    private void initView() {
        cbAccident0 = view.findViewById(R.id.cb_accident_0);
        cbAccident1 = view.findViewById(R.id.cb_accident_1);
        cbAccident2 = view.findViewById(R.id.cb_accident_2);
        cbAccident3 = view.findViewById(R.id.cb_accident_3);
        cbAccident4 = view.findViewById(R.id.cb_accident_4);
        cbAccident5 = view.findViewById(R.id.cb_accident_5);
        cbAccident6 = view.findViewById(R.id.cb_accident_6);
        cbAccident7 = view.findViewById(R.id.cb_accident_7);
        cbAccident8 = view.findViewById(R.id.cb_accident_8);
        cbAccident0.setOnClickListener(mOnClick);
        cbAccident1.setOnClickListener(mOnClick);
        cbAccident2.setOnClickListener(mOnClick);
        cbAccident3.setOnClickListener(mOnClick);
        cbAccident4.setOnClickListener(mOnClick);
        cbAccident5.setOnClickListener(mOnClick);
        cbAccident6.setOnClickListener(mOnClick);
        cbAccident7.setOnClickListener(mOnClick);
        cbAccident8.setOnClickListener(mOnClick);

    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            context.getTargetView(3, true);
            // Counts the ticked boxes among 1 to 8 after the exclusivity step. Box 0 is never
            // counted.
            int i = 0;
            // The box has already toggled when this runs, so the clears below act on its new
            // state.
            switch (view.getId()) {
                // Ticking or unticking box 0 clears every other box, so i stays 0 and the fallback
                // below always ends with [0].
                case R.id.cb_accident_0:
                    cbAccident1.setChecked(false);
                    cbAccident2.setChecked(false);
                    cbAccident3.setChecked(false);
                    cbAccident4.setChecked(false);
                    cbAccident5.setChecked(false);
                    cbAccident6.setChecked(false);
                    cbAccident7.setChecked(false);
                    cbAccident8.setChecked(false);
                    i = 0;
                    break;
                default:
                    // Any of boxes 1 to 8 clears box 0, even when the click unticks that box.
                    cbAccident0.setChecked(false);
                    break;

            }
            // Built in ascending order from the box states. Boxes 2 and 5 ticked give [2,5], with
            // i equal to 2.
            JsonArray jsonArray = new JsonArray();
            if (cbAccident0.isChecked())
                jsonArray.add(0);
            if (cbAccident1.isChecked()) {
                jsonArray.add(1);
                i++;
            }
            if (cbAccident2.isChecked()) {
                jsonArray.add(2);
                i++;
            }
            if (cbAccident3.isChecked()) {
                jsonArray.add(3);
                i++;
            }
            if (cbAccident4.isChecked()) {
                jsonArray.add(4);
                i++;
            }
            if (cbAccident5.isChecked()) {
                jsonArray.add(5);
                i++;
            }
            if (cbAccident6.isChecked()) {
                jsonArray.add(6);
                i++;
            }
            if (cbAccident7.isChecked()) {
                jsonArray.add(7);
                i++;
            }
            if (cbAccident8.isChecked()) {
                jsonArray.add(8);
                i++;
            }
            // no accident chosen: fall back to the "none" option
            if (i == 0) {
                // Starts over so the result is exactly [0], whether the array held [] or already
                // [0]. For example, unticking the last of boxes 1 to 8 saves [0] and ticks box 0
                // again.
                jsonArray = new JsonArray();
                jsonArray.add(0);
                cbAccident0.setChecked(true);
            }
            setDBData(jsonArray.toString());
        }
    };

    private void setDBData(String toString) {
        ContentValues values = new ContentValues();
        values.put(DB_NAME, toString);
        MyApplication.db.update("appraise_table", values, "main_id", MyApplication.main_id + "");

    }
}
