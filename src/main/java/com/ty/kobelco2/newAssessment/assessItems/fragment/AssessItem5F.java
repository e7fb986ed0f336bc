/*
 * Records five condition ratings and a free-text description for the assessment row picked by
 * MyApplication.main_id, and writes every change to the database at once. Radio-group changes go
 * through mOnCheckedChange to setDBData, and text changes go through textWatcher to setDbData.
 * Clicks on any radio button decide whether the photo strip is shown and whether the page counts
 * as complete. The photo strip lists picture_video_table rows tagged with DB_NAME and ends with a
 * camera tile that hands control to the parent fragment. Completion is reported to the parent as
 * tab 4 and is judged from the stored ratings and photos, not from the widgets.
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

@SuppressLint("ValidFragment")
public class AssessItem5F extends Fragment {

    /**
     * DB_NAME is both the remarks_table column for the description and the item_name tag for this
     * page's photos. DB_NAME1 to DB_NAME5 are appraise_table columns, each holding the selected
     * index of one radio group.
     */
    public static final String DB_NAME = "up_body";
    public static final String DB_NAME1 = "deform";
    public static final String DB_NAME2 = "damaged";
    public static final String DB_NAME3 = "rust";
    public static final String DB_NAME4 = "up_dripping";
    public static final String DB_NAME5 = "up_missing";

    private View view;

    private RadioGroup rgAdistortion;
    private RadioGroup rgBroken;
    private RadioGroup rgRust;
    private RadioGroup rgDrip;
    private RadioGroup rgMiss;

    private RadioButton rbAdistortion;
    private RadioButton rbBroken;
    private RadioButton rbRust;
    private RadioButton rbDrip;
    private RadioButton rbMiss;

    private EditText  etPartsDescription;
    private LinearLayout llImage, llPaizhao;

    /**
     * Parent fragment that opens the camera dialog and receives the completion state. onCreate
     * replaces whatever the constructor stored with getParentFragment, so this fragment must be
     * hosted as a child of an AssessItemsFragment.
     */
    private AssessItemsFragment context;
    /**
     * Photo paths for this item, rebuilt on every showInScrollView call. Each thumbnail's position
     * indexes this list, and the image viewer is handed the same list.
     */
    private ArrayList<String> listPaht = new ArrayList<>();
    private boolean isDisplayPic = true;

    public AssessItem5F() {
    }

    public AssessItem5F(AssessItemsFragment context) {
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
        // initView must run before initData, because initData checks buttons and fills the
        // EditText that initView looks up. The listeners are already attached at that point, so
        // restoring the saved state fires them and writes the same values back to the database.
        view = inflater.inflate(R.layout.fragment_assess_items5, null);
        initView();
        initData();
        return view;
    }

    private void initData(){
        //Appraise中数据填充
        Cursor apprCursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id+""});
        if (null != apprCursor) {
            apprCursor.moveToFirst();
            try{
                int pos = apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME1));
                if (pos >= 0) {
                    rbAdistortion = (RadioButton) view.findViewById(rbList1[pos]);
                    rbAdistortion.setChecked(true);
                }
            }catch(Exception e){
                Log.e("AssessItem1F", "数据为空");
            }
            try{
                int pos = apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME2));
                if (pos >= 0) {
                    rbBroken = (RadioButton) view.findViewById(rbList2[pos]);
                    rbBroken.setChecked(true);
                }
            }catch(Exception e){
                Log.e("AssessItem1F", "数据为空");
            }
            try{
                int pos = apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME3));
                if (pos >= 0) {
                    rbRust = (RadioButton) view.findViewById(rbList3[pos]);
                    rbRust.setChecked(true);
                }
            }catch(Exception e){
                Log.e("AssessItem1F", "数据为空");
            }
            try{
                int pos = apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME4));
                if (pos >= 0) {
                    rbDrip = (RadioButton) view.findViewById(rbList4[pos]);
                    rbDrip.setChecked(true);
                }
            }catch(Exception e){
                Log.e("AssessItem1F", "数据为空");
            }
            try{
                int pos = apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME5));
                if (pos >= 0) {
                    rbMiss = (RadioButton) view.findViewById(rbList5[pos]);
                    rbMiss.setChecked(true);
                }
            }catch(Exception e){
                Log.e("AssessItem1F", "数据为空");
            }
        }
        apprCursor.close();

        //remarks的数据填充
        Cursor remaCursor = MyApplication.db.findDatas("remarks_table", "main_id = ?", new String[]{MyApplication.main_id+""});
        if (null != remaCursor) {
            remaCursor.moveToFirst();
            try{
                String str = remaCursor.getString(remaCursor.getColumnIndex(DB_NAME));
                etPartsDescription.setText(str);

            }catch(Exception e){
                Log.e("AssessItem11F", "数据为空");
            }
        }
        remaCursor.close();

    }

    private void initView() {
        rgAdistortion = (RadioGroup) view.findViewById(R.id.rg_adistortion);
        rgBroken = (RadioGroup) view.findViewById(R.id.rg_broken);
        rgRust = (RadioGroup) view.findViewById(R.id.rg_rust);
        rgDrip = (RadioGroup) view.findViewById(R.id.rg_drip);
        rgMiss = (RadioGroup) view.findViewById(R.id.rg_miss);

        rgAdistortion.setOnCheckedChangeListener(mOnCheckedChange);
        rgBroken.setOnCheckedChangeListener(mOnCheckedChange);
        rgRust.setOnCheckedChangeListener(mOnCheckedChange);
        rgDrip.setOnCheckedChangeListener(mOnCheckedChange);
        rgMiss.setOnCheckedChangeListener(mOnCheckedChange);

        etPartsDescription = (EditText) view.findViewById(R.id.et_parts_description);
        etPartsDescription.addTextChangedListener(textWatcher);

        llImage = (LinearLayout) view.findViewById(R.id.ll_image);
        llPaizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);

        // Every button also gets a click listener, because the click is what reruns the
        // photo-strip and completion checks. The group listener only stores the value.
        // CompoundButton toggles before it calls the click listener, so the new index is already
        // in the database when isAllSelect reads it. The loop uses rbList1's length, so the other
        // four arrays must be at least that long.
        for (int i = 0; i < rbList1.length; i++) {
            view.findViewById(rbList1[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList2[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList3[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList4[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList5[i]).setOnClickListener(mOnClick);
        }
    }

    /**
     * 根据item（歪斜、破损、生锈、滴漏、缺失）和索引位置向数据库写入选中项
     * @param item     item（1歪斜，2破损，3生锈，4滴漏，5缺失）
     * @param position 选中项在单选组中的索引
     */
    private void setDBData(int item,int position){
        // Builds a one-column update for the chosen rating. Example: item 3 with position 1 stores
        // rust = 1. An item outside 1 to 5 puts nothing into values.
        ContentValues values = new ContentValues();
        switch (item) {
            case 1:
                values.put(DB_NAME1,position);
                break;
            case 2:
                values.put(DB_NAME2,position);
                break;
            case 3:
                values.put(DB_NAME3,position);
                break;
            case 4:
                values.put(DB_NAME4,position);
                break;
            case 5:
                values.put(DB_NAME5,position);
                break;

        }

        MyApplication.db.update("appraise_table", values ,"main_id",MyApplication.main_id+"");

    }

    private void setDbData(Editable s){

        // Called on every text change, so the stored description always matches the field,
        // including an empty field.
        ContentValues values = new ContentValues();
        if (s.length() > 0) {
            values.put(DB_NAME, String.valueOf(s));
        } else {
            values.put(DB_NAME, "");
        }
        MyApplication.db.update("remarks_table",values,"main_id",MyApplication.main_id + "");

    }
    /**
     * 各单选组中RadioButton的id，索引即写入数据库的值
     */
    int[] rbList1 = {R.id.rb_adistortion_0, R.id.rb_adistortion_1, R.id.rb_adistortion_2, R.id.rb_adistortion_3};
    int[] rbList2 = {R.id.rb_broken_0, R.id.rb_broken_1, R.id.rb_broken_2, R.id.rb_broken_3};
    int[] rbList3 = {R.id.rb_rust_0, R.id.rb_rust_1, R.id.rb_rust_2, R.id.rb_rust_3};
    int[] rbList4 = {R.id.rb_drip_0, R.id.rb_drip_1, R.id.rb_drip_2, R.id.rb_drip_3};
    int[] rbList5 = {R.id.rb_miss_0, R.id.rb_miss_1, R.id.rb_miss_2, R.id.rb_miss_3};
    /**
     * Order matters here. isAllSelect reads the ratings just written. initDisplayPic may delete
     * this item's photos before showInScrollView reloads them.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAllSelect();
            isDisplayPic = initDisplayPic();
            showInScrollView(isDisplayPic);
        }
    };

    RadioGroup.OnCheckedChangeListener mOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The group id chooses the column number and the id list. Example: checking
            // rb_broken_3 gives item 2 and index 3, so damaged = 3. An unknown group gets item -1
            // and a zero-filled list, which matches no real id. A cleared group reports checkedId
            // -1, which also matches nothing, so nothing is written in either case.
            int rgItem = 0;
            int rgList[] = new int[4];
            switch (group.getId()) {
                case R.id.rg_adistortion:
                    rgItem = 1;
                    rgList = rbList1;
                    break;
                case R.id.rg_broken:
                    rgItem = 2;
                    rgList = rbList2;
                    break;
                case R.id.rg_rust:
                    rgItem = 3;
                    rgList = rbList3;
                    break;
                case R.id.rg_drip:
                    rgItem = 4;
                    rgList = rbList4;
                    break;
                case R.id.rg_miss:
                    rgItem = 5;
                    rgList = rbList5;
                    break;
                default:
                    rgItem = -1;
                    rgList = new int[4];
                    break;
            }
            //处理向数据库中放数据的控制
            for (int i = 0; i < rgList.length; i++) {
                if (checkedId == rgList[i]) {
                    setDBData(rgItem, i);
                }
            }

        }
    };

    /**
     * Builds the trailing camera tile: a 210 by 210 pixel container centring a 200 by 200 image. A
     * tap delegates to the parent's dialog with the argument 100.
     */
    private View getLastImageView() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.paizhao);
        //根据Bitmap对象创建ImageView对象  
        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(210, 210);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        final ImageView imageView1 = new ImageView(getActivity());
        ViewGroup.LayoutParams param1 = new ViewGroup.LayoutParams(200, 200);
        imageView1.setLayoutParams(param1);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView1.setImageBitmap(bm);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.dialog(100);
            }
        });
        linearLayout.addView(imageView1);

        return linearLayout;
    }

    /**
     * Builds one thumbnail in the same 210 and 200 pixel frames, decoded near 200 by 200 by Utils.
     * A tap opens ImageShowActivity at this position with the whole path list. A long press offers
     * to delete listPaht.get(position). The captured position stays valid because showInScrollView
     * rebuilds every thumbnail each time it refills listPaht.
     */
    private View getImageView(String path, final int position, final boolean goneOrVisible) {
        Bitmap bm = Utils.decodeBitmapFromFile(path, 200, 200);
        //根据Bitmap对象创建ImageView对象  

        LinearLayout linearLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(210, 210);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(getActivity());
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(200, 200);
        imageView.setLayoutParams(param);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bm);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putBoolean("goneOrVisible", true);
                bundle.putStringArrayList("photosPath", listPaht);
                intent.putExtras(bundle);
                startActivity(intent);    //进入到大图页面  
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
        isDisplayPic = initDisplayPic();
        showInScrollView(isDisplayPic);
        isAllSelect();
    }

    /**
     * 根据选择项判断是否显示拍照
     */
    private boolean initDisplayPic() {
        // Index 0 of each group is the normal choice, so the loops start at 1. Any checked button
        // at index 1 to 3 in any group returns true. Example: rust index 2 checked returns true in
        // the third loop.
        for (int i = 1; i < rbList1.length; i++) {
            rbAdistortion = (RadioButton) view.findViewById(rbList1[i]);
            if (rbAdistortion.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList2.length; i++) {
            rbAdistortion = (RadioButton) view.findViewById(rbList2[i]);
            if (rbAdistortion.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList3.length; i++) {
            rbAdistortion = (RadioButton) view.findViewById(rbList3[i]);
            if (rbAdistortion.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList4.length; i++) {
            rbAdistortion = (RadioButton) view.findViewById(rbList4[i]);
            if (rbAdistortion.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList5.length; i++) {
            rbAdistortion = (RadioButton) view.findViewById(rbList5[i]);
            if (rbAdistortion.isChecked()) {
                return true;
            }
        }
        // Reached only when every group is at index 0 or unchecked. It deletes all of this item's
        // photos for the current main_id, so setting every rating back to normal discards the
        // pictures taken.
        MyApplication.db.delete("picture_video_table", "main_id = ? and item_name = ?", new String[]{MyApplication.main_id + "", DB_NAME});
        return false;
    }

    /**
     * 在图片框中显示图片
     *
     * @param isDisplay 是否显示图片
     */
    private void showInScrollView(boolean isDisplay) {

        // The paths are always reloaded, even when the strip will be hidden, so listPaht stays in
        // line with the table.
        Cursor cursor = null;
        String path = null;
        try {
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), DB_NAME});
            //查询的数据存放到cursor中
            listPaht.clear();
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    path = cursor.getString(cursor.getColumnIndex("path"));
                    Log.e("pahtpaht====", "showInScrollView() = " + path);
                    listPaht.add(path);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            System.out.println("王小明 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Adds listPaht.size() + 1 children: one thumbnail per path, then the camera tile.
        // Example: two paths give thumbnails 0 and 1 and the camera tile at i = 2. With no photos,
        // only the camera tile appears.
        if (isDisplay) {//显示拍照信息

            llPaizhao.setVisibility(View.VISIBLE);
            if (llImage.getChildCount() > 0) llImage.removeAllViews();
            if (listPaht.size() >= 0) {
                for (int i = 0; i < listPaht.size() + 1; i++) {
                    if (i == listPaht.size()) {
                        llImage.addView(getLastImageView());
                    } else {
                        String path1 = listPaht.get(i);
                        llImage.addView(getImageView(path1, i, false));
                    }
                }
            }


        } else {//不显示
            // When the strip is hidden, its thumbnails are also removed, so a later display starts
            // from an empty layout.
            llPaizhao.setVisibility(View.GONE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }

        }
    }


    /**
     * 删除图片的确认对话框
     */
    private void delImgDialog(final String path) {

        // A long press on a thumbnail opens this confirmation. Removing a photo can leave an
        // abnormal rating without a picture, so completion is checked again afterwards.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除该照片");

        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the rows matching this item_name and path, then redraws the visible
                // strip. The strip is passed true because deletion is offered only while
                // thumbnails are shown.
                MyApplication.db.delete("picture_video_table", "item_name = ? and path = ?", new String[]{DB_NAME, path});
                showInScrollView(true);
                isAllSelect();

            }
        });
        // Cancel does nothing beyond dismissing the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();

    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Each edit is stored immediately; there is no separate save step for the description.
            setDbData(s);

        }
    };

    /**
     * Tells the parent whether tab 4 is complete. Called after clicks, on resume and after a photo
     * deletion.
     */
    public void isAllSelect() {
        if (selectIs()) {
            context.getTargetView(4, true);

        } else {
            context.getTargetView(4, false);
        }
    }

    /**
     * 遍历所有控件是否都选择完全，判断大拍照（不判断小拍照），当各选项都选，且无不正常项或已拍过照，才称此界面全部完成
     */
    private boolean selectIs() {
        // A page with every rating chosen and all ratings normal is complete. With every rating
        // chosen and at least one abnormal, it is complete only if a photo exists. Anything
        // unchosen makes it incomplete. Example: ratings 0, 0, 1, 0, 0 with no photo give false.
        boolean selectIs = true;
        selectIs = whetherThereAllSelect();
        if (selectIs && !whetherThereErr()) {//不判断小拍照

        } else if (selectIs && whetherThereErr()) {//真正的判断拍照
            if (!whetherTherePhoto()) {
                selectIs = false;
            }
        } else {
            selectIs = false;
        }
        return selectIs;
    }

    private boolean whetherTherePhoto() {
        boolean selectPhtoIs = false;
        // The cursor starts before the first row, so moveToNext visits every row. The result is
        // true at the first non-empty path; no rows gives false.
        Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), DB_NAME});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {  //遍历查询结果，获取data数据
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (!TextUtils.isEmpty(path)) {
                    selectPhtoIs = true;
                    break;
                }
            }
        }
        cursor.close();
        return selectPhtoIs;
    }

    /**
     * 判断是否有不正常项
     *
     * @return 有yes true，无false
     */
    private boolean whetherThereErr() {
        // Any stored value other than 0 counts as abnormal. This includes -1 for an unchosen
        // group, but selectIs consults this method only after whetherThereAllSelect has passed.
        // When no row exists, the result is false.
        boolean selectErrIs = false;
        Cursor apprCursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (null != apprCursor && apprCursor.getCount() > 0) {
            apprCursor.moveToFirst();
            if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME1)) != 0) {
                selectErrIs = true;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME2)) != 0) {
                selectErrIs = true;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME3)) != 0) {
                selectErrIs = true;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME4)) != 0) {
                selectErrIs = true;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME5)) != 0) {
                selectErrIs = true;
            } else {
                selectErrIs = false;
            }
        }
        apprCursor.close();
        return selectErrIs;
    }

    /**
     * 遍历所有的单选框是否都选择完全（排除小拍照）
     */
    private boolean whetherThereAllSelect() {

        // A stored -1 marks an unchosen group, and the first one found returns false. When no
        // appraise row exists, the method returns true.
        boolean selectIs = true;
        Cursor apprCursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (null != apprCursor && apprCursor.getCount() > 0) {
            apprCursor.moveToFirst();
            if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME1)) == -1) {
                selectIs = false;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME2)) == -1) {
                selectIs = false;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME3)) == -1) {
                selectIs = false;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME4)) == -1) {
                selectIs = false;
            } else if (apprCursor.getInt(apprCursor.getColumnIndex(DB_NAME5)) == -1) {
                selectIs = false;
            } else {
                selectIs = true;
            }
        }
        apprCursor.close();
        return selectIs;
    }
}
