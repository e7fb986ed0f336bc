/*
 * Edits the engine-system part of an assessment: five four-choice radio groups, a remark text and
 * a photo strip, all kept in the app database under the current MyApplication.main_id. The remark
 * goes to remarks_table and the photos to picture_video_table rows tagged "engine_system". Each
 * radio choice is saved to capability_table at once, and each text change to remarks_table.
 * onCreateView builds the views and restores the saved answers. onResume, every radio click and
 * every photo deletion then decide whether the photo strip is shown and report to the parent
 * AssessItemsFragment whether item 8 is complete. An item counts as complete when every answer is
 * set and, if any answer is above 0, at least one photo exists.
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
public class AssessItem9F extends Fragment {

    /**
     * One radio group per question: sound, smoke, dripping, repair degree and missing-parts
     * degree.
     */
    private RadioGroup rgVoice, rgSmoke, rgDrip, rgRepair, rgMiss;
    private EditText etPartsDescription;
    private LinearLayout llImage;
    /**
     * Refreshed by initData and reused as a scratch variable by initDisplayPic, so they do not
     * reliably point at the checked buttons.
     */
    private RadioButton rbVoice, rbSmoke, rbDrip, rbRepair, rbMiss;
    /**
     * Photo paths for this item in cursor order, rebuilt by showInScrollView; the position given
     * to each thumbnail is an index into this list.
     */
    private ArrayList<String> listPaht = new ArrayList<>();
    /**
     * Host that opens the photo dialog and takes the completion flag; onCreate sets it to the
     * parent fragment.
     */
    private AssessItemsFragment context;
    private boolean isDisplayPic = true;
    private View view;
    private LinearLayout llPaizhao;

    /**
     * Column in remarks_table that holds this item's remark text; the same string also tags this
     * item's rows in picture_video_table.
     */
    public static final String DB_NAME = "engine_system";
    /**
     * DB_NAME1 to DB_NAME5 are the capability_table columns for the five questions, matched to
     * cases 1 to 5 in setDBData.
     */
    public static final String DB_NAME1 = "sound";
    public static final String DB_NAME2 = "smoke";
    public static final String DB_NAME3 = "engine_dripping";
    public static final String DB_NAME4 = "degree";
    public static final String DB_NAME5 = "degree_loss";

    public AssessItem9F() {
    }

    /**
     * Taking photos and reporting completion both call the host; a fragment rebuilt by the system
     * through the empty constructor takes the host in onCreate.
     */
    public AssessItem9F(AssessItemsFragment context) {
        this.context = context;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (AssessItemsFragment) getParentFragment();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        view = inflater.inflate(R.layout.fragment_assess_items9, null);
        // initView must run first, because initData checks buttons and fills the text field that
        // initView finds and wires up.
        initView();
        initData();
        return view;
    }

    /**
     * The place of a button id in each array is the value stored in the database: 0 to 3, with 0
     * the first button.
     */
    int[] rbList1 = new int[]{R.id.rb_voice_0, R.id.rb_voice_1, R.id.rb_voice_2, R.id.rb_voice_3};
    int[] rbList2 = new int[]{R.id.rb_smoke_0, R.id.rb_smoke_1, R.id.rb_smoke_2, R.id.rb_smoke_3};
    int[] rbList3 = new int[]{R.id.rb_drip_0, R.id.rb_drip_1, R.id.rb_drip_2, R.id.rb_drip_3};
    int[] rbList4 = new int[]{R.id.rb_repair_0, R.id.rb_repair_1, R.id.rb_repair_2, R.id.rb_repair_3};
    int[] rbList5 = new int[]{R.id.rb_miss_0, R.id.rb_miss_1, R.id.rb_miss_2, R.id.rb_miss_3};
    /**
     * Runs after the group's checked-change listener, which fires while the button toggles, so the
     * database already holds the new choice when completion is checked. isAllSelect runs before
     * initDisplayPic may delete photos. That order does not change the result, because photos are
     * deleted only when all answers are 0, and then selectIs is true without photos.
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
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // If the group is not one of the five, or the selection was cleared (i is -1), no id
            // matches the zero-filled array and nothing is written.
            int[] rbList = new int[4];
            int index = -1;
            switch (radioGroup.getId()) {
                case R.id.rg_voice:
                    rbList = rbList1;
                    index = 1;
                    break;
                case R.id.rg_smoke:
                    rbList = rbList2;
                    index = 2;
                    break;
                case R.id.rg_drip:
                    rbList = rbList3;
                    index = 3;
                    break;
                case R.id.rg_repair:
                    rbList = rbList4;
                    index = 4;
                    break;
                case R.id.rg_miss:
                    rbList = rbList5;
                    index = 5;
                    break;
            }
            // Turns the checked button id into its position. For example, checking rb_smoke_2
            // gives index 2 and j 2, and setDBData writes smoke = 2.
            for (int j = 0; j < rbList.length; j++) {
                if (i == rbList[j]) {
                    setDBData(index, j);
                }
            }
        }
    };
    /**
     * Restores the saved answers and remark for the current main_id. A stored -1 is skipped as
     * unanswered. Each value is read in its own try block, so a missing row, a missing column or
     * an out-of-range index only logs and leaves that group unchecked. setChecked here fires
     * mOnCheckedChange, which writes the same value back. It does not fire mOnClick, so display
     * and completion wait for onResume.
     */
    private void initData() {
        //系统使用状况
        Cursor cursor1 = MyApplication.db.findDatas("capability_table", "main_id = ?",
                new String[]{MyApplication.main_id + ""});
        if (cursor1 != null) {
            cursor1.moveToFirst();
            try {//声音
                int sound = cursor1.getInt(cursor1.getColumnIndex("sound"));
                if (sound >= 0) {
                    // A stored value above 3 goes past the end of the array, which the catch block
                    // absorbs.
                    rbVoice = (RadioButton) view.findViewById(rbList1[sound]);
                    rbVoice.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            try { //烟雾
                int smoke = cursor1.getInt(cursor1.getColumnIndex("smoke"));
                if (smoke >= 0) {
                    rbSmoke = (RadioButton) view.findViewById(rbList2[smoke]);
                    rbSmoke.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            try {//滴漏
                int engine_dripping = cursor1.getInt(cursor1.getColumnIndex("engine_dripping"));
                if (engine_dripping >= 0) {
                    rbDrip = (RadioButton) view.findViewById(rbList3[engine_dripping]);
                    rbDrip.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            try {//维修痕迹
                int degree = cursor1.getInt(cursor1.getColumnIndex("degree"));
                if (degree >= 0) {
                    rbRepair = (RadioButton) view.findViewById(rbList4[degree]);
                    rbRepair.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            try {//零件缺失
                int degree_loss = cursor1.getInt(cursor1.getColumnIndex("degree_loss"));
                if (degree_loss >= 0) {
                    rbMiss = (RadioButton) view.findViewById(rbList5[degree_loss]);
                    rbMiss.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }

        }
        cursor1.close();

        Cursor cursor2 = MyApplication.db.findDatas("remarks_table",
                "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor2 != null) {
            cursor2.moveToFirst();
            try {
                // setText fires textWatcher, so the loaded remark is written back to remarks_table
                // unchanged.
                etPartsDescription.setText(cursor2.getString(cursor2.getColumnIndex(DB_NAME)));
            } catch (Exception e) {
                Log.e("AssessItem11F", "数据为空");
            }
        }
        cursor2.close();
    }
    private void initView() {
        rgVoice = (RadioGroup) view.findViewById(R.id.rg_voice);
        rgSmoke = (RadioGroup) view.findViewById(R.id.rg_smoke);
        rgDrip = (RadioGroup) view.findViewById(R.id.rg_drip);
        rgRepair = (RadioGroup) view.findViewById(R.id.rg_repair);
        rgMiss = (RadioGroup) view.findViewById(R.id.rg_miss);
        rgVoice.setOnCheckedChangeListener(mOnCheckedChange);
        rgSmoke.setOnCheckedChangeListener(mOnCheckedChange);
        rgDrip.setOnCheckedChangeListener(mOnCheckedChange);
        rgRepair.setOnCheckedChangeListener(mOnCheckedChange);
        rgMiss.setOnCheckedChangeListener(mOnCheckedChange);

        etPartsDescription = (EditText) view.findViewById(R.id.et_parts_description);
        etPartsDescription.addTextChangedListener(textWatcher);
        llImage = (LinearLayout) view.findViewById(R.id.ll_image);
        llPaizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);
        // All five arrays have four entries, so one loop wires the click listener on every button.
        for (int j = 0; j < rbList1.length; j++) {
            view.findViewById(rbList1[j]).setOnClickListener(mOnClick);
            view.findViewById(rbList2[j]).setOnClickListener(mOnClick);
            view.findViewById(rbList3[j]).setOnClickListener(mOnClick);
            view.findViewById(rbList4[j]).setOnClickListener(mOnClick);
            view.findViewById(rbList5[j]).setOnClickListener(mOnClick);
        }
    }
    /**
     * @param i     case
     * @param index 选择的是哪个
     */
    private void setDBData(int i, int index) {
        ContentValues values = new ContentValues();
        switch (i) {
            case 1: //声音
                values.put(DB_NAME1, index);
                break;
            case 2: //烟雾
                values.put(DB_NAME2, index);
                break;
            case 3: //滴漏
                values.put(DB_NAME3, index);
                break;
            case 4: //维修痕迹
                values.put(DB_NAME4, index);
                break;
            case 5: //零件缺失
                values.put(DB_NAME5, index);
                break;
        }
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
            // Saves on every edit, so the database follows the field one keystroke at a time.
            setDbData(s);
        }
    };
    /**
     * Empty text is stored as an empty string, so a cleared remark stays cleared.
     */
    private void setDbData(Editable s) {
        ContentValues values = new ContentValues();
        if (s.length() > 0) {
            values.put(DB_NAME, String.valueOf(s));
        } else {
            values.put(DB_NAME, "");
        }
        MyApplication.db.update("remarks_table", values, "main_id",
                MyApplication.main_id + "");
    }

    /**
     * Builds the trailing camera tile: a 210×210 pixel container around a 200×200 image. A tap
     * asks the host to open its photo dialog with request code 104.
     */
    private View getLastImageView() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paizhao);
        LinearLayout ll = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(210, 210);
        ll.setLayoutParams(layoutParams);
        ll.setGravity(Gravity.CENTER);
        ImageView iv = new ImageView(getActivity());
        ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(200, 200);
        iv.setLayoutParams(imageLayoutParams);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(bitmap);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.dialog(104);
            }
        });
        ll.addView(iv);
        return ll;
    }

    /**
     * Builds one 210×210 pixel thumbnail tile, decoded down to about 200×200 to save memory. A tap
     * opens ImageShowActivity on the whole path list at this position. A long press offers to
     * delete the path at this position, read from listPaht when pressed.
     */
    private View getImageView(final String path, final int position, final boolean goneOrVisible) {
        Bitmap bitmap = Utils.decodeBitmapFromFile(path, 200, 200);
        LinearLayout ll = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(210, 210);
        ll.setLayoutParams(layoutParams);
        ll.setGravity(Gravity.CENTER);
        ImageView iv = new ImageView(getActivity());
        ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(200, 200);
        iv.setLayoutParams(imageLayoutParams);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(bitmap);
        iv.setOnClickListener(new View.OnClickListener() {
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
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delImgDialog(listPaht.get(position));
                return true;
            }
        });
        ll.addView(iv);
        return ll;
    }

    @Override
    public void onResume() {
        super.onResume();
        isDisplayPic = initDisplayPic();
        showInScrollView(isDisplayPic);
        isAllSelect();
    }

    /**
     * Returns true as soon as any group has a button at position 1 to 3 checked. Position 0 is
     * skipped, so photos are wanted only for a non-zero answer. When no such button is checked, it
     * also deletes every photo row for this item and main_id, so photos from an earlier non-zero
     * answer do not linger. All loops use rbList1.length, which equals the length of every array.
     */
    private boolean initDisplayPic() {
        //声音
        for (int i = 1; i < rbList1.length; i++) {
            rbRepair = (RadioButton) view.findViewById(rbList1[i]);
            if (rbRepair.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList1.length; i++) {
            rbRepair = (RadioButton) view.findViewById(rbList2[i]);
            if (rbRepair.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList1.length; i++) {
            rbRepair = (RadioButton) view.findViewById(rbList3[i]);
            if (rbRepair.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList1.length; i++) {
            rbRepair = (RadioButton) view.findViewById(rbList4[i]);
            if (rbRepair.isChecked()) {
                return true;
            }
        }
        for (int i = 1; i < rbList1.length; i++) {
            rbRepair = (RadioButton) view.findViewById(rbList5[i]);
            if (rbRepair.isChecked()) {
                return true;
            }
        }
        MyApplication.db.delete("picture_video_table", "main_id = ? and item_name = ?",
                new String[]{MyApplication.main_id + "", "engine_system"});
        return false;
    }

    /**
     * Reloads listPaht from picture_video_table, clearing it first so repeated calls do not
     * duplicate paths. It then rebuilds the strip. When visible, it adds one thumbnail per path
     * and then the camera tile: two stored photos give three children, thumbnails 0 and 1 and the
     * camera tile at index 2. When hidden, the strip is emptied and its container is hidden.
     */
    private void showInScrollView(boolean isVisible) {
        Cursor c = null;
        try {
            c = MyApplication.db.findDatas("picture_video_table",
                    "main_id=? and item_name =?",
                    new String[]{String.valueOf(MyApplication.main_id), "engine_system"});
            listPaht.clear();
            if (c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String path = c.getString(c.getColumnIndex("path"));
                    Log.e("pahtpaht====", "showInScrollView() = " + path);
                    listPaht.add(path);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            System.out.println("王小明 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            c.close();
        }

        if (isVisible == true) {
            llPaizhao.setVisibility(View.VISIBLE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
            // The loop runs listPaht.size() + 1 times, so with no photos only the camera tile is
            // added.
            if (listPaht.size() >= 0) {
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
            llPaizhao.setVisibility(View.GONE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
        }
    }
    /**
     * 弹框删除照片
     */
    private void delImgDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除该照片");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.db.delete("picture_video_table",
                        "item_name = ? and path = ?",
                        new String[]{"engine_system", path});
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
     * Reports to the host whether item number 8 is complete, through getTargetView.
     */
    public void isAllSelect() {
        if (selectIs()) {
            context.getTargetView(8, true);
        } else {
            context.getTargetView(8, false);
        }
    }
    /**
     * Complete means every question is answered, and, if any answer is non-zero, at least one
     * photo is stored. For example, all five at 0 gives true with no photos; sound at 2 with no
     * photo gives false; any -1 gives false.
     */
    private boolean selectIs() {
        if (whetherThereAllSelect()) {
            if (whetherThereErr()) {
                if (whetherTherePhoto()) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }
    /**
     * The cursor starts before the first row, so moveToNext visits each row. It returns true at
     * the first non-empty path, and false when there are no rows or every path is empty.
     */
    private boolean whetherTherePhoto() {
        Cursor cursor = MyApplication.db.findDatas("picture_video_table",
                "main_id=? and item_name =?",
                new String[]{String.valueOf(MyApplication.main_id), "engine_system"});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("path")))) {
                    cursor.close();
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * True if any of the five columns is non-zero. selectIs calls it only after
     * whetherThereAllSelect, so -1 never reaches it there. With no row for main_id it returns
     * false.
     */
    private boolean whetherThereErr() {
        Cursor cursor = MyApplication.db.findDatas("capability_table", "main_id = ?",
                new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex("sound")) != 0) {
                cursor.close();
                return true;
            }
            if (cursor.getInt(cursor.getColumnIndex("smoke")) != 0) {
                cursor.close();
                return true;

            }
            if (cursor.getInt(cursor.getColumnIndex("engine_dripping")) != 0) {
                cursor.close();
                return true;
            }
            if (cursor.getInt(cursor.getColumnIndex("degree")) != 0) {
                cursor.close();
                return true;
            }
            if (cursor.getInt(cursor.getColumnIndex("degree_loss")) != 0) {
                cursor.close();
                return true;
            }

        }
        cursor.close();
        return false;
    }
    /**
     * False if any of the five columns holds -1, the unanswered value. With no row for main_id
     * nothing is checked and it returns true.
     */
    private boolean whetherThereAllSelect() {
        Cursor cursor = MyApplication.db.findDatas("capability_table", "main_id = ?",
                new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex("sound")) == -1) {
                cursor.close();
                return false;
            }
            if (cursor.getInt(cursor.getColumnIndex("smoke")) == -1) {
                cursor.close();
                return false;
            }
            if (cursor.getInt(cursor.getColumnIndex("engine_dripping")) == -1) {
                cursor.close();
                return false;
            }
            if (cursor.getInt(cursor.getColumnIndex("degree")) == -1) {
                cursor.close();
                return false;
            }
            if (cursor.getInt(cursor.getColumnIndex("degree_loss")) == -1) {
                cursor.close();
                return false;
            }

        }
        cursor.close();
        return true;
    }
}
