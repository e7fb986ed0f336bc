/*
 * Shows the logged-in user's profile page (name, level, avatar and monthly work figures) and
 * routes taps to logout, avatar change, web pages and security settings. Worker threads post
 * server replies to the single handlerLocation, which tells them apart by what: 1 for the stats
 * request from initData, 2 for the avatar upload, 3 for the token re-login from getUname. An
 * avatar change is a chain of activity results: a gallery pick or camera capture leads into a crop
 * request, and the cropped file is then shown and uploaded. Views are bound in onCreateView before
 * onResume or any handler reply uses them, and loginInfo, opened in onCreate, supplies the stored
 * userid and token to logout and re-login.
 */
package com.ty.kobelco2.me.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ty.kobelco2.R;
import com.ty.kobelco2.databases.TemporaryData;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.http.HttpUrl;
import com.ty.kobelco2.login.activity.LoginActivity;
import com.ty.kobelco2.login.model.LoginModel;
import com.ty.kobelco2.main.activity.WebViewActivity;
import com.ty.kobelco2.main.utils.LoginWithToken;
import com.ty.kobelco2.me.activity.UserSecurityActivity;
import com.ty.kobelco2.me.model.GetAchievementModel;
import com.ty.kobelco2.newAssessment.utils.ValueNamePair;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;
import com.ty.kobelco2.utils.PermissUtils;
import com.ty.kobelco2.utils.Permission.CheckPermission;
import com.ty.kobelco2.utils.Permission.PermissionActivity;
import com.ty.kobelco2.utils.ProviderUtils;
import com.ty.kobelco2.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, so clickListener registers this one object on all six
 * tappable views and onClick tells them apart by view id.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
    View                    view;
    /**
     * Used only by startPermissionActivity, which passes this request code and the CAMERA
     * permission list to PermissionActivity through the host activity.
     */
    private static final int REQUEST_CODE = 0;
    static final String[] PERMISSION = new String[]{
            Manifest.permission.CAMERA
    };
    private CheckPermission checkPermission;

    /**
     * Opened in onCreate. getUname and loginOut read the stored userid and token from it, the what
     * 3 branch writes "name", and loginOut blanks every stored login key.
     */
    SharedPreferences loginInfo                 = null;
    /**
     * Set by takePhoto to the camera's output file and read back under CAMERA_CODE. It is kept in
     * a field because the camera writes to this Uri and the result intent is not used to locate
     * the image.
     */
    private           Uri     mUri;              //头像地址
    /**
     * The three request codes (10, 11, 12) differ from each other and from REQUEST_CODE 0, so
     * onActivityResult can route each result to the right step.
     */
    public static final int CAMERA_CODE   = 10;//相机调用标识
    public static final int PHOTOZOOM_CODE = 11;//裁切调用标识
    public static final int FILESELECT_CODE   = 12;//相册调用标识
    private             Button                btLoginOut;
    private             ImageView             ivAvatar;
    private             TextView              tvUname;
    /**
     * Built by initLoader. It must exist before initView runs, because clickListener starts the
     * avatar load with it.
     */
    private             DisplayImageOptions   options;//图片框架的配置对象
    private             ImageLoader           loader  = ImageLoader.getInstance();//加载图片框架的初始化
    private             TextView              tvLevel;
    private             LinearLayout          llUserSecurity;
    private             TextView              tvWorknumber;//本月维修台
    private             LinearLayout          llDistribute;
    private             TextView              tvWorkrate;//工作评分
    private             LinearLayout          llProblemFeedback;
    private             LinearLayout          llAbout;
    private ProgressDialog md;
    /**
     * Filled only by a stats reply with what 1, status 2 and a non-empty distribute field. Until
     * then, tapping the distribute row shows a retry toast instead of opening a page.
     */
    private             String                distributeURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so loginInfo is ready before any request thread reads
        // it.
        loginInfo = getActivity().getSharedPreferences("KB_info",
                Context.MODE_PRIVATE); // 存取数据
    }
    // 权限检查功能
    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(getActivity(), REQUEST_CODE, PERMISSION);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab3, null);
        // The order matters: initLoader precedes initView, whose clickListener uses options, and
        // initDialog precedes initData, which shows md.
        initLoader();//初始化加载图片框架
        initDialog();//加载页面
        initView();//初始化Viewid
        initData();
        return view;
    }

    /**
     * The dialog is cancelable, so the user can close it with Back if neither dismissal path in
     * onResume or the what 3 branch is ever reached.
     */
    private void initDialog() {
        md = new ProgressDialog(getActivity());
        md.setTitle("请稍等片刻...");
        md.setMessage("正在加载...");
        md.setIndeterminate(true);
        md.setCancelable(true);
    }

    /**
     * 加载图片框架的初始化
     */
    private void initLoader() {
        // The same img_avatar drawable is used while loading, for an empty URI and on failure.
        // With no memory or disk cache, every displayImage fetches or decodes the image again, so
        // a new avatar is not hidden behind a cached copy. RGB_565 uses 2 bytes per pixel instead
        // of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_avatar)
                .showImageForEmptyUri(R.drawable.img_avatar)
                .showImageOnFail(R.drawable.img_avatar)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 初始化Viewid
     */
    private void initView() {
        // Each lookup reads the view field set in onCreateView. The handler and onResume later use
        // these fields, so they rely on this having run.
        btLoginOut = (Button) view.findViewById(R.id.bt_login_out);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvUname = (TextView) view.findViewById(R.id.tv_uname);
        tvLevel = (TextView) view.findViewById(R.id.tv_level);
        llUserSecurity = (LinearLayout) view.findViewById(R.id.ll_user_security);
        tvWorknumber = (TextView) view.findViewById(R.id.tv_worknumber);
        llDistribute = (LinearLayout) view.findViewById(R.id.ll_distribute);
        tvWorkrate = (TextView) view.findViewById(R.id.tv_workrate);
        llProblemFeedback = (LinearLayout) view.findViewById(R.id.ll_problem_feedback);
        llAbout = (LinearLayout) view.findViewById(R.id.ll_about);
        clickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress dialog shown by initData is dismissed only here, once a user name is known,
        // or in the what 3 branch, when the re-login answers; not when the stats finish loading.
        if (MyApplication.loginMessage.getUname() != null) {
            // Only null is tested here, so an empty-string name still counts as known and closes
            // the dialog.
            tvUname.setText(MyApplication.loginMessage.getUname());
            md.dismiss();
        } else {
            getUname();
        }
        // The level is written only when non-empty, so a blank level leaves the layout's default
        // text.
        if (!TextUtils.isEmpty(MyApplication.loginMessage.getUser_level())) {
            tvLevel.setText(MyApplication.loginMessage.getUser_level());
        }

    }

    /**
     * 点击监听函数
     */
    private void clickListener() {
        //退出登录
        btLoginOut.setOnClickListener(this);
        //头像修改
        ivAvatar.setOnClickListener(this);
        //用户安全
        llUserSecurity.setOnClickListener(this);
        //我的分布
        llDistribute.setOnClickListener(this);
        //问题反馈
        llProblemFeedback.setOnClickListener(this);
        //关于本APP
        llAbout.setOnClickListener(this);

        // The URL is host and user_img joined with nothing between them, so host must end where
        // user_img begins. If the load fails, the img_avatar placeholder stays in view.
        loader.displayImage(MyApplication.loginMessage.getHost() + MyApplication.loginMessage.getUser_img(), ivAvatar, options, null);
    }

    /**
     * 加载数据
     */
    private void initData() {
        md.show();
        // The body wraps the inner object as a string: the result looks like
        // {"root":"{\"userid\":...,\"token\":...}"}, not a nested object. A thrown exception is
        // only printed and no message is sent, so the figures keep their layout values.
        new Thread() {
            public void run() {
                try {
                    String url = MyApplication.urlData.getAchievement;
                    JsonObject json = new JsonObject();
                    JsonObject data = new JsonObject();
                    data.addProperty("userid", MyApplication.loginMessage.getUserid());
                    data.addProperty("token", MyApplication.loginMessage.getToken());
                    json.addProperty("root", data.toString());
                    String data2 = json.toString();
                    HttpTool httpTool = new HttpTool();
                    String result = httpTool.httpPost(url, data2);
                    // obtainMessage binds the message to handlerLocation, so sendMessage from this
                    // worker thread delivers it on the handler's thread.
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    msg.what = 1;
                    Log.e("评估员历史评估记录统计==..result.=", result + "");
                    handlerLocation.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created as a field initializer with the no-argument constructor, so it uses the Looper of
     * the thread that builds the fragment. handleMessage therefore runs on the UI thread and may
     * touch views.
     */
    Handler handlerLocation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);
            try {
                // A what 3 reply is parsed as LoginModel and every other reply as
                // GetAchievementModel. Both read root.status_code, where 2 means success and 4
                // opens the Overdue stop dialog.
                if (msg.what == 3) {
                    // An empty reply is ignored and md stays open. A null obj throws on toString
                    // and lands in the catch below.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        Gson gson2 = new Gson();
                        LoginModel model = gson2.fromJson(msg.obj.toString(), LoginModel.class);
                        LoginModel.Root root = model.getRoot();
                        int status = root.getStatus_code();
                        if (status == 2) {
                            // The name goes into both the in-memory login message and the "name"
                            // preference, so onResume can find it next time without another
                            // request.
                            MyApplication.loginMessage.setUname(root.getUname());
                            loginInfo.edit().putString("name", root.getUname()).apply();
                        } else if (status == 4) {
                            Overdue.showStopDailog(getActivity());
                        }
                        // This reply is the re-login's; if it still gave no name, the dialog is
                        // closed with the name left blank.
                        if (MyApplication.loginMessage.getUname() != null) {
                            tvUname.setText(MyApplication.loginMessage.getUname());
                        }
                        md.dismiss();
                    }
                } else {
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        GetAchievementModel model = gson.fromJson(msg.obj.toString(), GetAchievementModel.class);
                        GetAchievementModel.Root root = model.getRoot();
                        int status = root.getStatus_code();
                        // For the upload reply, status 2 shows a success toast and starts a
                        // LoginWithToken refresh, status 4 shows the stop dialog, and any other
                        // code shows a failure toast.
                        if (msg.what == 2) {
                            if (status == 2) {
                                Toast.makeText(getActivity(), "上传头像成功", Toast.LENGTH_SHORT).show();
                                new LoginWithToken(getActivity());//上传头像成功后重新登录更新user_img
                            } else if (status == 4) {
                                Overdue.showStopDailog(getActivity());
                            } else {
                                Toast.makeText(getActivity(), "上传头像失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (msg.what == 1) {
                            if (status == 2) {
                                // Each figure is applied only when its field is non-empty. For
                                // example, a quantity of "12" shows as "12台", while an empty
                                // quantity keeps the previous text.
                                if(!TextUtils.isEmpty(root.getQuantity())) {
                                    tvWorknumber.setText(root.getQuantity() + "台");
                                }
                                if(!TextUtils.isEmpty(root.getStandard())) {
                                    tvWorkrate.setText(root.getStandard());
                                }
                                if(!TextUtils.isEmpty(root.getDistribute())) {
                                    distributeURL = root.getDistribute();
                                }
                            } else if (status == 4) {
                                Overdue.showStopDailog(getActivity());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse error, a missing root or another runtime failure while handling a
                // reply ends here with only a log line.
                Log.e("meFragment", "接口返回值出错");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_out:
                //退出登录
                loginOut();
                break;
            case R.id.iv_avatar:
                //修改头像
                String[] items = new String[]{"选取照片", "拍摄照片"};
                new AlertDialog.Builder(getActivity())
                        .setTitle("修改头像")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent innerIntent;
                                    if (Build.VERSION.SDK_INT < 19) {
                                        innerIntent = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                        innerIntent.setType("image/*");
                                    } else {
                                        innerIntent = new Intent(
                                                Intent.ACTION_PICK,
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    }
                                    //获取相册
                                    startActivityForResult(innerIntent, FILESELECT_CODE);
                                } else {
                                    // The camera opens at once if CAMERA is already granted. On
                                    // API 23 and above the permission is requested through the
                                    // fragment, so the answer arrives in this fragment's
                                    // onRequestPermissionsResult. Below 23 with no grant, no
                                    // further step is taken.
                                    checkPermission = new CheckPermission(getActivity());
                                    PermissUtils permissUtils = new PermissUtils();
                                    boolean isPermiss = permissUtils.checkPermission(getActivity(), Manifest.permission.CAMERA);
                                    if (isPermiss) {
                                        takePhoto();
                                    } else {
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA}, PermissUtils.REQUEST_CAMERA_CODE);
                                        }
                                    }
                                }
                            }
                        }).show();
                break;
            case R.id.ll_about:
                //关于本APP
                Intent about = new Intent(getActivity(), WebViewActivity.class);
                // Opens a fixed about page in WebViewActivity. isTitle "1" together with titleName
                // sets up that activity's title bar.
                about.putExtra("url", "http://app.fleet.example/serviceNew/about.html");
                about.putExtra("isTitle", "1");
                about.putExtra("titleName", "关于本APP");
                startActivity(about);
                break;
            case R.id.ll_distribute:
                //我的分布
                if(TextUtils.isEmpty(distributeURL)){
                    Toast.makeText(getActivity(), "网络状态不稳定请稍后重试！", Toast.LENGTH_SHORT).show();
                }else {
                    Intent distribute = new Intent(getActivity(), WebViewActivity.class);
                    distribute.putExtra("url",distributeURL);
                    startActivity(distribute);
                }
                break;
            case R.id.ll_problem_feedback:
                //问题反馈
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Host, a fixed path and the userid query are joined with nothing between them.
                // For userid 42 the URL ends in "suggestion.action?userid=42", so host must end
                // with a slash.
                intent.putExtra("url", MyApplication.loginMessage.getHost()+"appv2/suggestion.action?userid="+MyApplication.loginMessage.getUserid());
                intent.putExtra("isTitle", "1");
                intent.putExtra("titleName","帮助与问题反馈");
                startActivity(intent);
                break;
            case R.id.ll_user_security:
                //用户安全
                startActivity(new Intent(getActivity(), UserSecurityActivity.class));
                break;
            default:
                break;
        }
    }
    //调用照相功能
    private void takePhoto() {
        // The image is written to an Images folder under external storage. The file name is
        // cameraImg plus the current time in milliseconds, so each capture gets a new file. Its
        // Uri from ProviderUtils is kept in mUri and passed as EXTRA_OUTPUT, so the camera writes
        // the full image there.
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 1. 创建存放的路径
        File dir = new File(Environment
                .getExternalStorageDirectory()
                + "/Images");
        // The result of mkdirs is not checked here.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 2. 创建文件
        File file = new File(Environment
                .getExternalStorageDirectory()
                + "/Images/", "cameraImg"
                + String.valueOf(System.currentTimeMillis())
                + ".jpg");
        // 3. 获取Uri渠道
        mUri = ProviderUtils.getUriForFile(getActivity(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        intent.putExtra("return-data", true);
        // 4. 通过startActivityForResult获取照片数据
        startActivityForResult(intent, CAMERA_CODE);
    }

    /**
     * 退出登录
     */
    private void  loginOut(){
        // The logout request's result is only logged. Local credentials are cleared and the login
        // screen is opened once, in finally, whether the request succeeds or fails. The activity
        // is taken here, as the fragment may be detached when the request ends.
        final Activity activity = getActivity();
        new Thread(){
            public void run(){
                try{
                    // The logout body is built from the stored preferences, each key read with an
                    // empty-string default, and sent with httpGet, while the other requests use
                    // httpPost.
                    String url= MyApplication.urlData.logout;
                    JsonObject json = new JsonObject();
                    JsonObject data = new JsonObject();
                    data.addProperty("userid", loginInfo.getString("userid",""));
                    data.addProperty("token", loginInfo.getString("token",""));
                    data.addProperty("push_userId", loginInfo.getString("push_userId",""));
                    data.addProperty("channelId", loginInfo.getString("channelId",""));
                    data.addProperty("ios_token","");
                    json.addProperty("root", data.toString());
                    String data2=json.toString();
                    HttpTool httpTool=new HttpTool();
                    String result=httpTool.httpGet(url, data2);
                    Log.e("注销登录====..result.=",result+"");
                    loginInfo.edit().putString("userlevel", "").apply();
                    loginInfo.edit().putString("name", "").apply();
                    loginInfo.edit().putString("pass", "").apply();
                    loginInfo.edit().putString("userid", "").apply();
                    loginInfo.edit().putString("token", "").apply();
                    loginInfo.edit().putString("host", "").apply();
                    loginInfo.edit().putString("user_img", "").apply();
                    loginInfo.edit().putString("push_userId", "").apply();
                    loginInfo.edit().putString("channelId", "").apply();
                    MyApplication.temporaryData =new TemporaryData();
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    loginInfo.edit().putString("userlevel", "").apply();
                    loginInfo.edit().putString("name", "").apply();
                    loginInfo.edit().putString("pass", "").apply();
                    loginInfo.edit().putString("userid", "").apply();
                    loginInfo.edit().putString("token", "").apply();
                    loginInfo.edit().putString("host", "").apply();
                    loginInfo.edit().putString("user_img", "").apply();
                    loginInfo.edit().putString("push_userId", "").apply();
                    loginInfo.edit().putString("channelId", "").apply();
                    MyApplication.temporaryData =new TemporaryData();
                    // NEW_TASK together with CLEAR_TASK removes the existing task, so Back cannot
                    // return to the logged-out screens.
                    Intent intent = new Intent(activity,LoginActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // This runs on the worker thread, so it uses the activity captured before the
                    // thread started rather than calling getActivity.
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cases are chosen by requestCode. The gallery and camera cases lead into startPhotoZoom,
        // and the crop case shows and uploads the result.
        switch (requestCode) {
            case FILESELECT_CODE:  //相册调用
                // A gallery pick gives its image Uri in data, so data must be non-null. The camera
                // case below uses mUri instead, because the image was written to the EXTRA_OUTPUT
                // target.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    //照片裁剪
                    startPhotoZoom(data.getData());
                }
                break;
            case CAMERA_CODE:  //相机调用
                if (resultCode == Activity.RESULT_OK) {
                    startPhotoZoom(mUri);
                }
                break;
            case PHOTOZOOM_CODE:  //裁切后上传服务器
                loader.displayImage("file://" + MyApplication.avatar_path, ivAvatar, options, null);
                updateUserHeadImg();
                break;
        }
    }
    /**
     * 更新用户头像
     */
    private void updateUserHeadImg() {
        new Thread() {
            public void run() {
                try {
                    String mfile = MyApplication.avatar_path;
                    // The upload URL comes from HttpUrl's host and path fields, not from
                    // MyApplication.urlData like the other requests.
                    String url = new HttpUrl().hostUrl + new HttpUrl().updateUserHeadImg;
                    JsonObject json = new JsonObject();
                    JsonObject data = new JsonObject();
                    data.addProperty("userid", MyApplication.loginMessage.getUserid());
                    data.addProperty("token", MyApplication.loginMessage.getToken());
                    // The root object is nested, as in UpDataService's uploads:
                    // {"root":{"userid":...}}.
                    json.add("root", data);
                    // The JSON travels as a single form field named dataStr, and
                    // Utils.uploadHttpURLConnection sends it together with the file at
                    // avatar_path. The reply goes to the handler as what 2.
                    List<ValueNamePair> para = new ArrayList<>();
                    ValueNamePair pair = new ValueNamePair();
                    pair.setName("dataStr");
                    pair.setValue(json.toString());
                    para.add(pair);
                    Log.e("上传头像==...=", "开始");
                    Utils util = new Utils();
                    String result = util.uploadHttpURLConnection(url, para, mfile);
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    msg.what = 2;
                    Log.e("上传头像====..result.=", result + "");
                    handlerLocation.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    private void startPhotoZoom(Uri data) {
        // Starts the system crop action on the chosen image. The read and write grant flags let
        // the crop app open the source Uri, such as a provider Uri from takePhoto. Aspect 1:1 and
        // output 300 by 300 give a square avatar.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        //这里比例1:1可以自己调正
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);//关闭人脸检测

        // 拍摄的图片压缩过后将不再是原来的实际大小，这里指定图片保存格式和路径就可以得到和所选图片一样大小的图片了。
        File sdCardDir = Environment.getExternalStorageDirectory();
        // The crop always writes to a fixed file, Kobelco2/Images/heard.jpg, which is overwritten
        // on every change. It is the same file as MyApplication.avatar_path, which is what gets
        // displayed and uploaded.
        File external_dir = new File(sdCardDir.getAbsolutePath() + "/Kobelco2" + "/Images");
        if (!external_dir.exists()) {
            if (external_dir.mkdirs()){
                Log.e("dbMethond", "mkdirs-->true");
            }
        }
        String string = external_dir + "/heard.jpg";

        // The output target is a plain file Uri. grantUriPermission gives this app's own package
        // read and write access to it before the crop activity starts.
        Uri imageUri = Uri.fromFile(new File(string));
        getActivity().grantUriPermission(getActivity().getPackageName(), imageUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", "JPEG");
        // The crop result returns under PHOTOZOOM_CODE, which is the step that displays and
        // uploads the file.
        startActivityForResult(intent, PHOTOZOOM_CODE);
    }

    /**
     * 用户名称
     */
    public void getUname(){
        // Re-logs in with the stored userid and token to obtain the user name. The body wraps root
        // as a string, as initData does, and the reply is posted as what 3, which also closes md.
        new Thread(){
            public void run(){
                try{
                    String url= MyApplication.urlData.loginWithToken;
                    JsonObject json = new JsonObject();
                    JsonObject data = new JsonObject();
                    data.addProperty("userid", loginInfo.getString("userid",""));
                    data.addProperty("token", loginInfo.getString("token",""));
                    data.addProperty("network_type",1);
                    json.addProperty("root", data.toString());
                    String data2=json.toString();
                    HttpTool httpTool=new HttpTool();
                    String result=httpTool.httpPost(url, data2);
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    msg.what = 3;
                    Log.e("检查登陆==..result.=",result+"");
                    handlerLocation.sendMessage(msg);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // md is created in onCreateView, so it can be null here if the view was never made.
        // Dismissing it keeps a showing dialog from staying attached to a destroyed activity's
        // window.
        if(md!=null){
            md.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens only when the camera permission was granted.
        if(requestCode==PermissUtils.REQUEST_CAMERA_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            takePhoto();
        }
    }
}
