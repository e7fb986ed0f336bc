/*
 * Runs an assessment page for the current record, keyed by MyApplication.main_id, with three
 * four-option radio groups, a remark field and a photo strip. onCreateView finds the widgets and
 * then restores the stored choices and remark. From then on, every check or edit is written
 * straight back to capability_table or remarks_table. When any group has an option past the first
 * checked, the photo strip is shown; otherwise the record's photos for this item are deleted and
 * the strip is hidden. After clicks, on resume and after a photo is deleted, isAllSelect tells the
 * parent fragment, under index 9, whether the page is complete.
 */
package com.ty.kobelco2.newAssessment.assessItems.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ty.kobelco2.R;
import com.ty.kobelco2.newAssessment.utils.ImageShowActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Utils;

import java.util.ArrayList;

/**
 * The constructor taking the parent fragment is kept for the callbacks; a fragment rebuilt by the
 * system uses the empty constructor and takes its parent fragment in onCreate.
 */
@SuppressLint("ValidFragment")
public class AssessItem10F extends Fragment {

    /**
     * Column of remarks_table that holds this page's remark text.
     */
    public final static String DB_NAME = "electrical_system";
    /**
     * Columns of capability_table that hold the checked index (0 to 3) of each group. A value of
     * -1 is treated as unanswered by whetherThereAllSelect, and initData skips it.
     */
    public final static String DB_NAME1 = "alarm";
    public final static String DB_NAME2 = "e_missing";
    public final static String DB_NAME3 = "aging_line";

    private RadioButton rbAlarm, rbMiss, rbAging;
    private RadioGroup rgAlarm, rgMiss, rgAging;
    private LinearLayout llImage, llPaizhao;
    private EditText etPartsDescription;

    /**
     * Root of the inflated layout. Every widget lookup goes through it, so nothing that uses it
     * may run before onCreateView.
     */
    private View view;

    public AssessItem10F(){

    }

    /**
     * Parent page that receives dialog(105) and getTargetView(9, ...). The value passed to the
     * constructor is replaced in onCreate.
     */
    private AssessItemsFragment context;

    public AssessItem10F(AssessItemsFragment context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment returns null when this fragment is not attached as a child, and the
        // cast throws if the parent is of another type.
        context = (AssessItemsFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_assess_items10,null);
        // initView must run first: it creates etPartsDescription and attaches the listeners that
        // initData relies on.
        initView();
        initData();
        return view;
    }

    /**
     * 初始化数据库中数据
     */
    private void initData() {
        // Only the first row for this main_id is read. Each column sits in its own try, so if one
        // read fails (no row, or an index past the array) it is logged and the other columns still
        // load. Example: alarm = 2 checks rbList1[2], which is rb_alarm_2.
        Cursor cursor = MyApplication.db.findDatas("capability_table","main_id = ?",new String[]{MyApplication.main_id+""});
        if (cursor!=null){
            cursor.moveToFirst();
            int position;

            try{
                position = cursor.getInt(cursor.getColumnIndex(DB_NAME1));
                if (position>=0){
                    rbAlarm = (RadioButton) view.findViewById(rbList1[position]);
                    // The group listener is already attached, so restoring the check fires
                    // mOnCheckedChange and writes the same index back.
                    rbAlarm.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem10F", "数据为空");
            }

            try{
                position = cursor.getInt(cursor.getColumnIndex(DB_NAME2));
                if (position>=0){
                    rbMiss = (RadioButton) view.findViewById(rbList2[position]);
                    rbMiss.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem10F", "数据为空");
            }
            try{
                position = cursor.getInt(cursor.getColumnIndex(DB_NAME3));
                if (position>=0){
                    rbAging = (RadioButton) view.findViewById(rbList3[position]);
                    rbAging.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem10F", "数据为空");
            }
        }
        cursor.close();

        Cursor cursor1 = MyApplication.db.findDatas("remarks_table","main_id = ?",new String[]{MyApplication.main_id+""});
        if (cursor1!=null){
            cursor1.moveToFirst();
            try{
                // setText fires textWatcher, which stores the same text again.
                etPartsDescription.setText(cursor1.getString(cursor1.getColumnIndex(DB_NAME)));
            }catch (Exception e){
                Log.e("AssessItem10F", "数据为空");
            }
        }
        cursor1.close();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        rgAlarm = (RadioGroup) view.findViewById(R.id.rg_alarm);
        rgMiss = (RadioGroup) view.findViewById(R.id.rg_miss);
        rgAging = (RadioGroup) view.findViewById(R.id.rg_aging);
        // One listener serves all three groups and tells them apart by the group id.
        rgAlarm.setOnCheckedChangeListener(mOnCheckedChange);
        rgMiss.setOnCheckedChangeListener(mOnCheckedChange);
        rgAging.setOnCheckedChangeListener(mOnCheckedChange);

        etPartsDescription = (EditText) view.findViewById(R.id.et_parts_description);
        etPartsDescription.addTextChangedListener(textWatcher);

        llImage = (LinearLayout) view.findViewById(R.id.ll_image);
        llPaizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);

        // The loop uses rbList1.length for all three arrays, which relies on each of them having
        // four entries.
        for (int i = 0; i < rbList1.length; i++) {
            view.findViewById(rbList1[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList2[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList3[i]).setOnClickListener(mOnClick);
        }
    }

    /**
     * Result of the last initDisplayPic call, which decides whether the photo strip is built.
     */
    private boolean isDisplayPic = true;
    /**
     * A button's index in these arrays is the value stored for its group. Index 0 is the only
     * option that does not enable photos.
     */
    int [] rbList1 = {R.id.rb_alarm_0,R.id.rb_alarm_1,R.id.rb_alarm_2,R.id.rb_alarm_3};
    int [] rbList2 = {R.id.rb_miss_0,R.id.rb_miss_1,R.id.rb_miss_2,R.id.rb_miss_3};
    int [] rbList3 = {R.id.rb_aging_0,R.id.rb_aging_1,R.id.rb_aging_2,R.id.rb_aging_3};
    /**
     * CompoundButton toggles before the click listener runs, so the new index has already been
     * stored by mOnCheckedChange when isAllSelect reads the database.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isAllSelect();
            isDisplayPic = initDisplayPic();
            showInScrollView(isDisplayPic);
        }
    };
    /**
     * Maps the group to column number 1–3 and the checked id to its index. Example: rg_miss with
     * rb_miss_2 checked leads to setDBData(2, 2), which writes 2 to e_missing. An id not in the
     * list, such as -1 after the check is cleared, writes nothing.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            int [] rbList = new int[4];
            int name = -1;
            switch (radioGroup.getId()){
                case R.id.rg_alarm:
                    rbList = rbList1;
                    name = 1;
                    break;
                case R.id.rg_miss:
                    rbList = rbList2;
                    name = 2;
                    break;
                case R.id.rg_aging:
                    rbList = rbList3;
                    name = 3;
                    break;
            }
            for (int j = 0; j < rbList.length; j++) {
                if (i == rbList[j]){
                    setDBData(name,j);
                }
            }
        }
    };
    /**
     * 根据点击的位置把对应的数据添加到数据库
     */
    private void setDBData(int name, int position) {
        ContentValues values = new ContentValues();
        switch (name){
            case 1:
                values.put(DB_NAME1,position);
                break;
            case 2:
                values.put(DB_NAME2,position);
                break;
            case 3:
                values.put(DB_NAME3,position);
                break;
        }
        MyApplication.db.update("capability_table",values,"main_id",MyApplication.main_id+"");
    }

    /**
     * Runs on every edit, so the whole field is written to the database on each keystroke.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            setDbData(editable);
        }
    };

    /**
     * 把填写的备注添加到数据库
     */
    private void setDbData(Editable editable) {
        ContentValues values = new ContentValues();
        if (editable.length() > 0) {
            values.put(DB_NAME, String.valueOf(editable));
        }else{
            values.put(DB_NAME,"");
        }
        MyApplication.db.update("remarks_table",values,"main_id",MyApplication.main_id+"");
    }

    /**
     * 添加按钮
     */
    private View getLastImageView() {
        final Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.paizhao);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(210, 210);//设置LinearLayout自身的大小
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(getActivity());
        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(200, 200);//设置ImageView自身的大小
        imageView.setLayoutParams(vp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(photo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.dialog(105);
            }
        });
        linearLayout.addView(imageView);
        return linearLayout;
    }

    /**
     * 根据path显示一张图片
     */
    private View getImageView(String path, final int position,  boolean isDelete) {
        final Bitmap photo = Utils.decodeBitmapFromFile(path, 200,200);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(210, 210);//设置LinearLayout自身的大小
        linearLayout.setLayoutParams(params);

        linearLayout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(getActivity());
        ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(200, 200);//设置ImageView自身的大小
        imageView.setLayoutParams(vp);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(photo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putBoolean("goneOrVisible", true);
                bundle.putStringArrayList("photosPath", listPaht);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delImgDialog(listPaht.get(position));
                return true;
            }
        });
        linearLayout.addView(imageView);
        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: initDisplayPic may delete this item's photos before showInScrollView
        // reads them, and isAllSelect then judges against the table as it stands after that.
        isDisplayPic = initDisplayPic();
        showInScrollView(isDisplayPic);
        isAllSelect();
    }

    /**
     * Scans each group from index 1 and returns true at the first checked button. Example: alarm
     * 0, miss 0, aging 2 gives true once the third loop reaches rb_aging_2. If nothing is found,
     * every photo row for this record and item is deleted and false is returned. The rbAging field
     * is overwritten with whichever button was checked last.
     */
    private boolean initDisplayPic() {
        for (int i = 1; i < rbList1.length; i++) {
            rbAging = (RadioButton) view.findViewById(rbList1[i]);
            if (rbAging.isChecked()){
                return true;
            }
        }
        for (int i = 1; i < rbList2.length; i++) {
            rbAging = (RadioButton) view.findViewById(rbList2[i]);
            if (rbAging.isChecked()){
                return true;
            }
        }
        for (int i = 1; i < rbList3.length; i++) {
            rbAging = (RadioButton) view.findViewById(rbList3[i]);
            if (rbAging.isChecked()){
                return true;
            }
        }

        MyApplication.db.delete("picture_video_table","main_id = ? and item_name = ?",new String[]{MyApplication.main_id+"","electrical_system"});
        return false;
    }

    /**
     * 对获取路径中的图片加载到单独的容器中
     */
    private ArrayList<String> listPaht = new ArrayList<String>();

    /**
     * Reloads listPaht from picture_video_table, then either rebuilds the strip or hides and
     * empties it.
     */
    private void showInScrollView(boolean isDisplayPic) {
        Cursor cursor = null;
        try {
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",
                    new String[]{String.valueOf(MyApplication.main_id), "electrical_system"});;
            // Cleared before reading so that a failed query leaves an empty list rather than stale
            // paths.
            listPaht.clear();
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String pahtpaht = cursor.getString(cursor.getColumnIndex("path"));
                    Log.e("pahtpaht====", "showInScrollView() = "+pahtpaht);
                    listPaht.add(pahtpaht);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            System.out.println("王五 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        }finally {
            cursor.close();
        }

        if (isDisplayPic){
            llPaizhao.setVisibility(View.VISIBLE);
            if (llImage.getChildCount() > 0) { // 清除去之前全部view,重新加载.
                llImage.removeAllViews();
            }

            if (listPaht.size() >= 0) {
                // Runs one step past the end so that the final step appends the camera tile.
                // Example: two paths produce the tiles path 0, path 1 and then the camera.
                for (int i = 0; i < listPaht.size() + 1; i++) {

                    if (i == listPaht.size()){
                        llImage.addView(getLastImageView());
                    }else {
                        String pat = listPaht.get(i);
                        llImage.addView(getImageView(pat, i, false));
                    }
                }
            }
        }else {
            llPaizhao.setVisibility(View.GONE);
            if (llImage.getChildCount() > 0) { // 清除去之前全部view,重新加载.
                llImage.removeAllViews();
            }
        }
    }

    /**
     * 创建一个删除照片的dialog
     */
    private void delImgDialog(final String path) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除该照片");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.db.delete("picture_video_table","item_name = ? and path = ?", new String[]{"electrical_system",path});
                showInScrollView(true);
                isAllSelect();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Reports this page's completeness to the parent under index 9.
     */
    public void isAllSelect() {
        if (selectIs()){
            context.getTargetView(9,true);
        }else{
            context.getTargetView(9,false);
        }
    }

    /**
     * 判断是否正确
     *          1：是否全选
     *          2：是否有误
     *          3：如果有误，是否有拍照
     */
    private boolean selectIs() {
        // The page is complete when every group is answered, and, if any answer is non-zero, at
        // least one photo exists. Example: alarm 0, miss 0, aging 1 with no photo gives false,
        // while all three at 0 give true.
        return whetherThereAllSelect() ? (whetherThereErr() ?  (whetherTherePhoto() ? true : false) : true ) : false;
    }

    /**
     * 是否拍照
     */
    private boolean whetherTherePhoto() {
        // Returns true as soon as a row with a non-empty path is found.
        Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",
                new String[]{String.valueOf(MyApplication.main_id), "electrical_system"});;
        if (cursor != null && cursor.getCount()>0){
            // moveToNext from the start position begins at the first row.
            while (cursor.moveToNext()){
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("path")))){
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 是否有误
     */
    private boolean whetherThereErr() {
        // True when any of the three columns is non-zero. An unanswered -1 also counts, but
        // selectIs checks answers first.
        Cursor cursor = MyApplication.db.findDatas("capability_table","main_id = ?",new String[]{MyApplication.main_id+""});
        if (cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex(DB_NAME1))!=0){
                cursor.close();
                return true;
            }else if (cursor.getInt(cursor.getColumnIndex(DB_NAME2))!=0){
                cursor.close();
                return true;
            }else if (cursor.getInt(cursor.getColumnIndex(DB_NAME3))!=0){
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 判断是否全选
     */
    private boolean whetherThereAllSelect() {
        // False when any column is -1. If there is no row at all, this returns true.
        Cursor cursor = MyApplication.db.findDatas("capability_table","main_id = ?",new String[]{MyApplication.main_id+""});
        if (cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex(DB_NAME1))==-1){
                cursor.close();
                return false;
            }else if (cursor.getInt(cursor.getColumnIndex(DB_NAME2))==-1){
                cursor.close();
                return false;
            }else if (cursor.getInt(cursor.getColumnIndex(DB_NAME3))==-1){
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }
}
