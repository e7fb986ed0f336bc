/*
 * An activity that shows a full-screen camera preview, records up to one minute of MP4 video with
 * sound, and stores the file path as a row in picture_video_table. onCreate holds a wake lock,
 * opens the camera, picks a preview size with getWH and sizes the preview container; the start
 * button then calls prepareVideoRecorder, starts the recorder and runs a 60-second countdown on
 * its label. Recording ends through the stop button, a second back press, the recorder's
 * max-duration info or its error callback. Each of these runs the same sequence: stop, release the
 * recorder, relock the camera, insert the row if the file exists, and finish the activity.
 * isRecording is shared by all these paths, and onPause and onDestroy free the recorder before the
 * camera.
 */
package com.ty.kobelco2.newAssessment.imageVideo.acitivty;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.BaseActivity;
import com.ty.kobelco2.utils.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyVideo1 extends BaseActivity {

    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mMediaRecorder;
    /**
     * height and width hold the camera preview size chosen by getWH; the same pair is used for the
     * preview, the camera parameters and the recorder's video size.
     */
    int height=0;
    int width=0;
    /**
     * windowWidth is the display width from getWH, and windowHeight is derived from it in
     * onCreate.
     */
    int windowWidth=0;
    int windowHeight=0;
    /**
     * Absolute path of the current output file, set in prepareVideoRecorder and read by every stop
     * path.
     */
    private String vedio;
    /**
     * Time of the last unconfirmed back press, compared against a 2000 ms window in onKeyDown.
     */
    private long mExitTime;
    /**
     * Set true once the recorder starts; the stop paths act only while it is true, and reset it
     * only inside their save branch.
     */
    private boolean isRecording = false;
    private Button startButton;
    private Button stopButton;
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_video);

        //录像时保持屏幕不黑屏
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The dim wake lock keeps the screen from sleeping during recording. It is acquired here
        // and released in onDestroy.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TAG");
        mWakeLock.acquire();

        mCamera = getCameraInstance();
        // getWH reads the supported preview sizes of this camera, so it needs the instance opened
        // just above.
        getWH(mCamera);

        // Scales the longer preview side to the display width to keep the aspect ratio in a
        // portrait layout. For a 640x480 preview on a 1080-wide display, height 480 is not greater
        // than width 640, so windowHeight = 640 * 1080 / 480 = 1440.
        if (height > width) {
            windowHeight = height * windowWidth / width;
        } else {
            windowHeight = width * windowWidth / height;
        }
        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraPreview(this, mCamera, width, height);

        final LinearLayout preview = (LinearLayout) findViewById(R.id.camera_preview);
        preview.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, windowHeight));
        preview.addView(mPreview);


        startButton = (Button) findViewById(R.id.button_start);
        startButton.setOnClickListener(
             new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Taps while a recording is running do nothing, so only one recorder and
                     // countdown are started.
                     if (!isRecording) {
                         if (prepareVideoRecorder()) {
                             mMediaRecorder.start();
                             isRecording = true;
                             // The 60000 ms length matches setMaxDuration. Each tick shows whole
                             // remaining seconds: 45300 ms left gives 45300 / 1000 = 45. onFinish
                             // does nothing; the recorder's max-duration info ends the session.
                             CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                                 @Override
                                 public void onTick(long millisUntilFinished) {

                                     // While the camera field is set, a tick only updates the
                                     // label; once it is null and recording is still flagged, the
                                     // tick runs the stop-and-save sequence and closes the
                                     // activity.
                                     if (mCamera != null) {
                                         startButton.setText(millisUntilFinished / 1000 + "秒后停止录像");
                                     } else if (isRecording) {
                                         if (mMediaRecorder != null) {
                                             mMediaRecorder.stop();
                                         }
                                         releaseMediaRecorder();
                                         // take camera access back from MediaRecorder
                                         if (mCamera != null) {
                                             mCamera.lock();
                                         }
                                         // 保存录像文件路径
                                         File file = new File(vedio);
                                         if (file.exists()) {
                                             ContentValues values = new ContentValues();
                                             // Each saved row links the file path to the current
                                             // MyApplication.main_id under the fixed item name
                                             // video_test.
                                             values.put("main_id", MyApplication.main_id);
                                             values.put("item_name", "video_test");
                                             values.put("path", vedio);
                                             MyApplication.db.insert("picture_video_table", values);
                                             isRecording = false;
                                             Log.d("MyVideo", "onKeyDown()，退出保存");
                                         }
                                         // The activity finishes whether or not the file was
                                         // saved.
                                         MyVideo1.this.finish();
                                     }

                                 }

                                 @Override
                                 public void onFinish() {

                                 }
                             };
                             countDownTimer.start();

                         } else {
                             // prepare didn't work, release the camera
                             releaseMediaRecorder();
                             // On a failed prepare the camera opened by prepareVideoRecorder is
                             // released as well.
                             releaseCamera();
                         }
                     }
                 }
             }
        );

        stopButton = (Button) findViewById(R.id.button_stop);
        stopButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping goes through stopRecorder: if stop throws, the file is deleted,
                        // so file.exists below is false and no row is inserted.
                        if (isRecording) {
                            if (mMediaRecorder != null) {
                                stopRecorder();
                            }
                            releaseMediaRecorder();
                            // take camera access back from MediaRecorder
                            if (mCamera != null) {
                                mCamera.lock();
                            }

                            File file = new File(vedio);
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put("main_id", MyApplication.main_id);
                                values.put("item_name", "video_test");
                                values.put("path", vedio);
                                MyApplication.db.insert("picture_video_table", values);
                                isRecording = false;
                                Log.d("MyVideo", "onKeyDown()，退出保存");
                            }
                            MyVideo1.this.finish();
                        }
                    }
                }

        );

        // Advises the user to shoot in landscape.
        showToast("建议横向拍摄！");
    }


    /**
     * Reopens the camera, sets focus and preview size, then gives the unlocked camera to a new
     * MediaRecorder. Sources must be set before the output format, and the format before the
     * encoders, file and size, with prepare last. Returns true only when prepare succeeds; on
     * failure the recorder is already released and its field is null.
     */
    private boolean prepareVideoRecorder() {

        // The camera from onCreate is released and opened again, so each recording starts from a
        // fresh instance.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        mCamera = getCameraInstance();
        // Auto focus is set only where the camera supports it; setParameters throws on a camera
        // that lacks this mode, such as a fixed-focus one.
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // The size comes from getWH's pick from the supported list, so setParameters accepts it.
        parameters.setPreviewSize(width, height);
        mCamera.setParameters(parameters);
        // Rotates the on-screen preview by 90 degrees for the portrait layout.
        mCamera.setDisplayOrientation(90);

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        // Unlocking first lets MediaRecorder take over the camera; every stop path calls lock to
        // take it back.
        mMediaRecorder.setCamera(mCamera);
        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);//声音
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 1024 * 1024 = 1,048,576 bit/s, so a full minute is about 1048576 * 60 / 8 = 7,864,320
        // bytes of video data.
        mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Step 4: Set output file
        vedio = getOutputMediaFile().toString();
        mMediaRecorder.setOutputFile(vedio);
        mMediaRecorder.setVideoSize(width, height);
        // 60000 ms equals the one-minute countdown; reaching it stops the recorder and sends
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the listener below.
        mMediaRecorder.setMaxDuration(60000);  //方法使用参数识别的记录会话的最大持续时间(毫秒)
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
        /**
         * 当捕获持续时间达到用户指定最大记录会话持续时间时调用回调这个类的界面。
         */
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                //如果录制完成
                if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    System.out.println("已经达到最长录制时间");

                    // The save runs only while flagged as recording, but the toast and finish
                    // below run in every case once the limit is reached.
                    if (isRecording) {
                        if (mMediaRecorder != null) {
                            mMediaRecorder.stop();
                        }
                        releaseMediaRecorder();
                        // take camera access back from MediaRecorder
                        if (mCamera != null) {
                            mCamera.lock();
                        }
                        File file = new File(vedio);
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("main_id", MyApplication.main_id);
                            values.put("item_name", "video_test");
                            values.put("path", vedio);
                            MyApplication.db.insert("picture_video_table", values);
                            isRecording = false;
                            Log.d("MyVideo", "onKeyDown()，退出保存");
                        }
                    }

                    Log.d("MyVideo1", "录制完成，打开摄像头");
                    Toast.makeText(MyVideo1.this,"已经达到最长录制时间:1分钟",Toast.LENGTH_LONG).show();
                    MyVideo1.this.finish();
                }
            }
        });

        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                System.out.println("已经达到最长录制时间");
                // The same stop-and-save sequence runs on a recorder error, so whatever was
                // written before the error is still recorded in the table if the recorder stops.
                if (isRecording) {
                    if (mMediaRecorder != null) {
                        stopRecorder();
                    }
                    releaseMediaRecorder();
                    // take camera access back from MediaRecorder
                    if (mCamera != null) {
                        mCamera.lock();
                    }
                    File file = new File(vedio);
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("main_id", MyApplication.main_id);
                        values.put("item_name", "video_test");
                        values.put("path", vedio);
                        MyApplication.db.insert("picture_video_table", values);
                        isRecording = false;
                        Log.d("MyVideo", "onKeyDown()，退出保存");
                    }
                }
                MyVideo1.this.finish();
            }
        });

        // Step 6: Prepare configured MediaRecorder
        try {
            // prepare throws IllegalStateException when the setters were called out of order, and
            // IOException when the output file cannot be opened; both paths release the recorder
            // and report false.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("prepareVideoRecorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d("prepareVideoRecorder", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * The recorder is released before the camera because releaseMediaRecorder calls lock on
     * mCamera. No row is inserted here, so a recording cut off by a pause is not added to the
     * table.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * Both release calls check their field for null, so running them again after onPause does
     * nothing; the wake lock taken in onCreate is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaRecorder();
        releaseCamera();
        mWakeLock.release();
    }

    /**
     * A recorder stopped before any data was recorded, or one in error, throws on stop: its file
     * is then unusable and deleted.
     */
    private void stopRecorder() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            new File(vedio).delete();
        }
    }

    /**
     * reset then release frees the recorder; clearing the field makes later calls skip this block,
     * and lock hands the camera back to this activity, so mCamera must be set whenever a recorder
     * exists.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Returns null when Camera.open throws, after logging the message; callers must allow for a
     * null camera.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Log.e("getCameraInstance", e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }




    /**
     * Returns a file named video plus a yyyyMMdd_HHmmss stamp and .mp4 inside Kobelco2/Video under
     * the external storage root, creating that directory first. The stamp has one-second
     * resolution, so the name changes only once per second.
     */
    public File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), "MyCameraVideo");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Kobelco2" + File.separator +
                "Video" + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File mediaFile = new File(file.getAbsoluteFile() + File.separator + "video" + timeStamp + ".mp4");
        return mediaFile;

    }

    /**
     * Back needs two presses within 2000 ms. mExitTime starts at 0, so the first press always
     * shows the toast and records the time; a press at 11500 after one at 10000 differs by 1500
     * and exits. The exit stops and saves like the stop button, and finishes even when not
     * recording. Back is always consumed; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出录制", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                if (isRecording) {
                    if (mMediaRecorder != null) {
                        stopRecorder();
                    }
                    releaseMediaRecorder();
                    // take camera access back from MediaRecorder
                    if (mCamera != null) {
                        mCamera.lock();
                    }
                    File file = new File(vedio);
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("main_id", MyApplication.main_id);
                        values.put("item_name", "video_test");
                        values.put("path", vedio);
                        MyApplication.db.insert("picture_video_table", values);
                        isRecording = false;
                        Log.d("MyVideo", "onKeyDown()，退出保存");
                    }
                }
                MyVideo1.this.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }



    /**
     * Sets windowWidth from the display, then scans the supported preview sizes in list order and
     * takes the first whose height is 480 or 320, keeping its width. If none matches and the
     * fields are still zero, the second-to-last entry of the list is used. onCreate ignores the
     * return value.
     */
    private boolean getWH(Camera mCamera) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowWidth = wm.getDefaultDisplay().getWidth();

        List<Camera.Size> pSizes = mCamera.getParameters().getSupportedPreviewSizes();
        for (int i = 0; i < pSizes.size(); i++) {
            if ((pSizes.get(i)).height == 480) {
                height = 480;
                width = pSizes.get(i).width;
                return true;
            } else if ((pSizes.get(i)).height == 320) {
                height = 320;
                width = pSizes.get(i).width;
                return true;
            }
        }
        if (height == 0 || width == 0) {
            width = pSizes.get(pSizes.size() - 2).width;
            height = pSizes.get(pSizes.size() - 2).height;
            return true;
        } else {
            return false;
        }
    }



}
