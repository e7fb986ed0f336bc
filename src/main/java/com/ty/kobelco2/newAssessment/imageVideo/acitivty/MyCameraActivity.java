/*
 * Shows a camera preview for photographing the parts of a machine inspection, one item at a time,
 * and stores each shot's file path in picture_video_table under MyApplication.main_id and the
 * item's key. Four parallel arrays (title, tab view id, prompt and database item key) are linked
 * by index, and current holds the selected index. Tapping a tab repaints the guide overlay, title,
 * prompt, thumbnail and tab backgrounds. Tapping the shutter calls takePicture, whose jpeg
 * callback rotates, saves and records the photo and then refreshes the thumbnail. The surface
 * callbacks open, configure and release the camera, and isPreview tracks whether a preview is
 * running.
 */
package com.ty.kobelco2.newAssessment.imageVideo.acitivty;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.utils.view.ShowImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照Camera
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout rlPreview;
    private Button btTakephoto;
    private ImageView ivPreview;
    private SurfaceView svSurfaceView;
    private boolean isPreview = false;
    private OrientationEventListener mOrientationListener;
    /**
     * Last angle in degrees reported by mOrientationListener; the jpeg callback reads it to choose
     * the rotation of the saved picture.
     */
    private int orientations;
    private WindowManager windowManager;
    private ImageView ivVirtualPic;
    private TextView tvTitle;
    private TextView tvPromptInformation;
    private HorizontalScrollView hsvMyCamera;
    private int width;
    private ImageView ivBack;
    public static final String SELECT_NUM = "selectNum";//从上个界面传递过来的i的值
    /**
     * Index of the selected item in the parallel arrays. It is set from the intent on create and
     * on each tab tap, and SaveDataToDB reads it when a picture arrives.
     */
    private int current = 0;

    /**
     * Tab titles. Entry i matches selectID[i], promptList[i] and itemNameList[i], so all four
     * arrays must keep the same order and length (27 entries each).
     */
    private String[] name = {"*机号铭牌", "*工作时间", "*电脑板工作时间", "*驾驶室内后部", "驾驶室全景", "驾驶室外部",
            "*机器右前方", "机器左后方", "左侧履带", "右侧履带", "链轨节", "X架正面全景", "铲斗右前方", "铲斗左后方", "铲斗连杆", "大臂侧面", "两油箱上部全景",
            "驾驶室外后方", "引擎盖全景", "*发动机罩下全景", "发动机左侧", "水箱、散热器全景", "*旋转马达、多路、电磁阀", "空滤、散热器全景", "*液压泵、三滤全景",
            "液压泵调节器特写", "其他"};
    private int[] selectID = {R.id.tv_data_plate, R.id.tv_work_time, R.id.tv_cab1, R.id.tv_cab2, R.id.tv_cab3, R.id.tv_machine, R.id.tv_machine_right, R.id.tv_machine_left, R.id.tv_track_left, R.id.tv_track_right, R.id.tv_chain_link, R.id.tv_x_frame, R.id.tv_bucket_anterior, R.id.tv_bucket_backside, R.id.tv_bucket_link, R.id.tv_swing_arm, R.id.tv_hydraulic_fluid_chamber, R.id.tv_cab4, R.id.tv_engine_coverera_rein, R.id.tv_engine, R.id.tv_engine_left, R.id.tv_radiator, R.id.tv_rotary_motor, R.id.tv_air_filter, R.id.tv_pumping, R.id.tv_pumping_regulating, R.id.tv_other};
    private List<TextView> tvList = new ArrayList<>();
    /**
     * Indices of items whose database row has a non-empty path. It is filled on a worker thread
     * and read on the main thread, always under a lock on this list.
     */
    private List<Integer> tvListIsPhotograph = new ArrayList<>();
    private String[] promptList = {
            "机号（拍摄清晰）无此名片就拍上车架号",
            "工作时间（小时计）",
            "电脑板工作时间（服务诊断43号画面）",
            "驾驶室内后部（照片中包含保险盒、CPU电脑板）",
            "驾驶室内部全景",
            "驾驶室外部（左前45°方向拍摄）",
            "机器全景（右前方45°拍摄）",
            "机器全景（左后方45°拍摄）",
            "履带（左侧）",
            "履带（右侧）",
            "链轨节、马达盖、驱动齿近景特写",
            "旋转齿圈及X架全景（正面拍摄）",
            "挖斗（右前方45°拍摄）",
            "挖斗（左后方45°拍摄）",
            "挖斗连杆、惰连杆45°拍摄",
            "大臂侧面45°拍摄",
            "两个油箱上部全景",
            "驾驶室外后方45°拍摄",
            "引擎盖全景",
            "发动机罩盖下的全景",
            "发动机（左侧）",
            "水箱、散热器及中冷器上部全景",
            "旋转马达、多路阀、电磁阀块（全景）",
            "空气滤芯、散热器全景",
            "液压泵全景包含3滤在内",
            "液压泵近景特写主要是调节器侧",
            "其他"};

    /**
     * Values of the item_name column. Together with MyApplication.main_id, each one selects the
     * picture_video_table row for its item.
     */
    private String[] itemNameList = {"data_plate", "work_time", "cab1", "cab2", "cab3", "machine", "machine_right", "machine_left", "track_left",
            "track_right", "chain_link", "x_frame", "bucket_anterior", "bucket_backside", "bucket_link",
            "swing_arm", "hydraulic_fluid_chamber", "cab4", "engine_cover", "engine", "engine_left",
            "radiator", "rotary_motor", "air_filter", "pumping", "pumping_regulating", "other"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_camera);
        windowManager = this.getWindowManager();
        mOrientationListener = new OrientationEventListener(
                MyCameraActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                orientations = rotation;
            }
        };
        // Defaults to item 0 when the caller passes no SELECT_NUM.
        current = getIntent().getIntExtra(SELECT_NUM, 0);

        // initTV fills tvList before scrollTo reads it, and it paints the selected item's overlay,
        // thumbnail, prompt and tab.
        initTV();
        initCamera();
        scrollTo(current);

    }

    private void initTV() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = findViewById(R.id.tv_title);

        for (int i = 0; i < selectID.length; i++) {
            // tvList.get(i) is the view for selectID[i], so a tab's position in tvList equals its
            // index in the arrays.
            tvList.add((TextView) findViewById(selectID[i]));
            tvList.get(i).setOnClickListener(this);
        }
        hsvMyCamera = findViewById(R.id.hsv_my_camera);

        ivPreview = findViewById(R.id.iv_preview);

        ivVirtualPic = findViewById(R.id.iv_virtual_pic);
        tvPromptInformation = findViewById(R.id.tv_prompt_information);

        initPhotoFrame(current);
        initPreviewImage(current);
        initPrompt(current);
        initSelectTV(current);
    }

    /**
     * Runs on the main thread after initSelectTVColer's background scan. Items that already have a
     * photo get the "ok" background, except msg.what, the selected item, which keeps its select
     * background. The list is read under its lock, so a scan started meanwhile waits.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (tvListIsPhotograph) {
                for (int i = 0; i < tvListIsPhotograph.size(); i++) {
                    int index = tvListIsPhotograph.get(i);
                    // Skipping msg.what leaves the selected tab with the select background that
                    // initSelectTV gave it.
                    if (index != msg.what) {
                        tvList.get(index).setBackgroundResource(R.drawable.img_camera_but_ok);
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
        // Clearing the flag makes the next surfaceChanged open the camera again after
        // surfaceDestroyed has released it.
        isPreview = false;
    }

    private void initCamera() {
        rlPreview = findViewById(R.id.rl_preview);
        svSurfaceView = findViewById(R.id.sv_surfaceView);
        width = windowManager.getDefaultDisplay().getWidth();
        // Sizes the preview box to a 3:4 portrait area using integer division: a 1080-pixel width
        // gives 1080 / 3 * 4 = 1440 pixels tall.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width / 3 * 4);//重新设置预览界面尺寸
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlPreview.setLayoutParams(lp);

        btTakephoto = findViewById(R.id.bt_takephoto);
        btTakephoto.setOnClickListener(this);
        initPreview();
    }

    private void initPreview() {
        surfaceHolder = svSurfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registers this activity so that its surface callbacks open, configure and release the
        // camera.
        surfaceHolder.addCallback(this);
    }


    @Override
    protected void onPause() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onPause();
    }

    final Camera.PictureCallback jpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The preview is stopped while the JPEG is decoded and written. It restarts once the
            // file is saved or the save fails.
            camera.stopPreview();
            isPreview = false;
            String photoPath = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Decodes at a quarter of each side in 16-bit colour, so a 1280x960 capture becomes a
            // 320x240 bitmap, and the saved file has that size too.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            Matrix matrix = new Matrix();
            // Maps the device angle to a rotation for the saved picture: 30 gives 90, 100 gives
            // 180, 200 gives 270 and 300 gives 0. Together the bounds cover every angle from 0 to
            // 359.
            if (orientations > 325 || orientations <= 45) {
                Log.v("time", "Surface.ROTATION_0;" + orientations);
                matrix.setRotate(90);
            } else if (orientations > 45 && orientations <= 135) {
                Log.v("time", " Surface.ROTATION_270" + orientations);
                matrix.setRotate(180);
            } else if (orientations > 135 && orientations < 225) {
                Log.v("time", "Surface.ROTATION_180;" + orientations);
                matrix.setRotate(270);
            } else if (orientations >= 225 && orientations <= 325) {
                Log.v("time", "Surface.ROTATION_90" + orientations);
                matrix.setRotate(0);
            }
            // Builds a rotated copy; the true flag filters pixels while the matrix transforms
            // them.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
            File file1 = Environment.getExternalStorageDirectory();
            File file = new File(file1.getAbsolutePath() + "/Kobelco2/Images");
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                if (mkdirs) {
                    Log.e("dbMethond", "mkdirs-->" + mkdirs);
                }
            }
            // Each shot gets a new file named by Utils.setPhotoFileName under Kobelco2/Images on
            // external storage. The previous file of a retaken item is not deleted here.
            String photoName = Utils.setPhotoFileName();
            photoPath = file1.getAbsolutePath() + "/Kobelco2/Images/" + photoName;
            File photo = new File(photoPath);
            try {
                photo.createNewFile();
                FileOutputStream output = new FileOutputStream(photo);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.flush();
                output.close();
                // isPreview was cleared at the top of the callback, so this branch always restarts
                // the preview before the row is updated.
                if (!isPreview) {
                    camera.startPreview();
                }
                isPreview = true;
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing usable was written: the row keeps its old path and the preview runs
                // again for another shot.
                camera.startPreview();
                isPreview = true;
                showToast("拍照失败，请稍后重试");
                return;
            }
            //保存路径到数据库
            SaveDataToDB(photoPath);
        }
    };

    private void SaveDataToDB(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // Updates the row for the current inspection and the item selected when the picture
        // arrives. current is read at that point, not when the shutter was pressed.
        MyApplication.db.updates("picture_video_table", values, "main_id=? and item_name =?",
                 new String[]{ String.valueOf(MyApplication.main_id),itemNameList[current]});
        Toast.makeText(getApplicationContext(), "拍照完成", Toast.LENGTH_SHORT).show();
        // Reloads the thumbnail from the row just updated. Tab backgrounds are not rescanned until
        // the next initSelectTV.
        initPreviewImage(current);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
        Log.e("mycameraActivity", "i,i1,i2====" + i + "---" + i1 + "---" + i2);
        // Opens the camera only when no preview is running. onResume and surfaceDestroyed clear
        // the flag, so a fresh surface gets a newly opened camera.
        if(!isPreview){
            camera= Camera.open();
        }
        if(camera!=null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters =camera.getParameters();

                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                // Picks a picture size 1280 pixels wide, keeping that size's height. If several
                // sizes match, the last one listed wins; if none match, the camera's existing size
                // stays.
                for (int j = 0; j < sizes.size(); j++) {
                    if (sizes.get(j).width == 1280) {
                        parameters.setPictureSize(1280, sizes.get(j).height);
                    }
                }
                // The preview is fixed at 640x480 and is shown rotated 90 degrees for portrait.
                parameters.setPreviewSize(640,480);//预览大小
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.set("jpeg-quality", 90);
                camera.setParameters(parameters);
                camera.setDisplayOrientation(90);
                camera.startPreview();
                // Focus runs once, with no callback, when the preview starts.
                camera.autoFocus(null);
                isPreview=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(camera!=null){
            // Stops and releases the camera and nulls the field, so the null check in onDestroy
            // skips a second release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera=null;
            isPreview=false;
        }
    }

    @Override
    public void onClick(View v){
        // The shutter does nothing while no camera is open. An exception from takePicture shows a
        // failure toast instead.
        if(v.getId()==R.id.bt_takephoto){
            try {
                if (camera != null) {
                    camera.takePicture(null, null, jpeg);
                }
            } catch (Exception e) {
                showToast("拍照失败，请稍后重试");
            }
        }
        // A tab tap repaints everything for index i and then stores i in current. The shutter's id
        // is not in selectID, so this loop does nothing for it.
        for (int i = 0; i < selectID.length; i++) {
            if (v.getId() == selectID[i]) {
                initPhotoFrame(i);
                initPreviewImage(i);
                initSelectTV(i);
                initPrompt(i);
                current = i;
            }
        }
    }

    private void initPrompt(int i) {
        tvPromptInformation.setText(promptList[i]);
    }

    private void initSelectTV(int id) {
        // Resets every tab to the unselected background, then marks the chosen one.
        // initSelectTVColer later turns tabs that already have photos to the ok background.
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setBackgroundResource(R.drawable.img_camera_but_no);
        }
        tvList.get(id).setBackgroundResource(R.drawable.img_camera_but_select);
        initSelectTVColer(id);
    }

    public void scrollTo(final int index) {
        hsvMyCamera.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when tab widths are known. Every tab is counted
                // as the target tab's width plus 10 pixels, so a width of 200 at index 3 scrolls
                // to (200 + 10) * 3 = 630.
                hsvMyCamera.scrollTo((tvList.get(index).getWidth() + 10) * index, 0);
            }
        });
    }

    /**
     * Scans every item on a worker thread to find the ones with a non-empty saved path, then
     * reports back through handlerLocation. tvListIsPhotograph is filled here under its lock, so
     * scans from quick tab taps run one after another, and read on the main thread.
     */
    private void initSelectTVColer(final int id) {
        new Thread() {
            @Override
            public void run() {
                synchronized (tvListIsPhotograph) {
                    // Cleared first so that items whose path was emptied since the last scan drop
                    // out.
                    tvListIsPhotograph.clear();

                    String path;
                    for (int j = 0; j < itemNameList.length; j++) {
                        String[] condition = new String[]{MyApplication.main_id + "", itemNameList[j]};
                        Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id = ? and item_name = ?", condition);
                            if (cursor != null) {
                                if (cursor.getCount() != 0) {
                                    while (cursor.moveToNext()) {
                                        path = cursor.getString(cursor.getColumnIndex("path"));
                                        // Rows with an empty path do not count as photographed.
                                        if (!path.equals("")) {
                                            tvListIsPhotograph.add(j);
                                        }
                                    }
                                }
                                cursor.close();
                            }
                        }
                }
                // The message is sent after the lock is released. Its what field carries the
                // selected index, so the handler leaves that tab alone.
                Message message = handlerLocation.obtainMessage();
                message.what = id;
                handlerLocation.sendMessage(message);
            }
        }.start();
    }

    //刷新预览图
    private void initPreviewImage(int id) {
        String[] condition = new String[]{MyApplication.main_id + "", itemNameList[id]};
        Cursor cursor = MyApplication.db.findDatas("picture_video_table", "main_id = ? and item_name = ?", condition);
        // Stays null when no row matches, which hides the thumbnail. If several rows match, the
        // last row's path is used.
        String path = null;
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
        }
        cursor.close();
        if (!TextUtils.isEmpty(path)) {
            ivPreview.setVisibility(View.VISIBLE);
            //在设置图片时用Utils对图片进行压缩，以优化加载太多时的内存问题
            Bitmap bitmap = Utils.decodeBitmapFromFile(path, 200, 200);
            ivPreview.setImageBitmap(bitmap);
        } else {
            ivPreview.setVisibility(View.GONE);
        }
    }

    private void initPhotoFrame(int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // The guide image for item id comes from a raw resource chosen by ShowImage.showImage(id +
        // 1) and becomes the overlay's background; the title changes along with it.
        Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(ShowImage.showImage(id + 1)));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        ivVirtualPic.setBackground(drawable);
        tvTitle.setText(name[id]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera if surfaceDestroyed has not already done so.
        if(camera!=null){
            camera.stopPreview();
            camera.release();
            camera=null;
            isPreview=false;
        }
    }

}
