/*
 * Shows and records one assessment item: a seven-step wear rating, a free-text remark and, when
 * the rating shows damage, evidence photos. Every control writes straight to the database for the
 * current MyApplication.main_id, and the screen is rebuilt from the database rather than from
 * fields. The rating goes to appraise_table, the remark to remarks_table, and photos are rows in
 * picture_video_table tagged with DB_NAME. After each change the fragment re-derives whether the
 * item is complete and reports it to the parent AssessItemsFragment under index 5. Choosing the
 * first rating hides the photo strip and deletes this item's photos.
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
 * 磨损
 */
@SuppressLint("ValidFragment")
public class AssessItem6F extends Fragment {
    /**
     * Parent assessment fragment, used to mark this item's completion and to open the photo
     * dialog. A fragment made through the no-argument constructor takes it in onCreate.
     */
    private AssessItemsFragment context;
    /**
     * Serves two roles: the remark column in remarks_table and the item_name that tags this item's
     * rows in picture_video_table.
     */
    public static final String DB_NAME = "below_body";
    /**
     * Column in appraise_table that holds an index into rbList; -1 means nothing chosen and 0
     * means the first button, which counts as no damage.
     */
    public static final String DB_NAME1 = "wear";//损伤程度
    private View view;
    private LinearLayout llImage, llPaizhao;
    private EditText etPartsDescription;
    private RadioButton rbAbrasion;
    private RadioGroup rgAbrasion;
    /**
     * Photo paths for this item, refilled from the database by each showInScrollView call;
     * thumbnail positions index into it and it is handed whole to ImageShowActivity.
     */
    private ArrayList<String> listPaht = new ArrayList<String>();
    /**
     * Cached result of initDisplayPic; it is recomputed before every use.
     */
    private boolean isDisplayPic = true;//判断此条目是否显示照片

    /**
     * The framework needs a no-argument constructor to re-create the fragment; onCreate then
     * supplies the parent.
     */
    public AssessItem6F() {
    }

    public AssessItem6F(AssessItemsFragment context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for both constructors, so the parent fragment always replaces any value passed in.
        context = (AssessItemsFragment) getParentFragment();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first so the views exist for initData. Because the listeners are
        // already attached, restoring the saved values fires them and writes the same values back.
        view = inflater.inflate(R.layout.fragment_assess_items6, null);
        initView();
        initData();
        return view;
    }

    private void initData() {
        // Reads the stored rating for main_id and checks the matching button. An empty cursor or a
        // null column throws, and that is only logged, leaving the screen blank.
        Cursor cursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                int j = cursor.getInt(cursor.getColumnIndex(DB_NAME1));
                // A stored -1 is skipped, so no button is checked. For example, a stored 2 checks
                // rbList[2].
                if (j >= 0) {
                    rbAbrasion = (RadioButton) view.findViewById(rbList[j]);
                    rbAbrasion.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
        }
        cursor.close();
        Cursor cursor1 = MyApplication.db.findDatas("remarks_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor1 != null) {
            cursor1.moveToFirst();
            try {
                // Setting the text fires textWatcher, which stores the same remark again.
                String remarks = cursor1.getString(cursor1.getColumnIndex(DB_NAME));
                etPartsDescription.setText(remarks);
            } catch (Exception e) {
                Log.e("AssessItem11F", "数据为空");
            }
        }
        cursor1.close();
    }

    /**
     * The array order defines the stored value: the button at index i is saved as i in the wear
     * column.
     */
    int[] rbList = new int[]{R.id.rb_abrasion_0, R.id.rb_abrasion_1, R.id.rb_abrasion_2, R.id.rb_abrasion_3, R.id.rb_abrasion_4, R.id.rb_abrasion_5, R.id.rb_abrasion_6};

    private void initView() {
        rgAbrasion = (RadioGroup) view.findViewById(R.id.rg_abrasion);
        rgAbrasion.setOnCheckedChangeListener(mOnCheckedChange);
        etPartsDescription = (EditText) view.findViewById(R.id.et_parts_description);
        etPartsDescription.addTextChangedListener(textWatcher);
        llImage = (LinearLayout) view.findViewById(R.id.ll_image);//照片区域
        llPaizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);


        // Click listeners sit on each button, not on the group, so every tap refreshes completion
        // and photos, even a tap on the already-checked button.
        for (int i = 0; i < rbList.length; i++) {
            view.findViewById(rbList[i]).setOnClickListener(mOnClick);
        }

    }

    /**
     * A radio button toggles, and so fires the group's onCheckedChanged and saves the rating,
     * before its click listener runs. By the time this runs, the database already holds the new
     * value that isAllSelect reads.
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
            // Turns the checked view id back into its index, e.g. R.id.rb_abrasion_3 gives 3.
            for (int i = 0; i < rbList.length; i++) {
                if (checkedId == rbList[i]) {
                    setDBData(i);
                }
            }
        }
    };

    /**
     * Passes the main_id column and the current id to the db helper so that the rating is saved on
     * this assessment's appraise_table entry.
     */
    private void setDBData(int i) {
        ContentValues values = new ContentValues();
        values.put(DB_NAME1, i);
        MyApplication.db.update("appraise_table", values, "main_id", MyApplication.main_id + "");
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
            setDbData(s);
        }
    };

    private void setDbData(Editable s) {
        ContentValues values = new ContentValues();
        // An empty remark is stored as an empty string, not removed.
        if (s.length() > 0) {
            values.put(DB_NAME, String.valueOf(s));
        } else {
            values.put(DB_NAME, "");
        }
        MyApplication.db.update("remarks_table", values, "main_id", MyApplication.main_id + "");
    }

    /**
     * 最后一个佐证照片
     */
    private View getLastImageView() {
        // Builds the trailing camera tile: a 200×200 image inside a 210×210 cell. Tapping it asks
        // the parent to open its photo dialog with code 101.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paizhao);
        LinearLayout ll = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(210, 210);
        ll.setLayoutParams(layoutParams);
        ll.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(getActivity());
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(200, 200);
        imageView.setLayoutParams(layoutParams1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.dialog(101);
            }
        });
        ll.addView(imageView);
        return ll;
    }


    /**
     * 滚动条中添加包含图片的控件
     */
    private View getImageView(String path, final int position, boolean goneOrVisible) {
        // Decodes with a 200×200 target so that large photos are not loaded at full size for a
        // thumbnail.
        Bitmap bitmap = Utils.decodeBitmapFromFile(path, 200, 200);

        LinearLayout ll = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(210, 210);
        ll.setLayoutParams(layoutParams);
        ll.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(getActivity());
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(200, 200);
        imageView.setLayoutParams(layoutParams1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full-screen viewer at this thumbnail's position within the whole path
                // list.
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
                // position matches listPaht because the strip is rebuilt from the list every time
                // the list is refilled.
                delImgDialog(listPaht.get(position));
                return true;
            }
        });
        ll.addView(imageView);
        return ll;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads photos on return, for example after the parent's photo dialog adds one, then
        // refreshes completion.
        isDisplayPic = initDisplayPic();
        showInScrollView(isDisplayPic);
        isAllSelect();
    }

    /**
     * 本项所有内容都查看完毕
     */
    public void isAllSelect() {
        // Index 5 identifies this item to the parent, which is told true or false after every
        // change.
        if (selectIs()) {
            context.getTargetView(5, true);
        } else context.getTargetView(5, false);
    }


    /**
     * Complete when a rating exists and is either 0, or non-zero with at least one photo. For
     * example, a stored 3 with no photo gives false, a stored 0 gives true and a stored -1 gives
     * false.
     */
    private boolean selectIs() {
        if (whetherThereAllSelect()) {
            if (whetherThereErr()) {
                if (whetherTherePhoto()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有佐证 图片
     *
     * @return
     */
    private boolean whetherTherePhoto() {
        String where = "main_id=? and item_name =?";
        // True only if a row for this main_id and item has a non-empty path; rows with empty paths
        // do not count.
        Cursor cursor = MyApplication.db.findDatas("picture_video_table", where, new String[]{String.valueOf(MyApplication.main_id), DB_NAME});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("path")))) {
                    cursor.close();
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 本项有无损伤
     *
     * @return
     */
    private boolean whetherThereErr() {
        Cursor cursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Any value other than 0 counts as damage, including -1, but selectIs only asks after
            // -1 has been ruled out.
            int i = cursor.getInt(cursor.getColumnIndex(DB_NAME1));
            if (i != 0) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * 是否每一条都勾选了
     */
    private boolean whetherThereAllSelect() {
        Cursor cursor = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int i = cursor.getInt(cursor.getColumnIndex(DB_NAME1));
            // Only an explicit -1 counts as unselected; if there is no appraise_table row at all,
            // this returns true.
            if (i == -1) {
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }


    /**
     * 该条目是否显示照片
     * return true:显示
     */
    private boolean initDisplayPic() {
        // Starts at 1 because index 0 means no damage and needs no photos.
        for (int i = 1; i < rbList.length; i++) {
            rbAbrasion = (RadioButton) view.findViewById(rbList[i]);
            if (rbAbrasion.isChecked()) {
                return true;
            }
        }
        // 没有损伤  则清除此条目的所有照片
        String WHERE = "main_id = ? and item_name = ?";
        // Side effect: with no damage button checked, this deletes every photo row of this item
        // for main_id, so onResume or a tap on index 0 clears them.
        MyApplication.db.delete("picture_video_table", WHERE, new String[]{MyApplication.main_id + "", DB_NAME});
        return false;
    }

    /**
     * 查库  循环遍历添加照片
     */
    private void showInScrollView(boolean isDisplayPic) {
        String where = "main_id=? and item_name =?";
        Cursor cursor = null;
        try {
            cursor = MyApplication.db.findDatas("picture_video_table", where, new String[]{String.valueOf(MyApplication.main_id), DB_NAME});
            // Cleared inside the try, so a failed query still leaves an empty list rather than
            // stale paths.
            listPaht.clear();
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    Log.e("pahtpaht====", "showInScrollView() = " + path);
                    listPaht.add(path);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            System.out.println("李明 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        if (isDisplayPic) {
            llPaizhao.setVisibility(View.VISIBLE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
            if (listPaht.size() >= 0) {
                // Runs one step past the list to add the camera tile last. For example, two paths
                // give thumbnails at i=0 and 1 and the tile at i=2; with no paths only the tile is
                // shown.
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
            // Hiding the section also removes the thumbnails, so no stale images remain when it is
            // shown again.
            llPaizhao.setVisibility(View.GONE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
        }
    }


    /**
     * 删除该照片 对话框
     */
    private void delImgDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除该照片");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the rows matching this item name and path, whatever their main_id.
                MyApplication.db.delete("picture_video_table", "item_name = ? and path = ?", new String[]{DB_NAME, path});
                // Passes true because the strip must be showing for a thumbnail to have been
                // long-pressed; the rebuild also refreshes listPaht and the positions.
                showInScrollView(true);
                isAllSelect();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
