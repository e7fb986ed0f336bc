/*
 * Runs a page with one radio group of twenty-one options. The checked option's index is stored in
 * the content column of market_trend_table for the current MyApplication.main_id, and on creation
 * the stored index is checked again. Clicking any option marks the page complete, under index 11,
 * in the parent.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.MyApplication;

@SuppressLint("ValidFragment")
public class AssessItem12F extends Fragment {

    /**
     * Column of market_trend_table that holds the checked index, from 0 to 20.
     */
    public final static String DB_NAME = "content";

    private RadioButton rbCorrect;
    private RadioGroup rgCorrect;


    private View view;

    public AssessItem12F(){

    }

    private AssessItemsFragment context;

    public AssessItem12F(AssessItemsFragment context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (AssessItemsFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_assess_items12,null);
        // Listeners are attached before initData, so restoring the stored check fires
        // mOnCheckedChange and rewrites the same index.
        initView();
        initData();
        return view;
    }
    private void initData() {
        Cursor cursor = MyApplication.db.findDatas("market_trend_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null) {
            cursor.moveToFirst();
            int position;
            try {
                // Example: content = 4 checks rbList[4], which is rb_correct_5. A negative value
                // leaves the group unchecked, and a missing row or an index past 20 throws and is
                // logged.
                position = cursor.getInt(cursor.getColumnIndex(DB_NAME));
                if (position >= 0) {
                    rbCorrect = (RadioButton) view.findViewById(rbList[position]);
                    rbCorrect.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
        }
        cursor.close();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        rgCorrect = (RadioGroup) view.findViewById(R.id.rg_correct);

        rgCorrect.setOnCheckedChangeListener(mOnCheckedChange);

        for (int i = 0; i < rbList.length; i++) {
            view.findViewById(rbList[i]).setOnClickListener(mOnClick);
        }
    }

    /**
     * A button's index here is what gets stored, so rb_correct_1 is saved as 0. The buttons are
     * numbered one higher than their stored value.
     */
    int [] rbList = {R.id.rb_correct_1, R.id.rb_correct_2, R.id.rb_correct_3, R.id.rb_correct_4, R.id.rb_correct_5, R.id.rb_correct_6,R.id.rb_correct_7,
            R.id.rb_correct_8,R.id.rb_correct_9,R.id.rb_correct_10,R.id.rb_correct_11,R.id.rb_correct_12,R.id.rb_correct_13,R.id.rb_correct_14,
            R.id.rb_correct_15,R.id.rb_correct_16,R.id.rb_correct_17,R.id.rb_correct_18,R.id.rb_correct_19,R.id.rb_correct_20,R.id.rb_correct_21};

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reports true on every click. Nothing on this page reports false.
            context.getTargetView(11,true);
        }
    };
    RadioGroup.OnCheckedChangeListener mOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Finds the index of the checked id. An id not in the list, such as -1 after the check
            // is cleared, stores nothing.
            for (int j = 0; j < rbList.length; j++) {
                if (i == rbList[j]){
                    setDBData(j);
                }
            }
        }
    };
    private void setDBData(int position) {
        ContentValues values = new ContentValues();
        values.put(DB_NAME, position);

        // The update is given the key column main_id and the current id.
        MyApplication.db.update("market_trend_table", values, "main_id", MyApplication.main_id + "");
    }



}
