/*
 * Edits one assessment page that rates six hydraulic parts with four-option radio groups and adds
 * a free-text remark and photos, all saved through MyApplication.db under the current
 * MyApplication.main_id. onCreateView wires the listeners first and then loads the stored ratings
 * and remark, so the load writes the same values back. Every later change to a group or to the
 * text is written to the database at once. Clicks and onResume then decide whether the photo strip
 * shows and report the page's completeness to the parent AssessItemsFragment, which also handles
 * the camera tile.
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
 * Lint flags fragments with non-default constructors; the annotation silences that because the
 * one-argument constructor is kept alongside the no-argument one.
 */
@SuppressLint("ValidFragment")
public class AssessItem8F extends Fragment {


    /**
     * Used in two places: as the remark column in remarks_table and as the item_name that ties
     * photo rows in picture_video_table to this page.
     */
    public  static final String DB_NAME = "hydraulic_system";
    /**
     * DB_NAME1 to DB_NAME6 are capability_table columns. Each holds the index, 0 to 3, of the
     * chosen button in the matching rbList array, and -1 counts as not yet chosen in
     * whetherThereAllSelect.
     */
    public  static final String DB_NAME1 = "pumping";
    public  static final String DB_NAME2 = "multipath_control";
    public  static final String DB_NAME3 = "rotation";
    public  static final String DB_NAME4 = "walk_motor";
    public  static final String DB_NAME5 = "cylinder";
    public  static final String DB_NAME6 = "overall_action";


    private View view;
    /**
     * Reassigned in onCreate from getParentFragment(), so the value passed to the constructor only
     * lasts until the fragment is created.
     */
    private AssessItemsFragment context;

    private RadioGroup rgHydraulicPump;
    private RadioGroup rgMultiValve;
    private RadioGroup rgRotate;
    private RadioGroup rgAction;
    private RadioGroup rgWalk;
    private RadioGroup rgCylinder;


    private RadioButton rbHydraulicPump;
    private RadioButton rbMultiValve;
    private RadioButton rbRotate;
    private RadioButton rbAction;
    private RadioButton rbWalk;
    private RadioButton rbCylinder;

    /**
     * 部位描述
     */
    private EditText etPartsDescription;

    private LinearLayout llImage;
    private LinearLayout llPaizhao;

    /**
     * Position in each array is the value stored in the database, so the button order here must
     * match the stored codes. Index 0 counts as the no-fault answer in initDisplayPic and
     * whetherThereErr.
     */
    int []  rbList1 = {R.id.rb_hydraulic_pump_0, R.id.rb_hydraulic_pump_1, R.id.rb_hydraulic_pump_2, R.id.rb_hydraulic_pump_3};
    int []  rbList2 = {R.id.rb_multi_valve_0, R.id.rb_multi_valve_1, R.id.rb_multi_valve_2, R.id.rb_multi_valve_3};
    int []  rbList3 = {R.id.rb_rotate_0, R.id.rb_rotate_1, R.id.rb_rotate_2, R.id.rb_rotate_3};
    int []  rbList4 = {R.id.rb_walk_0, R.id.rb_walk_1, R.id.rb_walk_2, R.id.rb_walk_3};
    int []  rbList5 = {R.id.rb_cylinder_0, R.id.rb_cylinder_1, R.id.rb_cylinder_2, R.id.rb_cylinder_3};
    int []  rbList6 = {R.id.rb_action_0, R.id.rb_action_1, R.id.rb_action_2, R.id.rb_action_3};

    /**
     * Paths of this page's photos, rebuilt by showInScrollView. Thumbnail positions index into it,
     * and it is handed to the image viewer.
     */
    private ArrayList<String> listPaht = new ArrayList<>();
    private boolean isDisplayPic = true;

    /**
     * Keeps the parent for callers that build the page directly; onCreate replaces it with the
     * real parent fragment anyway.
     */
    public AssessItem8F(AssessItemsFragment context) {

        this.context = context;
    }

    /**
     * Needed so the framework can recreate the fragment; context is then filled in by onCreate.
     */
    public AssessItem8F() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (AssessItemsFragment) getParentFragment();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assess_items8, null);
        // initView must run first, because initData checks buttons and sets text on the views it
        // looks up.
        initView();
        initData();
        return view;
    }

    private void initData() {
        // Loads the single capability row for this assessment and checks the stored button in each
        // group.
        Cursor cursor = MyApplication.db.findDatas("capability_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if( cursor != null ) {
            cursor.moveToFirst();


            try {
                // Each column sits in its own try, so a missing or bad value in one group is
                // logged and the other groups still load. Example: pumping = 2 checks
                // rb_hydraulic_pump_2.
                int i = cursor.getInt(cursor.getColumnIndex(DB_NAME1));

                // A stored -1 leaves the group with nothing checked. The listeners are already
                // attached, so setChecked fires mOnCheckedChange and writes the same index back.
                if (i >= 0){
                    rbHydraulicPump = ((RadioButton)view.findViewById(rbList1[i]));
                    rbHydraulicPump.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }


            try {
                int i = cursor.getInt(cursor.getColumnIndex(DB_NAME2));

                if (i >= 0){
                    rbMultiValve = ((RadioButton)view.findViewById(rbList2[i]));
                    rbMultiValve.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }


            try {
                int i = cursor.getInt(cursor.getColumnIndex(DB_NAME3));

                if (i >= 0){
                    rbRotate = ((RadioButton)view.findViewById(rbList3[i]));
                    rbRotate.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }


            try {
                int i = cursor.getInt(cursor.getColumnIndex(DB_NAME4));

                if (i >= 0){
                    rbWalk = ((RadioButton)view.findViewById(rbList4[i]));
                    rbWalk.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }


            try {
                int i = cursor.getInt(cursor.getColumnIndex(DB_NAME5));

                if (i >= 0){
                    rbCylinder = ((RadioButton)view.findViewById(rbList5[i]));
                    rbCylinder.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }


            try {
                int i = cursor.getInt(cursor.getColumnIndex(DB_NAME6));

                if (i >= 0){
                    rbAction = ((RadioButton)view.findViewById(rbList6[i]));
                    rbAction.setChecked(true);
                }
            }catch (Exception e){
                Log.e("AssessItem1F","数据为空");
            }
        }
        cursor.close();

        // Loads the remark. setText triggers textWatcher, which saves the same text back to
        // remarks_table.
        Cursor cursor1 = MyApplication.db.findDatas("remarks_table", "main_id = ?", new String[]{MyApplication.main_id + ""});

        if( cursor1 != null ){
            cursor1.moveToFirst();
            try {
                String capabilityText = cursor1.getString(cursor1.getColumnIndex(DB_NAME));
                etPartsDescription.setText(capabilityText);
            }catch (Exception e){
                Log.e("AssessItem11F","数据为空");
            }
        }
        cursor1.close();
    }


    private void initView() {
        rgHydraulicPump = (RadioGroup) view.findViewById(R.id.rg_hydraulic_pump);
        rgMultiValve = (RadioGroup) view.findViewById(R.id.rg_multi_valve);
        rgRotate = (RadioGroup) view.findViewById(R.id.rg_rotate);
        rgAction =  (RadioGroup) view.findViewById(R.id.rg_action);
        rgWalk =  (RadioGroup) view.findViewById(R.id.rg_walk);
        rgCylinder = (RadioGroup) view.findViewById(R.id.rg_cylinder);



        // One shared listener serves all six groups; it tells them apart by group id.
        rgHydraulicPump.setOnCheckedChangeListener(mOnCheckedChange);
        rgMultiValve.setOnCheckedChangeListener(mOnCheckedChange);
        rgRotate.setOnCheckedChangeListener(mOnCheckedChange);
        rgAction.setOnCheckedChangeListener(mOnCheckedChange);
        rgWalk.setOnCheckedChangeListener(mOnCheckedChange);
        rgCylinder.setOnCheckedChangeListener(mOnCheckedChange);

        etPartsDescription = (EditText) view.findViewById(R.id.et_parts_description);

        etPartsDescription.addTextChangedListener(textWatcher);

        llImage = (LinearLayout) view.findViewById(R.id.ll_image);
        llPaizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);


        // All six arrays have four entries, so one loop over rbList1's length covers every button.
        for (int i = 0; i < rbList1.length; i++) {
            view.findViewById(rbList1[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList2[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList3[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList4[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList5[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList6[i]).setOnClickListener(mOnClick);
        }
    }

    /**
     * Runs on a tap after the radio button has toggled, so the checked-change listener has already
     * stored the new choice. Completeness and photo visibility therefore read the updated data.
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
            // num chooses the column in setDBData. Note that num 4 is the walk group and num 6 is
            // the action group, matching DB_NAME4 and DB_NAME6.
            int num = -1, count = 4;
            int[] rbList = new int[count];
            switch (group.getId()) {
                case R.id.rg_hydraulic_pump:
                    rbList = rbList1;
                    num = 1;
                    break;
                case R.id.rg_multi_valve:
                    rbList = rbList2;
                    num = 2;
                    break;
                case R.id.rg_rotate:
                    rbList = rbList3;
                    num = 3;
                    break;
                case R.id.rg_walk:
                    rbList = rbList4;
                    num = 4;
                    break;
                case R.id.rg_cylinder:
                    rbList = rbList5;
                    num = 5;
                    break;
                case R.id.rg_action:
                    rbList = rbList6;

                    num = 6;
                    break;

            }

            // Turns the checked view id back into its index. Example: checking rb_rotate_3 stores
            // 3 in the rotation column.
            for (int i = 0; i < rbList.length; i++) {
                if (checkedId == rbList[i]) {
                    setDBData(num, i);
                }
            }

        }
    };

    /**
     * 给数据库存数据
     *
     * @param num
     * @param i
     */
    private void setDBData(int num, int i) {

        ContentValues values = new ContentValues();

        // An unknown num leaves values empty, so the update carries no columns.
        switch (num) {

            case 1:
                values.put(DB_NAME1, i);
                break;
            case 2:
                values.put(DB_NAME2, i);
                break;
            case 3:
                values.put(DB_NAME3, i);
                break;
            case 4:
                values.put(DB_NAME4, i);
                break;
            case 5:
                values.put(DB_NAME5, i);
                break;
            case 6:
                values.put(DB_NAME6, i);
                break;
        }

        // Updates the capability_table row for the current main_id, which is passed as the value
        // for the main_id column.
        MyApplication.db.update("capability_table", values, "main_id", MyApplication.main_id + "");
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
            // Saves on every edit, so each keystroke writes the whole remark.
            setDbData(s);
        }

    };

    private void setDbData(Editable s) {

        ContentValues values = new ContentValues();
        // Both branches store the text as a String; an empty field is saved as "" rather than
        // removing the column.
        if (s.length() > 0){
            values.put(DB_NAME, String.valueOf(s));
        }else {
            values.put(DB_NAME, "");
        }
        MyApplication.db.update("remarks_table", values, "main_id", MyApplication.main_id + "");

    }

    /**
     * 最后一张照片
     *
     * @return
     */
    private View getLastImageView() {
        // Builds the trailing camera tile shown after the thumbnails. Tapping it asks the parent
        // to open dialog 103.
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.paizhao);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        // The 210 by 210 wrapper around the 200 by 200 image leaves a 5-pixel margin on each side.
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(210, 210));
        linearLayout.setGravity(Gravity.CENTER);
        ImageView iv = new ImageView(getActivity());
        iv.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(photo);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.dialog(103);
            }
        });
        linearLayout.addView(iv);
        return linearLayout;
    }

    /**
     * 拍照图片
     *
     * @return
     */
    private View getImageView(final String path, final int position, final boolean goneOrVisible) {

        // Decodes the photo at about thumbnail size instead of full size to keep memory low.
        Bitmap photo = Utils.decodeBitmapFromFile(path, 200, 200);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(210, 210));
        linearLayout.setGravity(Gravity.CENTER);

        ImageView iv = new ImageView(getActivity());
        iv.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(photo);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the full-screen viewer at this thumbnail's index with the whole path list,
                // so the user can page through the other photos.
                Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putBoolean("goneOrVisible", true);
                bundle.putStringArrayList("photosPath", listPaht);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the path by position from listPaht at the moment of the long press;
                // showInScrollView rebuilds the strip after each deletion, so positions stay in
                // line with the list.
                delImgDialog(listPaht.get(position));
                return true;
            }
        });
        linearLayout.addView(iv);
        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The choices may have changed while the page was hidden, so photo visibility and
        // completeness are worked out again on each resume.
        isDisplayPic = initDisplayPic();
        showInScrollView(isDisplayPic);
        isAllSelect();
    }


    private boolean initDisplayPic() {
        // Each loop starts at index 1, so only a non-zero choice, one counted as a fault, shows
        // the photo strip. Example: all groups at 0 or unset falls through to the delete and
        // returns false.
        for (int j = 1; j < rbList1.length; j++) {
            // rbAction is reused here as a scratch variable; it also held the action button set in
            // initData.
            rbAction = (RadioButton) view.findViewById(rbList1[j]);
            if (rbAction.isChecked()) {
                return true;
            }
        }
        for (int j = 1; j < rbList2.length; j++) {
            rbAction = (RadioButton) view.findViewById(rbList2[j]);
            if (rbAction.isChecked()) {
                return true;
            }
        }
        for (int j = 1; j < rbList3.length; j++) {
            rbAction = (RadioButton) view.findViewById(rbList3[j]);
            if (rbAction.isChecked()) {
                return true;
            }
        }
        for (int j = 1; j < rbList4.length; j++) {
            rbAction = (RadioButton) view.findViewById(rbList4[j]);
            if (rbAction.isChecked()) {
                return true;
            }
        }
        for (int j = 1; j < rbList5.length; j++) {
            rbAction = (RadioButton) view.findViewById(rbList5[j]);
            if (rbAction.isChecked()) {
                return true;
            }
        }
        for (int j = 1; j < rbList6.length; j++) {
            rbAction = (RadioButton) view.findViewById(rbList6[j]);
            if (rbAction.isChecked()) {
                return true;
            }
        }

        //如果有图片先把图片删了
        MyApplication.db.delete("picture_video_table", "main_id = ? and item_name = ?",
                new String[]{MyApplication.main_id + "", DB_NAME});

        // Reached only when no group has a fault choice, after this page's stored photos for the
        // current main_id have been removed.
        return false;
    }

    private void showInScrollView(boolean isVisible) {
        Cursor cursor = null;
        try {
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",
                    new String[]{String.valueOf(MyApplication.main_id), DB_NAME});//Table_name,where,where值

            // Clearing first keeps the list from building up duplicates across calls; the list is
            // reloaded even when the strip will be hidden.
            listPaht.clear();
            // Reads every row's path in query order, which sets the thumbnail positions.
            if (cursor.getCount() != 0) {
                //列出单个字段的值
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String str = cursor.getString(cursor.getColumnIndex("path"));
                    Log.e("pahtpaht====", "showInScrollView() = " + str);
                    listPaht.add(str);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            System.out.println("李四 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // When visible, the strip is rebuilt from scratch so deleted photos vanish and new ones
        // appear.
        if (isVisible) {
            llPaizhao.setVisibility(View.VISIBLE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
            if (listPaht.size() >= 0) {
                // Loops one past the end so the last pass adds the camera tile. Example: two paths
                // give passes 0, 1 and 2, which make two thumbnails and then the tile, three
                // children in all.
                for (int i = 0; i < listPaht.size() + 1; i++) {

                    if (i == listPaht.size()) {
                        llImage.addView(getLastImageView());
                    } else {
                        String path = listPaht.get(i);
                        llImage.addView(getImageView(path, i, false));
                    }
                }
            }
        } else {
            // Hiding also drops the old thumbnails, so nothing old is still there when the strip
            // shows again.
            llPaizhao.setVisibility(View.GONE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
        }
    }

    private void delImgDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除该照片");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matches the photo row by item name and path; the strip is then rebuilt and
                // completeness checked again, since a missing photo can make the page incomplete.
                MyApplication.db.delete("picture_video_table", "item_name = ? and path = ?",
                        new String[]{DB_NAME, path});


                // Passes true directly, because the photo strip was already showing when the long
                // press that opened the dialog happened.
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
     * Reports this page's completion to the owning fragment under index 7.
     */
    public void isAllSelect(){
        if (selectIs()) {
            context.getTargetView(7, true);
        } else {
            context.getTargetView(7, false);
        }
    }


    /**
     * The page counts as complete when every group has a choice and, if any choice is a fault, at
     * least one photo exists. Example: all six at 0 gives true; one group at 2 with no photo gives
     * false.
     */
    private boolean selectIs(){
        if (whetherThereAllSelect()){

            // A fault with no photo is the only case among fully chosen pages that stays
            // incomplete.
            if (whetherThereErr()&&!whetherTherePhoto()){
                return false;
            }else {
                return true;
            }

        }else {
            return false;
        }

    }

    /**
     * True as soon as one of this page's photo rows has a non-empty path.
     */
    private boolean whetherTherePhoto(){
        Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",
                new String[]{String.valueOf(MyApplication.main_id), DB_NAME});
        if (cursor != null && cursor.getCount() > 0){
            // A fresh cursor sits before the first row, so moveToNext reaches row 0 first and the
            // loop visits every row.
            while (cursor.moveToNext()){
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (!TextUtils.isEmpty(path)){
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }

    /**
     * True if any of the six stored choices is not 0. Unset values of -1 count here too, but
     * selectIs only asks after whetherThereAllSelect has ruled them out.
     */
    private boolean whetherThereErr(){
        Cursor cursor = MyApplication.db.findDatas("capability_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if( cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            // Columns are checked in a fixed order and the method returns at the first non-zero
            // one, closing the cursor on each exit.
            int hydraulicPump = cursor.getInt(cursor.getColumnIndex(DB_NAME1));
            if (hydraulicPump != 0){
                cursor.close();
                return true;
            }
            int multiValve = cursor.getInt(cursor.getColumnIndex(DB_NAME2));
            if (multiValve != 0){
                cursor.close();
                return true;
            }
            int rotate = cursor.getInt(cursor.getColumnIndex(DB_NAME3));
            if (rotate != 0){
                cursor.close();
                return true;
            }
            int  walkMotor = cursor.getInt(cursor.getColumnIndex(DB_NAME4));
            if (walkMotor != 0){
                cursor.close();
                return true;
            }
            int cylinder = cursor.getInt(cursor.getColumnIndex(DB_NAME5));
            if (cylinder != 0){
                cursor.close();
                return true;
            }
            int action = cursor.getInt(cursor.getColumnIndex(DB_NAME6 ));
            if (action != 0){
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Returns false at the first column still at -1. With no capability row at all it falls
     * through and returns true.
     */
    private boolean whetherThereAllSelect(){
        Cursor cursor = MyApplication.db.findDatas("capability_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if( cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            int hydraulicPump = cursor.getInt(cursor.getColumnIndex(DB_NAME1));
            if (hydraulicPump == -1){
                cursor.close();
                return false;
            }
            int multiValve = cursor.getInt(cursor.getColumnIndex(DB_NAME2));
            if (multiValve == -1){
                cursor.close();
                return false;
            }
            int rotate = cursor.getInt(cursor.getColumnIndex(DB_NAME3));
            if (rotate == -1){
                cursor.close();
                return false;
            }
            int  walkMotor = cursor.getInt(cursor.getColumnIndex(DB_NAME4));
            if (walkMotor == -1){
                cursor.close();
                return false;
            }
            int cylinder = cursor.getInt(cursor.getColumnIndex(DB_NAME5));
            if (cylinder == -1){
                cursor.close();
                return false;
            }
            int action = cursor.getInt(cursor.getColumnIndex(DB_NAME6 ));
            if (action == -1){
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }
}
