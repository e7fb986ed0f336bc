/*
 * Edits one assessment section made of five four-option radio groups, a free-text remark and an
 * optional photo strip, all saved for the record identified by MyApplication.main_id. onCreateView
 * builds the views and listeners first, then restores the saved choices and remark from
 * appraise_table and remarks_table. Each later choice or keystroke is written straight back. The
 * photo strip and camera tile are shown only while some group holds an option other than its
 * first; otherwise this item's picture rows are deleted and the strip is hidden. After changes the
 * section reports its completeness to the parent fragment as target 6.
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
 * ValidFragment is suppressed because of the constructor that takes the parent fragment. A
 * fragment made through the no-argument constructor takes its parent fragment in onCreate.
 */
@SuppressLint("ValidFragment")
public class AssessItem7F extends Fragment {
    /**
     * Column in remarks_table that holds the remark text, and also the item_name value that tags
     * this section's rows in picture_video_table.
     */
    public static final String DB_NAME = "work_device";
    /**
     * Columns of appraise_table that hold each group's chosen option index, 0 to 3, with -1
     * treated as unanswered by the checks below.
     */
    public static final String DB_NAME1 = "cracking";       //裂纹
    public static final String DB_NAME2 = "sleeve_wear"; //压套磨损
    public static final String DB_NAME3 = "connecting_wear"; //连接销磨损
    public static final String DB_NAME4 = "bucket_wear"; //升降齿啮合磨损
    public static final String DB_NAME5 = "w_missing"; //销[轴]螺母缺失
    /**
     * 部位说明
     */
    private EditText etPartsDescription;
    private RadioGroup rgCrack, rgAxis, rgPole, rgBucket, rgMiss;
    /**
     * Scratch references that initData and initDisplayPic reassign each time they run; no state is
     * kept in them between calls.
     */
    private RadioButton rbCrack, rbAxis, rbPole, rbBucket, rbMiss;
    private LinearLayout llImage, llPaizhao;
    /**
     * 所有的照片
     */
    private ArrayList<String> listPaht = new ArrayList<String>();
    /**
     * 是否需要显示照片功能
     */
    private boolean isDisplayPic = true;   //默认显示

    /**
     * Parent fragment that receives dialog requests and completeness reports; onCreate replaces
     * whatever the constructor stored, so this fragment must be hosted as a child of an
     * AssessItemsFragment or the cast fails.
     */
    private AssessItemsFragment context;

    /**
     * Root view inflated in onCreateView; every findViewById in the class goes through it, so none
     * of the helpers may run before onCreateView.
     */
    private View view;

    /**
     * 1:初始化
     */
    public AssessItem7F() {
    }

    /**
     * 2：初始化
     */
    public AssessItem7F(AssessItemsFragment context) {
        // Overwritten in onCreate, so this value only matters to code that runs before onCreate.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing parent leaves context null, and the later context.getTargetView and
        // context.dialog calls need it set.
        context = (AssessItemsFragment) getParentFragment();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assess_items7, null);
        // initView must run first because it attaches the listeners; the setChecked calls in
        // initData then fire the group listener, which writes the same index back to
        // appraise_table, and setText on the remark passes through the text watcher the same way.
        initView();
        initData();

        return view;
    }

    /**
     * Uses the first row for main_id, and for each group the stored index selects the button from
     * the matching rbList array; for example, a crack value of 2 checks rbList1[2]. A stored -1
     * leaves the group empty. Any exception, such as an index above 3 or a missing row, is only
     * logged, so the remaining groups still load.
     */
    private void initData() {
        Cursor c = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (c != null) {

            c.moveToFirst();
            // 裂 纹
            try {
                int index = c.getInt(c.getColumnIndex(DB_NAME1));
                if (index >= 0) {
                    rbCrack = (RadioButton) view.findViewById(rbList1[index]);
                    rbCrack.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            // 压 套
            try {
                int index1 = c.getInt(c.getColumnIndex(DB_NAME2));
                if (index1 >= 0) {
                    rbAxis = (RadioButton) view.findViewById(rbList2[index1]);
                    rbAxis.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            // 销/连接件
            try {
                int index2 = c.getInt(c.getColumnIndex(DB_NAME3));
                if (index2 >= 0) {
                    rbPole = (RadioButton) view.findViewById(rbList3[index2]);
                    rbPole.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }
            // 升降铲啮合
            try {
                int index3 = c.getInt(c.getColumnIndex(DB_NAME4));
                if (index3 >= 0) {
                    rbBucket = (RadioButton) view.findViewById(rbList4[index3]);
                    rbBucket.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }

            // 销/轴 满 缺
            try {
                int index4 = c.getInt(c.getColumnIndex(DB_NAME5));
                if (index4 >= 0) {
                    rbMiss = (RadioButton) view.findViewById(rbList5[index4]);
                    rbMiss.setChecked(true);
                }
            } catch (Exception e) {
                Log.e("AssessItem1F", "数据为空");
            }

        }
        c.close();
        // The remark comes from the same main_id row of remarks_table, read from the work_device
        // column.
        Cursor c1 = MyApplication.db.findDatas("remarks_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (c1 != null) {
            c1.moveToFirst();
            // 备注　其他
            try {
                String remarks = c1.getString(c1.getColumnIndex(DB_NAME));
                etPartsDescription.setText(remarks);
            } catch (Exception e) {
                Log.e("AssessItem11F", "数据为空");
            }
        }
        c1.close();
    }

    /**
     * Finds the five groups, the remark field and the two photo layouts, and attaches the shared
     * listeners.
     */
    private void initView() {
        rgCrack = (RadioGroup) view.findViewById(R.id.rg_crack);
        rgAxis = (RadioGroup) view.findViewById(R.id.rg_axis);
        rgPole = (RadioGroup) view.findViewById(R.id.rg_pole);
        rgBucket = (RadioGroup) view.findViewById(R.id.rg_bucket);
        rgMiss = (RadioGroup) view.findViewById(R.id.rg_miss);
        // 设置rg 监听事件
        rgCrack.setOnCheckedChangeListener(mOnCheckedChange);
        rgAxis.setOnCheckedChangeListener(mOnCheckedChange);
        rgPole.setOnCheckedChangeListener(mOnCheckedChange);
        rgBucket.setOnCheckedChangeListener(mOnCheckedChange);
        rgMiss.setOnCheckedChangeListener(mOnCheckedChange);
        // 部位说明
        etPartsDescription = (EditText) view.findViewById(R.id.et_parts_description);
        etPartsDescription.addTextChangedListener(textWatcher);
        llImage = (LinearLayout) view.findViewById(R.id.ll_image);
        llPaizhao = (LinearLayout) view.findViewById(R.id.ll_paizhao);
        // The loop bound comes from rbList1 alone, so all five arrays must keep the same length. A
        // RadioButton toggles its checked state, which fires the group listener's database write,
        // before its click listener runs, so mOnClick reads the new value from the database.
        for (int i = 0; i < rbList1.length; i++) {
            view.findViewById(rbList1[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList2[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList3[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList4[i]).setOnClickListener(mOnClick);
            view.findViewById(rbList5[i]).setOnClickListener(mOnClick);
        }

    }

    /**
     * Button ids for each group in option order; a button's position in its array is the value
     * stored in the database, so reordering an array changes what existing rows mean.
     */
    int[] rbList1 = {R.id.rb_crack_0, R.id.rb_crack_1, R.id.rb_crack_2, R.id.rb_crack_3};
    int[] rbList2 = {R.id.rb_axis_0, R.id.rb_axis_1, R.id.rb_axis_2, R.id.rb_axis_3};
    int[] rbList3 = {R.id.rb_pole_0, R.id.rb_pole_1, R.id.rb_pole_2, R.id.rb_pole_3};
    int[] rbList4 = {R.id.rb_bucket_0, R.id.rb_bucket_1, R.id.rb_bucket_2, R.id.rb_bucket_3};
    int[] rbList5 = {R.id.rb_miss_0, R.id.rb_miss_1, R.id.rb_miss_2, R.id.rb_miss_3};


    /**
     * Writes one group's chosen index to its appraise_table column for the current main_id; rg_num
     * 1 to 5 selects the column in the same order as the rbList arrays. Example: rg_num 3 with
     * rb_num 1 stores 1 in connecting_wear.
     */
    private void setDBData(int rg_num, int rb_num) {

        ContentValues c = new ContentValues();
        switch (rg_num) {
            case 1:
                c.put(DB_NAME1, rb_num);
                break;
            case 2:
                c.put(DB_NAME2, rb_num);
                break;
            case 3:
                c.put(DB_NAME3, rb_num);
                break;
            case 4:
                c.put(DB_NAME4, rb_num);
                break;
            case 5:
                c.put(DB_NAME5, rb_num);
                break;
        }
        MyApplication.db.update("appraise_table", c, "main_id", MyApplication.main_id + "");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecking on resume keeps the strip and the parent's completeness state in line with
        // the current database rows each time the fragment returns to the foreground.
        isDisplayPic = initDisplayPic();
        showInScrollView(isDisplayPic);
        isAllSelect();
    }

    /**
     * Saves the whole remark text on every edit, keyed by main_id; an empty field is stored as an
     * empty string.
     */
    private void setDbData(Editable s) {
        ContentValues c = new ContentValues();
        if (s.length() > 0) {
            c.put(DB_NAME, String.valueOf(s));
        } else {
            c.put(DB_NAME, "");
        }
        MyApplication.db.update("remarks_table", c, "main_id", MyApplication.main_id + "");
    }

    /**
     * 根据条件判断是否显示照相功能
     */
    private boolean initDisplayPic() {
        rbCrack = (RadioButton) view.findViewById(rbList1[0]);
        rbAxis = (RadioButton) view.findViewById(rbList2[0]);
        rbPole = (RadioButton) view.findViewById(rbList3[0]);
        rbBucket = (RadioButton) view.findViewById(rbList4[0]);
        rbMiss = (RadioButton) view.findViewById(rbList5[0]);
        // Only indexes 1 and above are checked in each group, so option 0 counts the same as no
        // answer for showing photos; the first such checked button returns true at once.
        for (int i = 1; i < rbList1.length; i++) {
            rbAxis = (RadioButton) view.findViewById(rbList1[i]);
            if (rbAxis.isChecked()) return true;
        }
        for (int i = 1; i < rbList2.length; i++) {
            rbAxis = (RadioButton) view.findViewById(rbList2[i]);
            if (rbAxis.isChecked()) return true;
        }
        for (int i = 1; i < rbList3.length; i++) {
            rbAxis = (RadioButton) view.findViewById(rbList3[i]);
            if (rbAxis.isChecked()) return true;
        }
        for (int i = 1; i < rbList4.length; i++) {
            rbAxis = (RadioButton) view.findViewById(rbList4[i]);
            if (rbAxis.isChecked()) return true;
        }
        for (int i = 1; i < rbList5.length; i++) {
            rbAxis = (RadioButton) view.findViewById(rbList5[i]);
            if (rbAxis.isChecked()) return true;
        }
        // When no group holds such an option, this item's pictures for main_id are deleted, so
        // setting every group back to option 0 discards photos already taken.
        MyApplication.db.delete("picture_video_table", "main_id = ? and item_name = ?", new String[]{MyApplication.main_id + "", DB_NAME});
        return false;
    }

    /**
     * 将图片显示到llImage上，同时设置是否需要将拍照要显示
     */
    private void showInScrollView(boolean need) {

        Cursor c = null;
        try {
            // Loads every picture path tagged with this item for main_id into listPaht, cleared
            // first so its positions match the rows just read; the same list feeds the full-screen
            // viewer and long-click deletion.
            c = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), DB_NAME});
            // 判断有没有 照片
            listPaht.clear();
            if (c.getCount() != 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String pahtpaht = c.getString(c.getColumnIndex("path"));
                    Log.e("pahtpaht====", "showInScrollView() = " + pahtpaht);
                    listPaht.add(pahtpaht);
                    c.moveToNext();
                }
            }

        } catch (Exception e) {

            System.out.println("王小明 类: 方法: 执行: 发生异常");
            e.printStackTrace();

        } finally {
            c.close();

        }
        // When photos are allowed the strip is rebuilt from scratch, one tile per path followed by
        // the camera tile. Example: two paths give photo tiles at i = 0 and 1 and the camera tile
        // at i = 2, three children in all.
        if (need) {
            // 设置拍照可见
            llPaizhao.setVisibility(View.VISIBLE);
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
            int num = listPaht.size();
            if (num >= 0) {
                for (int i = 0; i < num + 1; i++) {
                    if (i == num) {
                        View v = getLastImageView();
                        llImage.addView(v);
                    } else {
                        // 借助中间变量 设置对应的position对应的地址
                        String path = listPaht.get(i);
                        View v = getImageView(path, i, false);
                        llImage.addView(v);
                    }
                }
            }
        } else {
            // 设置拍照不可见
            llPaizhao.setVisibility(View.GONE);
            // The strip is emptied as well, so no old thumbnails stay behind while the photo row
            // is hidden.
            if (llImage.getChildCount() > 0) {
                llImage.removeAllViews();
            }
        }


    }

    /**
     * 此方法返回照相的 imageView;
     *
     * @return 包含拍照按钮的布局
     */
    private View getLastImageView() {

        // 加载图片
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.paizhao);

        // Each tile is a 210 by 210 centred container around a 200 by 200 centre-cropped image,
        // which leaves a 5-pixel margin on each side.
        LinearLayout l = new LinearLayout(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(210, 210);
        l.setLayoutParams(lp);
        l.setGravity(Gravity.CENTER);

        final ImageView imageView = new ImageView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200, 200);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bmp);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands control to the parent's dialog with request code 102; this fragment only
                // sees the resulting pictures when showInScrollView next reads
                // picture_video_table.
                context.dialog(102);
            }
        });

        l.addView(imageView);
        return l;


    }

    /**
     * 此方法返回普通的 imageView
     *
     * @param path     图片路径
     * @param position 图片在列表中的位置
     * @return 包含图片的布局
     */
    private View getImageView(final String path, final int position, boolean isFill) {
        // Decoded with the same 200 by 200 target size as the image view that shows it.
        Bitmap bmp = Utils.decodeBitmapFromFile(path, 200, 200);
        // 加载图片
        LinearLayout ly = new LinearLayout(getActivity());
        ViewGroup.LayoutParams lpx = new ViewGroup.LayoutParams(210, 210);
        ly.setLayoutParams(lpx);
        ly.setGravity(Gravity.CENTER);
        ImageView it = new ImageView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200, 200);
        it.setLayoutParams(params);
        it.setScaleType(ImageView.ScaleType.CENTER_CROP);
        it.setImageBitmap(bmp);
        it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets the whole path list plus this tile's index, so tapping the
                // second thumbnail opens it at position 1; goneOrVisible is always passed as true.
                Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putBoolean("goneOrVisible", true);
                bundle.putStringArrayList("photosPath", listPaht);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        it.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The path is looked up by the position captured when the view was built.
                delImgDialog(listPaht.get(position));
                return true;
            }
        });

        ly.addView(it);


        return ly;
    }

    /**
     * 删除图片
     */
    private void delImgDialog(final String path) {
        // Confirmation dialog for one picture; only the positive button does anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除该照片");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rows are matched by item name and path; the strip is then rebuilt with photos
                // shown and completeness recomputed, because removing the last photo can make the
                // section incomplete again.
                MyApplication.db.delete("picture_video_table", "item_name = ? and path = ?", new String[]{DB_NAME, path});
                showInScrollView(true);
                isAllSelect();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { //关闭对话框即可
            }
        });
        builder.create().show();
    }

    /**
     * 是否存在未选择项
     */
    public void isAllSelect() {
        // Passes 6 as this section's target index to the parent, with true meaning the section is
        // complete.
        if (selectIs()) {
            context.getTargetView(6, true);
        } else {
            context.getTargetView(6, false);
        }
    }

    /**
     * An unanswered group fails; answers that are all option 0 pass without photos; any other
     * answer passes only when a photo exists. Example: indexes 0,2,0,0,0 with no picture rows give
     * false, and one stored picture makes it true.
     */
    private boolean selectIs() {
        if (whetherThereAllSelect()) {

            if (whetherThereErr()) {
                return whetherTherePhoto();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否存在照片
     *
     * @return 是否有照片
     */
    private boolean whetherTherePhoto() {
        // Starting from the cursor's initial position, moveToNext visits the first row first; the
        // method returns true at the first row with a non-empty path.
        Cursor c = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), DB_NAME});
        if (c != null && c.getCount() > 0) {

            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex("path"));
                if (!TextUtils.isEmpty(path)) {
                    c.close();
                    return true;
                }
            }
        }
        c.close();
        return false;
    }


    /**
     * 是否存在 错误选项
     *
     * @return 是否有非正常选项
     */
    private boolean whetherThereErr() {
        // True when any of the five columns holds a value other than 0, stopping at the first one
        // found; selectIs calls it only after whetherThereAllSelect passes, so a -1 never reaches
        // it there.
        Cursor c1 = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (c1 != null) {
            if (c1.getCount() > 0) {

                c1.moveToFirst();
                int c1int = c1.getInt(c1.getColumnIndex(DB_NAME1));
                if (c1int != 0) {
                    c1.close();
                    return true;
                }
                int c2int = c1.getInt(c1.getColumnIndex(DB_NAME2));
                if (c2int != 0) {
                    c1.close();
                    return true;
                }
                int c3int = c1.getInt(c1.getColumnIndex(DB_NAME3));
                if (c3int != 0) {
                    c1.close();
                    return true;
                }
                int c4int = c1.getInt(c1.getColumnIndex(DB_NAME4));
                if (c4int != 0) {
                    c1.close();
                    return true;
                }
                int c5int = c1.getInt(c1.getColumnIndex(DB_NAME5));
                if (c5int != 0) {
                    c1.close();
                    return true;
                }

            }
        }
        c1.close();
        return false;
    }

    /**
     * 是否全部选中,
     */
    private boolean whetherThereAllSelect() {
        // False at the first column still holding -1. When no row exists for main_id, the count
        // check skips every column and the method returns true.
        Cursor c1 = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (c1 != null) {
            if (c1.getCount() > 0) {

                c1.moveToFirst();
                int c1int = c1.getInt(c1.getColumnIndex(DB_NAME1));
                if (c1int == -1) {
                    c1.close();
                    return false;
                }
                int c2int = c1.getInt(c1.getColumnIndex(DB_NAME2));
                if (c2int == -1) {
                    c1.close();
                    return false;
                }
                int c3int = c1.getInt(c1.getColumnIndex(DB_NAME3));
                if (c3int == -1) {
                    c1.close();
                    return false;
                }
                int c4int = c1.getInt(c1.getColumnIndex(DB_NAME4));
                if (c4int == -1) {
                    c1.close();
                    return false;
                }
                int c5int = c1.getInt(c1.getColumnIndex(DB_NAME5));
                if (c5int == -1) {
                    c1.close();
                    return false;
                }

            }
        }
        c1.close();
        return true;
    }

    /**
     * 单选按钮点击事件监听
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 检测是否全部选中
            isAllSelect();
            // The photo rule runs again after every click, so choosing option 0 in every group
            // hides the strip and deletes this item's pictures at once.
            isDisplayPic = initDisplayPic();
            showInScrollView(isDisplayPic);
        }
    };


    /**
     * 五组RG的监听事件
     * <p>
     * 找出对应的选中项rb的下标 并保存到数据库
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the group to its 1-based column number and its button array; the checked
            // button's position in that array is the saved value. A checkedId of -1, as when a
            // group is cleared, matches no entry, so nothing is written.
            int[] rbListOne = new int[4];
            int rg = -1;
            switch (group.getId()) {
                case R.id.rg_crack:
                    rg = 1;
                    rbListOne = rbList1;
                    break;
                case R.id.rg_axis:
                    rg = 2;
                    rbListOne = rbList2;
                    break;
                case R.id.rg_pole:
                    rg = 3;
                    rbListOne = rbList3;
                    break;
                case R.id.rg_bucket:
                    rg = 4;
                    rbListOne = rbList4;
                    break;
                case R.id.rg_miss:
                    rg = 5;
                    rbListOne = rbList5;
                    break;
            }
            for (int i = 0; i < rbListOne.length; i++) {
                if (checkedId == rbListOne[i]) {
                    setDBData(rg, i);
                }
            }
        }
    };
    /**
     * 监听输入文字
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit is saved immediately, including the setText in initData that restores the
            // remark.
            setDbData(s);
        }
    };
}
