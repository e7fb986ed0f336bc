/*
 * Runs an equipment assessment as twelve pages in a ViewPager next to a column of twelve radio
 * buttons in a ScrollView, and keeps the two in step both ways. Checking a button turns the pager
 * to that page. Turning the pager checks the matching button and scrolls the column. getTargetView
 * marks one item as modified or not: it redraws that button and writes a 0/1 flag to
 * modify_record_table for MyApplication.main_id, and onResume reads the flags back. dialog offers
 * camera or gallery for one of six photo categories, and onActivityResult stores the chosen image
 * path in picture_video_table under that category's item name.
 */
package com.ty.kobelco2.newAssessment.assessItems.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ty.kobelco2.R;
import com.ty.kobelco2.newAssessment.assessItems.adapter.ViewPagerAdapter;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.PermissUtils;
import com.ty.kobelco2.utils.Permission.CheckPermission;
import com.ty.kobelco2.utils.Permission.PermissionActivity;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.utils.imageSelect.imageloader.ImageSelectActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功    能:整个评估都在这里进行
 */
public class AssessItemsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Request code passed only to PermissionActivity by startPermissionActivity. The dialog
     * method's parameter of the same name shadows it, so dialog never uses this 0.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Intent extra key that onActivityResult reads to get the image path chosen in the gallery.
     */
    public static final String PIC_RETURN ="pic_return";
    /**
     * Rebuilt by initView on every onCreateView, over a fresh set of twelve page fragments from
     * getListData.
     */
    private ViewPagerAdapter madapter;
    /**
     * Field that getListData clears and refills, so its size stays twelve no matter how often the
     * view is rebuilt.
     */
    private List<Fragment> listData = new ArrayList<>();
    private ViewPager vpAssess;
    private RadioButton rbAssess;
    private RadioGroup rgAssess;
    private LinearLayout llAssessItemList;
    private ScrollView svAssess;
    /**
     * Kept across onCreateView calls, so the inflated layout is reused rather than inflated again
     * when the fragment's view is recreated.
     */
    private View view;
    private CheckPermission checkPermission;

    /**
     * Filled by getTargetView on each call. If a lookup there fails, they keep the values from an
     * earlier call, or null on the first.
     */
    Drawable modify, unmodify;
    //用来记录每一条修改的状态
    int[] rbList = {R.id.rb_assess1, R.id.rb_assess2, R.id.rb_assess3, R.id.rb_assess4,
            R.id.rb_assess5, R.id.rb_assess6, R.id.rb_assess7, R.id.rb_assess8,
            R.id.rb_assess9, R.id.rb_assess10, R.id.rb_assess11, R.id.rb_assess12};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    //权限相关

    static final String[] PERMISSION = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Asks for camera and audio together through PermissionActivity with request code 0, which
     * none of the onActivityResult cases handle.
     */
    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(getActivity(), REQUEST_CODE, PERMISSION);
    }





    @Override
    @Nullable
    //在生命周期的-create-view-中绑定view
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls hand back the same view object with its
        // current state.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_assess_items, null);
        }
        //权限check
        checkPermission = new CheckPermission(getActivity());

        // A reused view may still be attached to the container from an earlier pass, and the
        // fragment manager cannot add a view that already has a parent. Detaching it first allows
        // it to be attached again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Runs even when the view is reused, so the adapter and all twelve page fragments are
        // created again each time.
        initView();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reads the flags on every resume, so flags written while another screen was showing
        // appear here on return.
        intModifyRecord();
    }
    //此处根据数据库结果重新显示修改状态。
    private void intModifyRecord() {

        // Reads the record row for the current main_id. The loop assumes such a row exists: on an
        // empty cursor moveToFirst returns false and getInt would throw.
        Cursor cursor = MyApplication.db.findDatas("modify_record_table", "main_id = ?", new String[]{"" + MyApplication.main_id});
        if (cursor != null) {
            cursor.moveToFirst();
            // Twelve matches the length of rbList and the columns capability1 to capability12. For
            // example, capability3 = 1 gives i = 2, which marks rbList[2], rb_assess3.
            for (int i = 0; i < 12; i++) {
                // Only nonzero flags change a button. A zero flag leaves whatever background the
                // layout or an earlier getTargetView call set.
                if (cursor.getInt(cursor.getColumnIndex("capability" + (i + 1))) != 0) {
                    rbAssess = (RadioButton) view.findViewById(rbList[i]);
                    rbAssess.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_assess_modify));
                    // Setting a background can replace the view's padding with the drawable's own,
                    // so 30px on each side is restored after every change, the same as in
                    // getTargetView.
                    rbAssess.setPadding(30, 30, 30, 30);
                }
            }
            cursor.close();
        }
    }

    private void initView() {
        // Passing the child fragment manager nests the pages inside this fragment rather than in
        // the activity.
        madapter = new ViewPagerAdapter(getChildFragmentManager(), getListData());
        vpAssess = (ViewPager) view.findViewById(R.id.vp_assess);
        vpAssess.setAdapter(madapter);
        // ViewPager raises an offscreen limit below 1 to 1, so the page on each side of the
        // current one stays created.
        vpAssess.setOffscreenPageLimit(0);
        // Page changes reach onPageSelected, which moves the radio column to match.
        vpAssess.setOnPageChangeListener(this);
        rgAssess = (RadioGroup) view.findViewById(R.id.rg_assess);
        // Button checks reach onCheckedChanged, which moves the pager to match.
        rgAssess.setOnCheckedChangeListener(this);
        svAssess = (ScrollView) view.findViewById(R.id.sv_assess);

    }

    /**
     * Refills the listData field with the twelve pages, so a kept view rebuilt by initView still
     * has twelve. Index i here must match rbList[i] and column capability(i+1), since all three
     * share the position number.
     */
    private List<Fragment> getListData() {
        listData.clear();
        listData.add(new AssessItem1F(this));
        listData.add(new AssessItem2F(this));
        listData.add(new AssessItem3F(this));
        listData.add(new AssessItem4F(this));
        listData.add(new AssessItem5F(this));
        listData.add(new AssessItem6F(this));
        listData.add(new AssessItem7F(this));
        listData.add(new AssessItem8F(this));
        listData.add(new AssessItem9F(this));
        listData.add(new AssessItem10F(this));
        listData.add(new AssessItem11F(this));
        listData.add(new AssessItem12F(this));
        return listData;
    }

    /**
     * 这里修改状态
     */
    public void getTargetView( int position, boolean modified) {

        // Loads both drawables on every call. If the lookup throws, a long toast is shown and
        // execution continues with the previously held drawables.
        try {
            unmodify =getActivity().getResources().getDrawable(R.drawable.sel_assess_unmodify);
            modify = getActivity().getResources().getDrawable(R.drawable.sel_assess_modify);
        }catch (Exception e){
            Toast.makeText(getActivity(), "程序故障 故障代码01010001，已将故障上传！", Toast.LENGTH_LONG).show();
        }

        vpAssess.getPageMargin();
        // position indexes rbList directly, so it must be 0 to 11, the same index as the page in
        // listData.
        rbAssess = (RadioButton) view.findViewById(rbList[position]);
            if (modified) {
                rbAssess.setBackgroundDrawable(modify);
            } else {
                rbAssess.setBackgroundDrawable(unmodify);
            }
            // Restores the padding after the background swap, as in intModifyRecord.
            rbAssess.setPadding(30, 30, 30, 30);
            // Saves the flag after redrawing, so the next onResume redraws the same state from the
            // database.
            setModifyRecord(position, modified);
    }

    /**
     * 把每条的修改进行存储
     */
    private void setModifyRecord(int position, boolean modified) {

        // Writes 1 for modified and 0 otherwise. For example, position 4 with modified true stores
        // capability5 = 1.
        ContentValues values = new ContentValues();
        if (modified) {
            values.put("capability" + (position + 1), 1);
        } else {
            values.put("capability" + (position + 1), 0);
        }
        // Passes the table, the single flag, the key column main_id and the current id as text to
        // the app's database helper, updating that assessment's record row.
        MyApplication.db.update("modify_record_table", values, "main_id", "" + MyApplication.main_id);

    }


    /**
     * 左侧点击滚动到指定位置
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Finds the index of the checked button id by a linear scan. An id of -1, which a cleared
        // group reports, matches nothing, so the pager stays put.
        for (int j = 0; j < rbList.length; j++) {
            if (i == rbList[j]) {
                // Changing the page fires onPageSelected, which clicks this same button again. The
                // button is already checked, so the group reports no new change and the two
                // listeners do not loop.
                vpAssess.setCurrentItem(j);
            }
        }
    }


    /**
     * viewPager 滑动的时候左侧跟着变化
     */
    @Override
    public void onPageSelected(int position) {
        // Only the iteration where j equals position does anything, so this acts like a direct
        // lookup of rbList[position].
        for (int j = 0; j < rbList.length; j++) {
            if (position == j) {
                rbAssess = (RadioButton) view.findViewById(rbList[j]);
                // Clicking an unchecked radio button checks it and fires onCheckedChanged. That
                // sets the pager to the page it is already on, which changes nothing.
                rbAssess.performClick();
                // The scroll offset is one button height times the index, which assumes the
                // buttons are stacked from the top with equal heights and no gaps. For example, a
                // 120px button at position 5 gives 600px.
                int top = rbAssess.getHeight();
                scrollTo(top, position);
            }
        }

    }


    public void scrollTo(final int rbHeight, final int position) {
        // Posting defers the scroll to a later turn of the UI message loop, after the click's
        // state change has been handled.
        svAssess.post(new Runnable() {
            @Override
            public void run() {
                svAssess.scrollTo(0, rbHeight * position);
            }
        });
    }

    /**
     * Not used here; it is required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Also required by the listener interface and left empty.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private Uri mUri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // One set of values, filled by whichever case runs and inserted at most once.
        ContentValues values = new ContentValues();
        int main_id = MyApplication.main_id;
        // A null intent skips every case, including a camera result that came back without data.
        if(intent!=null){
            // path starts as an empty string and is replaced only by a non-empty PIC_RETURN extra.
            // It is therefore never null, and a gallery result without the extra inserts an empty
            // path.
            String path = "";
            if(!TextUtils.isEmpty(intent.getStringExtra(PIC_RETURN)))
             path = intent.getStringExtra(PIC_RETURN);

            // Codes 100 to 105 are camera results and 200 to 205 are gallery results for the same
            // six items in the same order: up_body, below_body, work_device, hydraulic_system,
            // engine_system, electrical_system. Any other code does nothing.
            switch (requestCode){
                // Camera result for up_body. Cases 100 to 105 run the same steps and differ only
                // in item_name.
                case 100:
                    if (resultCode == Activity.RESULT_OK) {

                        // A capture intent sent without an output URI returns a small thumbnail
                        // Bitmap in the "data" extra, and that thumbnail is what gets saved.
                        Bitmap photo = (Bitmap) intent.getExtras().get("data"); //get bitmap spec.

                        // Folder under external storage where captured photos are written.
                        String file1Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images";
                        File file1 = new File(file1Path);
                        // Creates the folder when it is missing. The mkdirs result is only logged.
                        if (!file1.exists() && file1.mkdirs())
                            Log.e("dbMethond", "mkdirs-->true");
                        //照片的命名
                        String fileName = Utils.setPhotoFileName();
                        //照片的完整路径
                        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images" + File.separator+fileName;

                        // The file name comes from Utils.setPhotoFileName and is placed in the
                        // folder above.
                        File file = new File(imagePath);
                        try {

                            // Writes the thumbnail as JPEG at quality 90. Open or write failures
                            // only print a stack trace, and the code carries on.
                            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                           fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // imagePath is built by string concatenation, so this test always passes,
                        // and the row is inserted whether or not the write succeeded.
                        if (imagePath != null) {
                            values.put("main_id", main_id);
                            values.put("item_name","up_body");
                            values.put("path", imagePath);
                            MyApplication.db.insert("picture_video_table", values);
                        }
                    }
                    break;
                // Same steps as case 100, stored under below_body.
                case 101:
                    if (resultCode == Activity.RESULT_OK) {

                        // Thumbnail from the capture intent, as in case 100.
                        Bitmap photo = (Bitmap) intent.getExtras().get("data"); //get bitmap spec.

                        String file1Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images";
                        File file1 = new File(file1Path);
                        // Creates the folder when missing, as in case 100.
                        if (!file1.exists() && file1.mkdirs())
                            Log.e("dbMethond", "mkdirs-->true");
                        //照片的命名
                        String fileName = Utils.setPhotoFileName();
                        //照片的完整路径
                        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images" + File.separator+fileName;

                        File file = new File(imagePath);
                        try {

                            // JPEG write at quality 90. Failures are printed and ignored.
                            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Always true, so the row is inserted after any write attempt.
                        if (imagePath != null) {
                            values.put("main_id", main_id);
                            values.put("item_name","below_body");
                            values.put("path", imagePath);
                            MyApplication.db.insert("picture_video_table", values);
                        }
                    }
                    break;
                // Same steps as case 100, stored under work_device.
                case 102:
                    if (resultCode == Activity.RESULT_OK) {

                        Bitmap photo = (Bitmap) intent.getExtras().get("data"); //get bitmap spec.

                        String file1Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images";
                        File file1 = new File(file1Path);
                        if (!file1.exists() && file1.mkdirs())
                            Log.e("dbMethond", "mkdirs-->true");
                        //照片的命名
                        String fileName = Utils.setPhotoFileName();
                        //照片的完整路径
                        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images" + File.separator+fileName;

                        File file = new File(imagePath);
                        try {

                            // JPEG write at quality 90. Failures are printed and ignored.
                            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Always true, so the row is inserted after any write attempt.
                        if (imagePath != null) {
                            values.put("main_id", main_id);
                            values.put("item_name","work_device");
                            values.put("path", imagePath);
                            MyApplication.db.insert("picture_video_table", values);
                        }
                    }
                    break;
                // Same steps as case 100, stored under hydraulic_system.
                case 103:
                    if (resultCode == Activity.RESULT_OK) {

                        Bitmap photo = (Bitmap) intent.getExtras().get("data"); //get bitmap spec.

                        String file1Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images";
                        File file1 = new File(file1Path);
                        if (!file1.exists() && file1.mkdirs())
                            Log.e("dbMethond", "mkdirs-->true");
                        //照片的命名
                        String fileName = Utils.setPhotoFileName();
                        //照片的完整路径
                        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images" + File.separator+fileName;

                        File file = new File(imagePath);
                        try {

                            // JPEG write at quality 90. Failures are printed and ignored.
                            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Always true, so the row is inserted after any write attempt.
                        if (imagePath != null) {
                            values.put("main_id", main_id);
                            values.put("item_name","hydraulic_system");
                            values.put("path", imagePath);
                            MyApplication.db.insert("picture_video_table", values);
                        }
                    }
                    break;
                // Same steps as case 100, stored under engine_system.
                case 104:
                    if (resultCode == Activity.RESULT_OK) {

                        Bitmap photo = (Bitmap) intent.getExtras().get("data"); //get bitmap spec.

                        String file1Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images";
                        File file1 = new File(file1Path);
                        if (!file1.exists() && file1.mkdirs())
                            Log.e("dbMethond", "mkdirs-->true");
                        //照片的命名
                        String fileName = Utils.setPhotoFileName();
                        //照片的完整路径
                        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images" + File.separator+fileName;

                        File file = new File(imagePath);
                        try {

                            // JPEG write at quality 90. Failures are printed and ignored.
                            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Always true, so the row is inserted after any write attempt.
                        if (imagePath != null) {
                            values.put("main_id", main_id);
                            values.put("item_name","engine_system");
                            values.put("path", imagePath);
                            MyApplication.db.insert("picture_video_table", values);
                        }
                    }
                    break;
                // Same steps as case 100, stored under electrical_system.
                case 105:
                    if (resultCode == Activity.RESULT_OK) {

                        Bitmap photo = (Bitmap) intent.getExtras().get("data"); //get bitmap spec.

                        String file1Path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images";
                        File file1 = new File(file1Path);
                        if (!file1.exists() && file1.mkdirs())
                            Log.e("dbMethond", "mkdirs-->true");
                        //照片的命名
                        String fileName = Utils.setPhotoFileName();
                        //照片的完整路径
                        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + "Kobelco2"
                                + File.separator + "Images" + File.separator+fileName;

                        File file = new File(imagePath);
                        try {

                            // JPEG write at quality 90. Failures are printed and ignored.
                            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
                            photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Always true, so the row is inserted after any write attempt.
                        if (imagePath != null) {
                            values.put("main_id", main_id);
                            values.put("item_name","electrical_system");
                            values.put("path", imagePath);
                            MyApplication.db.insert("picture_video_table", values);
                        }
                    }
                    break;

                // Gallery result for up_body. The 200 to 205 cases store the PIC_RETURN path as
                // given, with no file copy. path is never null here, so the insert always runs.
                case 200://从图库取出的数据
                    if(path != null) {
                        values.put("main_id", main_id);
                        values.put("item_name", "up_body");
                        values.put("path", path);
                        MyApplication.db.insert("picture_video_table", values);
                    }
                    break;

                // Gallery result stored under below_body.
                case 201://从图库取出的数据
                    if(path != null) {
                        values.put("main_id", main_id);
                        values.put("item_name", "below_body");
                        values.put("path", path);
                        MyApplication.db.insert("picture_video_table", values);
                    }
                    break;

                // Gallery result stored under work_device.
                case 202://从图库取出的数据

                    if(path != null) {
                        values.put("main_id", main_id);
                        values.put("item_name", "work_device");
                        values.put("path", path);
                        MyApplication.db.insert("picture_video_table", values);
                    }
                    break;

                // Gallery result stored under hydraulic_system.
                case 203://从图库取出的数据
                    if(path != null) {
                        values.put("main_id", main_id);
                        values.put("item_name", "hydraulic_system");
                        values.put("path", path);
                        MyApplication.db.insert("picture_video_table", values);
                    }
                    break;

                // Gallery result stored under engine_system.
                case 204://从图库取出的数据
                    if(path != null) {
                        values.put("main_id", main_id);
                        values.put("item_name", "engine_system");
                        values.put("path", path);
                        MyApplication.db.insert("picture_video_table", values);
                    }
                    break;

                // Gallery result stored under electrical_system.
                case 205://从图库取出的数据
                    if(path != null) {
                        values.put("main_id", main_id);
                        values.put("item_name", "electrical_system");
                        values.put("path", path);
                        MyApplication.db.insert("picture_video_table", values);
                    }
                    break;

            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. managedQuery
     * leaves the cursor to the activity, which is why it is not closed here. On an empty result,
     * moveToFirst returns false and getString throws.
     */
    private String getStringFromUri(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return  cursor.getString(column_index);
    }


    /**
     * REQUEST_CODE should be 100 to 105 so that onActivityResult and onRequestPermissionsResult
     * recognise it. The gallery uses the same code plus 100. For example, dialog(103) stores a
     * photo under hydraulic_system through code 103 or 203.
     */
    public void dialog(final int REQUEST_CODE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("请选择上传方式");
            builder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Opens the camera directly only when the camera permission is already held.
                    PermissUtils permissionUtils = new PermissUtils();
                    if (permissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)) {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        // Before API 23 permissions are granted at install, so no request is made
                        // there and the tap does nothing. From API 23 on, the request uses the
                        // item's code, which onRequestPermissionsResult reuses to open the camera.
                        if (Build.VERSION.SDK_INT >= 23) {
                            String[] PERMISSIONS = {
                                    Manifest.permission.CAMERA,
                            };
                            //进行权限请求
                            requestPermissions(
                                    PERMISSIONS,
                                    REQUEST_CODE);
                        }
                    }
                }


        });
            builder.setNegativeButton("从相册选取", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The gallery screen is expected to return the chosen path in the PIC_RETURN
                    // extra, which the 200 to 205 cases read.
                    Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
                    startActivityForResult(intent ,REQUEST_CODE +100);
                }
            });
            // The dialog has no neutral button, so dismissing it starts nothing.
            builder.create().show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the camera is requested by dialog, so grantResults[0] is its answer. An empty
        // array, as from an interrupted request, is skipped.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Opens the camera for the item's request code, 100 to 105, once the camera is granted.
        if (requestCode >= 100 && requestCode <= 105 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Uses the same request code that was used for the permission, so the photo lands
            // under the item the user picked.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, requestCode);
        }

    }
}
