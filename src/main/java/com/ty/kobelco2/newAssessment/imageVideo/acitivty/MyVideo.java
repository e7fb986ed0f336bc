/*
 * Records an MP4 video from the camera into a folder on external storage, shows the elapsed
 * minutes and seconds while recording, and stores each finished file's path in picture_video_table
 * under MyApplication.main_id. The surface callbacks open the camera when the preview surface is
 * created, size and start the preview when it changes, and release the camera when the surface is
 * destroyed. onClick toggles recording on that same camera through a MediaRecorder. Recording ends
 * in five places (the toggle button, the stop button, the ten-minute limit, onPause and a double
 * back press), and each stops the recorder, inserts a row and clears recording. The stop button
 * returns the path and the launch flag to the caller through setResult.
 */
package com.ty.kobelco2.newAssessment.imageVideo.acitivty;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ty.kobelco2.R;
import com.ty.kobelco2.databases.DBMethond;
import com.ty.kobelco2.utils.MyApplication;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.MessageFormat;

public class MyVideo extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
	private TextView show_txt;
	private TextView minText;
	private TextView secText;
	private static final String LOGTAG = "MyVideo";
	private Camera myCamera;
	private MediaRecorder mRecorder;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	/**
	 * Absolute path of the current or last recording. It is set when a recording starts and read
	 * by every save and by the stop button's result, so it stays null until the first start.
	 */
	private String vedio;
	
	/**
	 * True only between a successful mRecorder.start() and the next stop. It guards every stop
	 * path and the clock tick.
	 */
	private boolean recording;
	/**
	 * Read from the "luxiang" extra and sent back both as the result code and as the "i" extra.
	 */
	private int luxiang_flag ;
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	 * leaves the screen.
	 */
	private long mExitTime;
	
	private Button luXiang_bt;
	private Button luXiang_stop_bt;
	/**
	 * Seconds elapsed in the current recording, reset to 0 on each stop.
	 */
	private int timeUsedInsec;
	private File videoFolder;
	private String timeUsed;
	private AnimationDrawable animationDrawable;
	/**
	 * Picks the next hint string after a toggle stop. It counts up from 1, and past 15 no case
	 * matches, so the hint keeps its previous text.
	 */
	int show_number = 1;

	DBMethond db = MyApplication.db;
	/**
	 * Message 1 re-posts itself every 1000 ms and keeps ticking even when not recording, until
	 * onDestroy removes it. It only advances the clock while recording is true.
	 */
	private Handler uiHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				if (recording) {
					addTimeUsed();
					updateClockUI();
				}
				uiHandle.sendEmptyMessageDelayed(1, 1000);// 每隔1000ms更新一次录制时间
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无title
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 满屏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvideo);
		// 控件绑定
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		luXiang_bt = (Button) findViewById(R.id.luXiang_bt);
		luXiang_stop_bt = (Button) findViewById(R.id.record_stop_btn);
		minText = (TextView) findViewById(R.id.min);
		secText = (TextView) findViewById(R.id.sec);
		show_txt = (TextView) findViewById(R.id.myvideo_show_txt);
		// 监听
		luXiang_bt.setOnClickListener(this);
		luXiang_stop_bt.setOnClickListener(this);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder = surfaceView.getHolder();
		// surfaceCreated opens the camera only after this callback is registered, so myCamera is
		// null until the surface exists.
		holder.addCallback(this);

		getIntentData();

	}

	private void getIntentData() {

		// getExtras replaces this Bundle. A missing "luxiang" key reads as 0.
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		luxiang_flag = bundle.getInt("luxiang");

		Log.d(LOGTAG, "i=" + luxiang_flag);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		System.out.println("------surfaceChanged------");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = height;
        // The view width is made 4:3 of the surface height to match the 640x480 recording; a
        // height of 720 gives a width of 960.
        params.width = height * 4/3;
        surfaceView.setLayoutParams(params);
		// Relies on the camera opened in surfaceCreated, which runs before this callback.
		myCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("------surfaceCreated------");
		Log.d(LOGTAG, "begin_surfaceCreated");
		// The camera is opened once and kept across surface changes. Camera.open() takes the first
		// back-facing camera.
		if (myCamera == null) {
			myCamera = Camera.open();
			try {
				myCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("------surfaceDestroyed------");
		if (myCamera != null) {
			myCamera.setPreviewCallback(null);
			myCamera.setPreviewCallbackWithBuffer(null);
			myCamera.stopPreview();
			// lock takes the camera back from a MediaRecorder that unlocked it, before it is
			// released for other users.
			myCamera.lock();
			myCamera.release();
			myCamera = null;
		}
		return;
	}

	// 按钮监听
	@Override
	public void onClick(View v) {
		if (v == luXiang_bt) {
			if (sdCardExist()) {  //判断是否存在sdcard存储卡
				// The folder must exist before the output path below is built from it.
				videoFolder();
				// 如果未录制，则开始录制
				if (!recording) {
					luXiang_bt.setText("暂停");
					show_txt.setVisibility(View.GONE);
					try {

						// 根据时间戳录制成MP4格式的文件
						String timeStampFormat = "{0,date,yyyyMMdd_HHmmss}";
						Date date = new Date(System.currentTimeMillis());
						String timeStampStr = MessageFormat.format(timeStampFormat, date);
						vedio = videoFolder.getAbsoluteFile() + File.separator + "video" + timeStampStr + ".mp4";

						if (myCamera != null) {
							// MediaRecorder.setCamera needs an unlocked camera.
							myCamera.unlock(); // 解锁相机，交给MediaRecorder使用
						}
						mRecorder = new MediaRecorder(); // 初始化
						mRecorder.setCamera(myCamera); // 设置相机
						// The audio and video sources, then the output format, are set before the
						// encoders, output file and size, as MediaRecorder expects.
						mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER); // 录入源为Mic(声音)
						mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 录入源为摄像头
						mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

						mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP); // 编码格式
						mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						mRecorder.setOutputFile(vedio); // 保存的路径
						mRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface()); // 预览
						mRecorder.setVideoSize(640, 480);

						// 60 * 10 * 1000 ms is ten minutes. When it is reached, the info listener
						// below saves the file.
						mRecorder.setMaxDuration(60 * 10 * 1000);// 设置记录会话的最大持续时间（毫秒）
						
						mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {  
						    @Override  
						    public void onInfo(MediaRecorder mr, int what, int extra) {  
						        // On the limit, the listener stops and releases the recorder
						        // itself and nulls mRecorder. The next start creates a new one.
						        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)  
						        {  
						        	System.out.println("已经达到最长录制时间");
						            if(mRecorder != null)  
						            {  		                
						                mRecorder.stop();  
						                mRecorder.release();  
						                mRecorder = null;
						              //改变录像状态为false  
						                recording = false;
						                //时间控件设置不可见
						            
						            	minText.setVisibility(View.INVISIBLE);
						            	secText.setVisibility(View.INVISIBLE);
						                timeUsedInsec = 0;
						                //数据库存储
										ContentValues values = new ContentValues();
										values.put("main_id", MyApplication.main_id);
										values.put("item_name", "video_test");
										values.put("path", vedio);
										db.insert("picture_video_table", values);

						            }  
						          Log.d(LOGTAG, "录制完成，打开摄像头");
						           Toast.makeText(MyVideo.this, "已经达到最长录制时间:10分钟", Toast.LENGTH_LONG).show();

						        }  
						    }  
						}); 

						// prepare must come after every setter. If it fails, an IOException or
						// IllegalStateException goes to the catch below.
						mRecorder.prepare(); // 数据源、编码等准备就绪
						mRecorder.start(); // 开始
						minText.setVisibility(View.VISIBLE);
						secText.setVisibility(View.VISIBLE);
						minText.setText("00:");
						secText.setText("00");
						// Drops any pending tick before posting a new one, so only one
						// once-a-second chain runs and the clock does not count double.
						uiHandle.removeMessages(1);

						startTime();
						// Set only after start succeeds, so a failed start leaves every stop path
						// untouched.
						recording = true; // 改变状态

					} catch (IOException | IllegalStateException e) {
						e.printStackTrace();
						// Nothing records: the button and the hint show the stopped state again.
						luXiang_bt.setText("开始");
						show_txt.setVisibility(View.VISIBLE);
					}

				} else {

					luXiang_bt.setText("开始");
					// The released recorder is not nulled here; the next start replaces it.
					mRecorder.stop();
					mRecorder.release();
					show_txt.setVisibility(View.VISIBLE);
					// Post-increment: the first stop shows video_show1 and leaves show_number at
					// 2.
					switch (show_number++) {
					case 1:
						show_txt.setText(R.string.video_show1);
						break;
					case 2:
						show_txt.setText(R.string.video_show2);
						break;
					case 3:
						show_txt.setText(R.string.video_show3);
						break;
					case 4:
						show_txt.setText(R.string.video_show4);
						break;

					case 5:
						show_txt.setText(R.string.video_show5);
						break;

					case 6:
						show_txt.setText(R.string.video_show6);
						break;

					case 7:
						show_txt.setText(R.string.video_show7);
						break;

					case 8:
						show_txt.setText(R.string.video_show8);
						break;
					case 9:
						show_txt.setText(R.string.video_show9);
						break;

					case 10:
						show_txt.setText(R.string.video_show10);
						break;

					case 11:
						show_txt.setText(R.string.video_show11);
						break;

					case 12:
						show_txt.setText(R.string.video_show12);
						break;
					case 13:
						show_txt.setText(R.string.video_show13);
						break;

					case 14:
						show_txt.setText(R.string.video_show14);
						break;

					case 15:
						show_txt.setText(R.string.video_show15);
						break;

					}
					// One row per stopped recording: the current main_id, the fixed item name and
					// the file path.
					ContentValues values = new ContentValues();
					values.put("main_id", MyApplication.main_id);
					values.put("item_name", "video_test");
					values.put("path", vedio);
					db.insert("picture_video_table", values);
					recording = false;
					minText.setVisibility(View.INVISIBLE);
					secText.setVisibility(View.INVISIBLE);
					timeUsedInsec = 0;

					Log.d(LOGTAG, "录制完成");

				}
			}
		} else if (v == luXiang_stop_bt) {

			Log.d(LOGTAG, "保存视频并返回");
			// Stops and saves only while recording; otherwise it just returns the last path, which
			// may still be null.
			if (recording) {

				mRecorder.stop();
				mRecorder.release();
				ContentValues values = new ContentValues();
				values.put("main_id", MyApplication.main_id);
				values.put("item_name", "video_test");
				values.put("path", vedio);
				db.insert("picture_video_table", values);
				recording = false;
				minText.setVisibility(View.INVISIBLE);
				secText.setVisibility(View.INVISIBLE);
				timeUsedInsec = 0;

			}
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("path", vedio);
			mBundle.putInt("i", luxiang_flag);
			mIntent.putExtras(mBundle);
			// The launch flag doubles as the result code, so the caller gets back the same value
			// it passed in.
			setResult(luxiang_flag,mIntent);
			finish();
			Log.d(LOGTAG, "录制完成");
		}
	}

	@Override
	protected void onResume() {
		Log.d(LOGTAG, "onResume(),退出保存");
		super.onResume();
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Saves a recording in progress when the screen is left. The camera itself is freed by
		// surfaceDestroyed.
		if (recording) {

			mRecorder.stop();
			mRecorder.release();
			ContentValues values = new ContentValues();
			values.put("main_id", MyApplication.main_id);
			values.put("item_name", "video_test");
			values.put("path", vedio);
			
			db.insert("picture_video_table", values);
			recording = false;
			luXiang_bt.setText("开始");
			minText.setVisibility(View.INVISIBLE);
			secText.setVisibility(View.INVISIBLE);
			timeUsedInsec = 0;

			Log.d(LOGTAG, "onPause()，退出保存");
		}

	};

	@Override
	protected void onDestroy() {
		// Removes the self-reposting tick so the handler stops once the activity is gone.
		uiHandle.removeMessages(1);
		if (mRecorder != null) {
			mRecorder.release();
		}
		if (myCamera != null) {
			myCamera.setPreviewCallback(null);
			myCamera.stopPreview();
			myCamera.lock();
			myCamera.release();
			myCamera = null;
		}
		super.onDestroy();
	}

	private void startTime() {

		// The first tick fires after one second. handleMessage then re-posts it every second.
		uiHandle.sendEmptyMessageDelayed(1, 1000);
	}

	private void updateClockUI() {
		minText.setText(getMin() + ":");
		secText.setText(getSec());

	}

	// 定时任务
	public void addTimeUsed() {

		// At 125 seconds, getMin gives "02" and getSec "05", so timeUsed becomes "02:05".
		timeUsedInsec = timeUsedInsec + 1;
		CharSequence mins = getMin();
		CharSequence secs = getSec();
		timeUsed = mins + ":" + secs;
	}

	public CharSequence getMin() {

		// Minutes are not capped; 600 seconds gives "10", which is the recorder's limit.
		int mins = timeUsedInsec / 60;
		if (mins < 10) {
			return "0" + mins;
		} else
			return String.valueOf(mins);
	}

	public CharSequence getSec() {

		int secs = timeUsedInsec % 60;
		if (secs < 10) {
			return "0" + secs;
		} else
			return String.valueOf(secs);
	}

	// 建立存储视频文件的文件夹
	private void videoFolder() {
		// A Kobelco2/Video folder under the external storage root; the trailing separator is
		// harmless to File.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Kobelco2"
				+ File.separator + "Video" + File.separator;
		videoFolder = new File(path);
		if (!videoFolder.exists()) {
			videoFolder.mkdirs();
		}
	}

	
	// 检查是否存在SDcard
	private boolean sdCardExist() {
		// MEDIA_MOUNTED means the storage is mounted with read and write access.
		boolean sdCardExit = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		System.out.println("sdCard存在:: " + sdCardExit);
		return sdCardExit;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// The first press, or one more than 2 s after the last toast, only warns. A second
			// press within 2 s saves and finishes without setResult, so the caller gets
			// RESULT_CANCELED.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MyVideo.this, "再按一次退出录制", Toast.LENGTH_SHORT).show();

				mExitTime = System.currentTimeMillis();
			} else {
				
				if (recording) {
					mRecorder.stop();
					mRecorder.release();
					ContentValues values = new ContentValues();
					values.put("main_id", MyApplication.main_id);
					values.put("item_name", "video_test");
					values.put("path", vedio);
					db.insert("picture_video_table", values);
					recording = false;
					Log.d(LOGTAG, "onKeyDown()，退出保存");
				}
				finish();

			}
			// Returning true consumes the back key, so the default finish does not run on the
			// warning press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
