/*
 * Stores one of eight radio choices, as its rbList position, in the work_time column of the
 * appraise_table row matching MyApplication.main_id, and restores it when the view is built. The
 * listeners are attached before the saved value is checked, so the restore goes through the check
 * listener and rewrites the same number. Each button click also calls getTargetView(1, true) on
 * the parent.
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

/**
 * 评估项目  作业时间
 */
@SuppressLint("ValidFragment")
public class AssessItem2F extends Fragment {
    /**
     * Column read in initData and written in setDBData. It holds an rbList position.
     */
    public static final String DB_NAME = "work_time";
    private View view;
    private RadioGroup rgTime;
    private RadioButton rbTime;
    private AssessItemsFragment context;
    public AssessItem2F() {
    }

    public AssessItem2F(AssessItemsFragment context) {
        this.context = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the constructor argument with the parent fragment, so the reference is set
        // even when the fragment was built without arguments. The parent must be an
        // AssessItemsFragment.
        context = (AssessItemsFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_assess_items2, null);
        initView();
        initData();
        return view;
    }

    private void initData() {
        Cursor cursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if(cursor!=null){
            cursor.moveToFirst();
            try {
                // Throws when no row matched or the column is absent. The catch logs it and leaves
                // the group unchecked.
                int usage_time = cursor.getInt(cursor.getColumnIndex(DB_NAME));
                if(usage_time>=0) {
                    // A value of 0 checks rb_time_1 and 7 checks rb_time_8. Larger values throw
                    // and are caught.
                    rbTime = view.findViewById(rbList[usage_time]);
                    rbTime.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }
        }
        cursor.close();
    }

    int[] rbList={R.id.rb_time_1,R.id.rb_time_2,R.id.rb_time_3,R.id.rb_time_4,R.id.rb_time_5,R.id.rb_time_6,R.id.rb_time_7,R.id.rb_time_8};

    private void initView() {
        rgTime = view.findViewById(R.id.rg_time);
        rgTime.setOnCheckedChangeListener(mOnCheckedChange);
        for (int i=0;i<rbList.length;i++){
            view.findViewById(rbList[i]).setOnClickListener(mOnClick);
        }
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            context.getTargetView(1, true);
        }
    };

    RadioGroup.OnCheckedChangeListener mOnCheckedChange= new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Translates the checked id into the index that is stored, so rb_time_5 becomes 4. An
            // id of -1 after clearing writes nothing.
            for (int j = 0; j <rbList.length ; j++) {
                if(i==rbList[j]){
                    setDBData(j);
                }
            }
        }
    };

    private void setDBData(int i) {
        ContentValues values=new ContentValues();
        values.put(DB_NAME,i);
        MyApplication.db.update("appraise_table",values,"main_id",MyApplication.main_id+"");
    }
}
