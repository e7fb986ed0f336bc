/*
 * Manages one video slot and a grid of photo slots for the current assessment record, each stored
 * as a row of picture_video_table keyed by MyApplication.main_id and an item_name. onCreateView
 * sizes the views from the display width, loads the video thumbnail and every photo path through
 * readPhotos, then wires the grid. Tapping an empty slot opens the camera, the local picker or the
 * recorder through startActivityForResult, and onActivityResult writes the result into the table
 * and reads it back. The shared field selectedIndex carries the tapped slot from the dialog to the
 * result handler, so it must be set before any capture starts.
 */
package com.ty.kobelco2.newAssessment.imageVideo.fragment;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ty.kobelco2.R;
import com.ty.kobelco2.newAssessment.imageVideo.acitivty.MyCameraActivity;
import com.ty.kobelco2.newAssessment.imageVideo.acitivty.MyVideo1;
import com.ty.kobelco2.newAssessment.imageVideo.acitivty.MyVideoPlayerActivity;
import com.ty.kobelco2.newAssessment.imageVideo.adapter.VideoAdapter;
import com.ty.kobelco2.newAssessment.utils.ImageShowActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.PermissUtils;
import com.ty.kobelco2.utils.Permission.CheckPermission;
import com.ty.kobelco2.utils.Permission.PermissionActivity;
import com.ty.kobelco2.utils.imageSelect.imageloader.ImageSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * function:影像
 */
public class ImageVideoFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * PERMISSION holds both camera and audio; videoDialog records only when every entry is
     * granted.
     */
    private static final int REQUEST_CODE = 0;//权限的requestcode
    //所需要的权限：
    static final String[] PERMISSION = new String[]{
            permission.CAMERA,permission.RECORD_AUDIO,
    };

    private View rootView_ll;//父布局
    /**
     * Computed in setImageViewSize and handed to VideoAdapter as the size of each grid cell.
     */
    private int photoWidth, photoHeight;
    /**
     * Size applied to imgVedio's layout params; the height is three quarters of the width.
     */
    private int videoWidth,vodeoHeight;
    private ImageView imgVedio;//照片和视频
    private LinearLayout ll_vedio;
    private GridView gv_video;//照片gridview
    /**
     * Kept across onCreateView calls so the inflated layout is reused instead of built again.
     */
    private View view;
    /**
     * Photo path per grid position; slot i belongs to sqlname[i], and "" marks a slot without a
     * photo.
     */
    private List<String> uriData = new ArrayList<String>();
    private VideoAdapter videoAdapter;//照片adapter

    private PermissUtils permissUtils;
    private CheckPermission checkPermission;

    /**
     * Slot last tapped or long-pressed; saveimgFile and delImage use sqlname[selectedIndex] as the
     * row's item_name, and startCameraActivity forwards it to the camera.
     */
    int selectedIndex;//被选中的index
    protected static final int REQUEST_CODE_LOCAL = 3;//本地图片
    protected static final int REQUEST_CODE_CAMERA = 4;
    protected static final int REQUEST_CODE_VIDEO1 = 5;
    protected static final int REQUEST_CODE_VIDEO2 = 6;
    /**
     * Extra key under which the picker returns the chosen file path, read in onActivityResult.
     */
    public static final String PIC_RETURN="pic_return";

    protected ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    /**
     * item_name values in grid order, 27 entries; readPhotos, the click handlers and the write
     * methods all index this array by grid position.
     */
    private String[] sqlname={"data_plate", "work_time", "cab1", "cab2", "cab3", "machine", "machine_right",	"machine_left", "track_left", "track_right",
            "chain_link", "x_frame", "bucket_anterior", "bucket_backside", "bucket_link",	"swing_arm", 	"hydraulic_fluid_chamber", 	"cab4", "engine_cover", "engine",
            "engine_left",	"radiator", 	"rotary_motor", "air_filter", "pumping", "pumping_regulating", "other"};

    boolean isBottom=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills 67 empty-string slots so that uriData.set(i, ...) in readPhotos never goes out of
        // range. Index i lines up with sqlname[i] and with the grid position, and only the first
        // sqlname.length (27) slots ever receive a path. A rebuilt view starts from an empty list.
        uriData.clear();
        for (int i = 0; i < 67; i++)
            uriData.add("");
        // Helpers are rebuilt on every view creation because the activity they bind to can change.
        permissUtils=new PermissUtils();
        checkPermission=new CheckPermission(getActivity());
        // Inflates only on the first call; later calls reuse the cached view and only re-read
        // data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_image_video, null);
        }
        // A View can have only one parent, so the cached view is detached before it is returned
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Order matters: initView finds imgVedio, which setImageViewSize resizes; setImageViewSize
        // creates videoAdapter, which readPhotos fills; initGridView then measures item 0 of that
        // filled adapter.
        initView(view);
        setImageViewSize();
        readPhotos();
        initGridView();//初始化照片部分
        return view;
    }

    /**请求权限
     *
     */
    private void startPermissionActivity(){
        // Opens PermissionActivity asking for everything in PERMISSION under REQUEST_CODE.
        PermissionActivity.startActivityForResult(getActivity(), REQUEST_CODE, PERMISSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code alone; resultCode is not checked, so a cancelled
        // capture still triggers the reload below.
        super.onActivityResult(requestCode, resultCode, data);
        //本地相册
        if (requestCode == REQUEST_CODE_LOCAL) {

            // With no data nothing is saved or reloaded; otherwise the returned path goes into row
            // sqlname[selectedIndex] and the grid is re-read.
            if (data != null) {
                Uri selectedImage = data.getData();
                if(!TextUtils.isEmpty(data.getStringExtra(PIC_RETURN))){
                saveimgFile(data.getStringExtra(PIC_RETURN));}
                readPhotos();
            }
        //数码相机
        } else if (requestCode == REQUEST_CODE_CAMERA) {

            // The camera result carries nothing used here; the grid is rebuilt from whatever the
            // table now holds.
            readPhotos();
        }else if(requestCode==REQUEST_CODE_VIDEO1){
            // Both video codes go to requestVideo, which decides from the code where the new video
            // path comes from.
            requestVideo(REQUEST_CODE_VIDEO1,data);
       }else if (requestCode==REQUEST_CODE_VIDEO2){
            requestVideo(REQUEST_CODE_VIDEO2,data);
        }
    }

    private void initView(View view) {
        rootView_ll = view.findViewById(R.id.image_video_ll);
        imgVedio = (ImageView) view.findViewById(R.id.imgVedio);
        gv_video = (GridView) view.findViewById(R.id.gv_video);
        ll_vedio= (LinearLayout) view.findViewById(R.id.ll_vedio);
        setListener();
    }

    private void setListener(){
        imgVedio.setOnClickListener(this);
        imgVedio.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reads the unit_video row of this record; with several matching rows the last one's path
        // wins. A stored path is played, otherwise recording starts.
        if (v.getId() == R.id.imgVedio) {
            String path=null;
            Cursor cursor=null;
            try {
                cursor=MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id),  "unit_video" });
                while (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex("path"));
                }
            }catch (Exception e){
                System.out.println(" 类: 方法: 执行: 发生异常");
                e.printStackTrace();
            }finally {
                cursor.close();
            }
            if(path!=null&&!"".equals(path)){
                Intent intent=new Intent();
                intent.putExtra("path",path);
                intent.setClass(getActivity(), MyVideoPlayerActivity.class);
                startActivity(intent);
            }else {
               // selectedIndex is set to 28 before recording starts.
               selectedIndex=28;
               videoDialog();
            }
        }
    }
    /**检查权限并开始录像
     *
     */
    private void videoDialog() {
        // Every entry of PERMISSION is checked; one missing permission is enough to ask for all of
        // them.
        boolean granted=true;
        for (String permission : PERMISSION) {
            if (!permissUtils.checkPermission(getActivity(), permission)){
                granted=false;
            }
        }
        if(granted){
            Intent intent=new Intent(getActivity(),MyVideo1.class);
            startActivityForResult(intent, REQUEST_CODE_VIDEO1);
        }else {
            // The answer arrives in onRequestPermissionsResult under REQUEST_CODE_VIDEO1, which
            // starts MyVideo1 only when every result is granted.
            requestPermissions( PERMISSION, REQUEST_CODE_VIDEO1);
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // Returns true in both branches so the long press is consumed and no click follows it; the
        // delete dialog appears only when a video path is stored.
        if (v == imgVedio) {
            String path=null;
            Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id),   "unit_video" });
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
            if(path!=null&&!"".equals(path)){
                delVideoDialog();
                cursor.close();
            }else {
                cursor.close();
                return true;
            }

            return true;
        }
        return false;
    }
    private  void delVideoDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除录像");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the unit_video row outright, unlike delImage, which only blanks the
                // path, then shows the placeholder again.
                MyApplication.db.delete("picture_video_table","main_id = ? and item_name = ?", new String[] { "" + MyApplication.main_id, "unit_video" });
                imgVedio.setImageResource(R.drawable.image_asseaament_shipin);
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();

    }
    /**设置照片宽高**/
    private void setImageViewSize(){
        // Example: a 1080 px wide display gives dw 1042, photos 521×390 (1563/4 truncated) and the
        // video 1042×781.
        Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        dw-=38;
        photoWidth = dw / 2;
        photoHeight = photoWidth * 3 / 4; //高度为宽度的3/4
        videoWidth =dw;
        vodeoHeight=videoWidth*3/4;
        // The adapter is created here, not in initGridView, because readPhotos runs in between and
        // needs it.
        videoAdapter = new VideoAdapter(getActivity(), photoHeight, photoWidth);
        imgVedio.getLayoutParams().width = videoWidth;
        imgVedio.getLayoutParams().height = vodeoHeight;
    }

    /**
     * 读取已经添加的照片地址
     */
    private void readPhotos() {
        // First the video thumbnail: the loop reads only the first unit_video row, since it breaks
        // after one pass.
        String path = null;
        Cursor cursor = null;
        try {
            cursor = MyApplication.db.findDatas(  "picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id),   "unit_video" });
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex("path"));
                    // ThumbnailUtils decodes a frame from the file at path; the result is shown as
                    // the image of imgVedio.
                    Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    imgVedio.setImageBitmap(bitmap);
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("  类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // Then one query per sqlname entry; the last matching row's path is stored at the same
        // index, and a missing row leaves the slot as it was.
        for (int i = 0; i < sqlname.length; i++) {
            Cursor c = null;
            try {
                c = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id),  sqlname[i] });
                String p = null;
                while (c.moveToNext()) {
                    p = c.getString(c.getColumnIndex("path"));
                }
                if (p != null) {
                    uriData.set(i, p);
                }
            } catch (Exception e) {
                System.out.println(" 类: 方法: 执行: 发生异常");
                e.printStackTrace();
            } finally {
                c.close();
            }
        }

        // The adapter gets the whole 67-slot list and redraws; callers rely on this to refresh the
        // grid after any table change.
        videoAdapter.setdata(uriData);
        videoAdapter.notifyDataSetChanged();

    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        gv_video.setAdapter(videoAdapter);
        // One cell is built and measured with no size limits to learn the row height, since the
        // grid is not yet laid out.
        View item = videoAdapter.getView(0, null, gv_video);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = item.getMeasuredHeight() + 0;

        ViewGroup.LayoutParams layoutParams = gv_video.getLayoutParams();
        // The grid is made tall enough for 14 rows so it does not scroll within its parent; an
        // item measuring 300 px gives a height of 4200 px.
        layoutParams.height=h*14;
        gv_video.setLayoutParams(layoutParams);

        // Universal Image Loader pauses loading while the grid scrolls and while it flings, and
        // resumes when scrolling stops.
        gv_video.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The table is queried again instead of trusting uriData: an empty path opens the
                // capture choice, a stored one opens the viewer.
                selectedIndex=position;
                String path=null;
                Cursor cursor=null;
                try {
                    cursor=MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id),  sqlname[position] });
                    while (cursor.moveToNext()) {
                        path = cursor.getString(cursor.getColumnIndex("path"));
                    }
                }catch (Exception e){
                    System.out.println("  类: 方法: 执行: 发生异常");
                    e.printStackTrace();
                }finally {
                    cursor.close();
                }
                if(TextUtils.isEmpty(path)){
                    dialog();
                }else{
                    lookpic(selectedIndex);
                }
            }
        });

        gv_video.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so the item click does not also fire.
                xiugai(position);
                return true;
            }
        });
    }

    /**
     * Collects every non-null path of this record tagged functionName imageVideo, in cursor order,
     * which includes the unit_video row written by requestVideo and rows blanked to "" by
     * delImage.
     */
    public void lookpic(int position) {
        ArrayList<String> photosPath = new ArrayList<String>();
        Cursor cursor = MyApplication.db.findDatas( "picture_video_table", "main_id=? and functionName = ?", new String[]{String.valueOf(MyApplication.main_id), "imageVideo" });
        while (cursor.moveToNext()) {
            String p = cursor.getString(cursor.getColumnIndex("path"));
            if (p != null) {
                photosPath.add(p);
            }
        }
        cursor.close();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The grid position is passed as the start index into photosPath; goneOrVisible false is
        // handed to ImageShowActivity as is.
        bundle.putInt("position", position);
        bundle.putBoolean("goneOrVisible", false);
        bundle.putStringArrayList("photosPath", photosPath);
        intent.putExtras(bundle);
        intent.setClass(getActivity(), ImageShowActivity.class);
        startActivity(intent);
    }

    /**
     * 长按照片，已有照片时弹出删除对话框
     */
    private boolean xiugai(final int position) {
        // Only a stored non-empty path leads to the delete dialog; the returned value is not used
        // by the caller.
        selectedIndex = position;
        String path = null;
        Cursor cursor=null;
        try {
            cursor= MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id),  sqlname[position] });
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
        }catch (Exception e){
            System.out.println("  类: 方法: 执行: 发生异常");
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        if (!TextUtils.isEmpty(path)) {
            longDialog();
        }
        return true;
    }

    /**
     * 对话框弹出
     */
    public void dialog() {
        // Offers camera or local album for the slot already stored in selectedIndex.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("请选择上传方式");
        // Add the buttons
        builder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PermissUtils permissUtils=new PermissUtils();
                // Without camera permission, API 23 and later ask for it under code 13; below API
                // 23 nothing happens.
                if(permissUtils.checkPermission(getActivity(),permission.CAMERA)){
                    startCameraActivity();
                }else if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{permission.CAMERA}, 13);
                }
            }
        });

        builder.setNegativeButton("从相册选取", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The picker's answer returns under REQUEST_CODE_LOCAL with the path in
                // PIC_RETURN.
                selectPicFromLocal(); // 本地图库
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startCameraActivity() {
        Intent intent = new Intent(getActivity(), MyCameraActivity.class);
        // The slot index travels to the camera as SELECT_NUM, so it must be set before this call.
        intent.putExtra(MyCameraActivity.SELECT_NUM, selectedIndex);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 对话框弹出
     */
    public void longDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Shown only by xiugai once a stored path has been found for selectedIndex.
        builder.setTitle("删除该图片");
        // Add the buttons
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                delImage();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 删除图片
     */
    private void delImage() {
        ContentValues values = new ContentValues();
        // Blanks the path instead of deleting the row, so a later tap sees an empty path and
        // offers capture again.
        values.put("path", "");
        MyApplication.db.updates("picture_video_table", values, "main_id=? and item_name =?", new String[] { String.valueOf(MyApplication.main_id), sqlname[selectedIndex] });
        // uriData is patched in place instead of calling readPhotos, so the grid clears without
        // another query.
        uriData.set(selectedIndex, "");
        videoAdapter.notifyDataSetChanged();
    }

    protected void selectPicFromLocal() {
        // ImageSelectActivity returns its choice through PIC_RETURN, handled in onActivityResult.
        Intent intent = new Intent(getActivity(),ImageSelectActivity.class);

         startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    private void saveimgFile(String selectPath) {
        ContentValues values = new ContentValues();
        values.put("path", selectPath);
            // Writes into the row for sqlname[selectedIndex]; this method performs only an update,
            // never an insert.
            MyApplication.db.updates("picture_video_table", values, "main_id=? and item_name =?",
                    new String[]{String.valueOf(MyApplication.main_id),   sqlname[selectedIndex] });
    }

    private  void requestVideo(int requestCode, Intent data){
        String videoPath;
        ContentValues values = new ContentValues();
        if(requestCode==REQUEST_CODE_VIDEO1){
            // After recording, the video path is read from a video_test row, copied into a new
            // unit_video row, and the video_test row is deleted.
            Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "video_test"});
            if(cursor!=null){
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    videoPath=cursor.getString(cursor.getColumnIndex("path"));
                    Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    imgVedio.setImageBitmap(bitmap);
                    ContentValues values1=new ContentValues();
                    values1.put("main_id", Integer.valueOf(MyApplication.main_id));
                    values1.put("item_name", "unit_video");
                    values1.put("path",videoPath);
                    values1.put("functionName", "imageVideo");
                    MyApplication.db.insert("picture_video_table", values1);
                    MyApplication.db.delete("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "video_test"});
                }else {
                    cursor.close();
                    // With no video_test row, the placeholder is set as the background of
                    // imgVedio.
                    imgVedio.setBackgroundResource(R.drawable.image_asseaament_shipin);
                }
            }else {
                imgVedio.setBackgroundResource(R.drawable.image_asseaament_shipin);
            }
            // Returns so the code below, which reads a picked video from data, runs only for
            // REQUEST_CODE_VIDEO2.
            return;
        }
        if(data==null){
            imgVedio.setImageResource(R.drawable.image_asseaament_shipin);
        }else {
            Uri selectedVideo=data.getData();
            // The returned content Uri is turned into a file path through MediaStore, because the
            // thumbnail and the table need a path.
            videoPath=getStringFromUri(selectedVideo);
            if(TextUtils.isEmpty(videoPath)){
                // The toast is shown and the steps below still run with the empty path.
                Toast.makeText(getActivity(), "选取失败，请更换选择方式", Toast.LENGTH_LONG).show();
            }
            Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            imgVedio.setImageBitmap(bitmap);
            Cursor cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(MyApplication.main_id), "unit_video"});
            // Inserts a unit_video row when none exists for this record, otherwise updates the
            // path of the existing one.
            if(cur.getCount()==0){
                values.put("main_id", Integer.valueOf(MyApplication.main_id));
                values.put("item_name", "unit_video");
                values.put("path",videoPath);
                values.put("functionName", "imageVideo");
                MyApplication.db.insert("picture_video_table", values);
            }else {
                values.put("path",videoPath);
                MyApplication.db.updates("picture_video_table",values,"main_id=? and item_name =?",new String[]{String.valueOf(MyApplication.main_id),"unit_video"});
            }
            cur.close();
        }
    }
    private String getStringFromUri(Uri uri) {
        // Asks MediaStore for the DATA column of the Uri and reads the first row; a null cursor
        // yields "".
        final String[] proj={MediaStore.Video.Media.DATA};
        String strs = null;
        Cursor cursor = getActivity().managedQuery(uri,proj,null,null,null);
        if(cursor!=null){
            int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            strs = cursor.getString(actual_image_column_index);
        }else{
            Log.e("ImageVideoFragment", "getStringFromUri: " );
            strs = "";
        }

        // managedQuery leaves the cursor to the activity; it is closed here only when the SDK
        // level is below 14.
        if(Integer.parseInt(Build.VERSION.SDK) < 14){
            cursor.close();
        }
        return strs;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code REQUEST_CODE_VIDEO1 comes from videoDialog and code 13 from the camera button in
        // dialog.
        switch (requestCode) {
            case REQUEST_CODE_VIDEO1:
                // Any denied result shows a toast and stops; an empty grantResults array skips the
                // loop and starts the recorder.
                for(int i:grantResults){
                    if(i!=PackageManager.PERMISSION_GRANTED){
                        Toast.makeText(getActivity(),"请开启录像需要的权限",Toast.LENGTH_LONG).show();
                        return ;
                    }
                }
                Intent intent=new Intent(getActivity(),MyVideo1.class);
                startActivityForResult(intent, REQUEST_CODE_VIDEO1);
                break;
            case 13:
                // Same rule for the camera: every result must be granted before
                // startCameraActivity runs with the current selectedIndex.
                for(int i:grantResults){
                    if(i!=PackageManager.PERMISSION_GRANTED){
                        Toast.makeText(getActivity(),"请开启拍照权限",Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                startCameraActivity();
                break;
        }
    }


}
