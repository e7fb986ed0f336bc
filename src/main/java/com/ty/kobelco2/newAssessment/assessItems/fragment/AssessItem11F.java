/*
 * Runs a remark-only page. On creation it loads the record's remark into the text field. Each edit
 * then tells the parent, under index 10, whether the field has text, and saves the text to
 * remarks_table for the current MyApplication.main_id.
 */
package com.ty.kobelco2.newAssessment.assessItems.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.MyApplication;

/**
 * The parent is passed in for callbacks; a system-recreated instance takes it in onCreate.
 */
@SuppressLint("ValidFragment")
public class AssessItem11F extends Fragment {

    /**
     * Column of remarks_table that holds this page's text. It is a different column from the one
     * used by the electrical page.
     */
    public final static String DB_NAME = "remarks";

    private View view;

    public AssessItem11F(){

    }

    /**
     * Parent page that receives getTargetView(10, ...). The value passed to the constructor is
     * replaced in onCreate.
     */
    private AssessItemsFragment context;

    public AssessItem11F(AssessItemsFragment context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment returns null when this fragment is not a child, and the cast throws if
        // the parent is of another type.
        context = (AssessItemsFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_assess_items11,null);
        // initView must run first so that the field exists and the watcher is attached. The stored
        // text loaded by initData then also reports to the parent and is written back.
        initView();
        initData();
        return view;
    }

    /**
     * 初始化数据库中数据
     */
    private void initData() {
        Cursor cursor = MyApplication.db.findDatas("remarks_table","main_id = ?",new String[]{MyApplication.main_id+""});
        if (cursor!=null){
            // If there is no row, getString throws. This is logged and the field stays empty.
            cursor.moveToFirst();
            try{
                etPartsDescription.setText(cursor.getString(cursor.getColumnIndex(DB_NAME)));
            }catch (Exception e){
                Log.e("AssessItem11F", "数据为空");
            }
        }
        cursor.close();
    }

    private EditText etPartsDescription;

    /**
     * 初始化控件
     */
    private void initView() {
        etPartsDescription = (EditText) view.findViewById(R.id.et_parts_description);
        etPartsDescription.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text counts as done for index 10. Clearing the field marks the page as
            // not done.
            if (editable.length() > 0) {
                context.getTargetView(10,true);
            }else{
                context.getTargetView(10,false);
            }
            // Empty text is written too, storing "" so a cleared remark is saved.
            setDbData(editable);
        }
    };
    /**
     * 把填写的备注添加到数据库
     */
    private void setDbData(Editable editable) {
        // The update is given the key column main_id and the current id, and only this one column
        // is put.
        ContentValues values = new ContentValues();
        if (editable.length() > 0) {
            values.put(DB_NAME, String.valueOf(editable));
        }else{
            values.put(DB_NAME,"");
        }
        MyApplication.db.update("remarks_table",values,"main_id",MyApplication.main_id+"");
    }



}
