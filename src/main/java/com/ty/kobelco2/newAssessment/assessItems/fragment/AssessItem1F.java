/*
 * Keeps one of eight radio choices in the usage_time column of the appraise_table row for
 * MyApplication.main_id. initView attaches the listeners before initData restores the saved
 * choice, so the restore fires the check listener and writes the same index back. A choice is
 * stored as its position in rbList, and a click on any button also calls getTargetView on the
 * parent.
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
 * 评估项目 机龄
 */
@SuppressLint("ValidFragment")
public class AssessItem1F extends Fragment {

    private View view;
    private RadioGroup rgYear;
    private RadioButton rbYear;
    /**
     * Parent fragment that receives the getTargetView calls. The constructor sets it, and onCreate
     * then replaces it.
     */
    private AssessItemsFragment context;

    public AssessItem1F(AssessItemsFragment context) {
        this.context = context;
    }

    public AssessItem1F() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset from the parent here so the field is set even after creation through the
        // no-argument constructor. A parent of another type throws ClassCastException.
        context = (AssessItemsFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assess_items1,null);
        initView();
        initData();
        return view;
    }

    private void initData() {
        Cursor cursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if(cursor!=null){
            cursor.moveToFirst();
            try {
                // When no row or column matches, this read throws and the catch only logs it, so
                // no button is checked.
                int usage_time = cursor.getInt(cursor.getColumnIndex("usage_time"));
                // A negative value means nothing is chosen yet. A value of 8 or more overflows
                // rbList and ends in the same catch.
                if(usage_time>=0) {
                    rbYear = view.findViewById(rbList[usage_time]);
                    rbYear.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }
        }
        cursor.close();

    }

    /**
     * Position in this array is the value stored in usage_time, so rb_year_3 is saved as 2.
     */
    int[] rbList={R.id.rb_year_1,R.id.rb_year_2,R.id.rb_year_3,R.id.rb_year_4,R.id.rb_year_5,R.id.rb_year_6,R.id.rb_year_7,R.id.rb_year_8};
    private void initView() {
        rgYear = view.findViewById(R.id.rg_year);
        rgYear.setOnCheckedChangeListener(mOnCheckedChange);
        for (int i=0;i<rbList.length;i++){
            view.findViewById(rbList[i]).setOnClickListener(mOnClick);
        }
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Fires on every click, even on the button that is already checked. The sibling items
            // pass 1, 2 and 3 here.
            context.getTargetView(0, true);
        }
    };

    RadioGroup.OnCheckedChangeListener mOnCheckedChange= new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                  // Maps the checked id back to its position. A cleared group reports -1, which
                  // matches nothing, so nothing is written.
                  for (int j = 0; j <rbList.length ; j++) {
                      if(i==rbList[j]){
                          setDBData(j);
                      }
                  }
        }
    };

    private void setDBData(int i) {
        ContentValues values=new ContentValues();
        values.put("usage_time",i);
        MyApplication.db.update("appraise_table",values,"main_id",MyApplication.main_id+"");
    }
}
