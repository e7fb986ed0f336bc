/*
 * Application subclass that holds process-wide static state used by the rest of the app: the
 * application context, the DBMethond database helper, login and temporary data objects, and the
 * storage paths under Kobelco2 on external storage. onCreate fills these in order, sets up the
 * Universal Image Loader singleton with memory and disk caching, MD5-named cache files, lower
 * thread priority and LIFO loading so the newest requests load first, and finally starts
 * TemporaryGetService and UpDataService. Static fields are reset whenever the process is
 * recreated.
 */
package com.ty.kobelco2.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ty.kobelco2.databases.DBMethond;
import com.ty.kobelco2.databases.TemporaryData;
import com.ty.kobelco2.http.HttpUrl;
import com.ty.kobelco2.login.model.LoginBackMessage;
import com.ty.kobelco2.service.TemporaryGetService;
import com.ty.kobelco2.service.UpDataService;

import java.io.File;

public class MyApplication extends Application {

    private static MyApplication mApplication;
    private static Context CONTEXT;
    public static HttpUrl urlData = new HttpUrl();
    public static DBMethond db;
    public static LoginBackMessage loginMessage = new LoginBackMessage();
    public static TemporaryData temporaryData = new TemporaryData();
    public static String databasesPath;
    public static String avatar_path;

    public static int main_id;
    public static int table_status;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext and the helpers called below already see a context.
        mApplication = this;
        CONTEXT = getApplicationContext();
        // 数据存储路径
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // Both paths are built from the external storage root; DownloadImage.saveFile writes into
        // the same Images folder as the avatar file.
        databasesPath = externalStorageDirectory.getAbsolutePath() + "/Kobelco2/DataBases";
        avatar_path = externalStorageDirectory.getAbsolutePath() + "/Kobelco2/Images/heard.jpg";
        // 数据库
        initDB();
        //初始化图片框架
        initImageLoader(CONTEXT);

        //临时数据
        initTemporaryService();

        //更新数据
        initUpDataService();
    }

    /**
     * http临时保存数据
     */
    private void initTemporaryService() {
        Intent intent = new Intent(this, TemporaryGetService.class);
        startService(intent);
    }

    /**
     * 上传服务
     */
    private void initUpDataService() {
        Intent intent = new Intent(this, UpDataService.class);
        startService(intent);
    }

    // 初始化数据库
    private void initDB() {
        // db is assigned before either service is started, so it already exists when they launch.
        db = new DBMethond();
    }

    /**
     * 初始化图片缓存实例
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        //配置获取图片的选项
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        //个性化ImageLoader配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(option)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 给缓存的文件命名
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        //全局初始化此配置
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {

        return CONTEXT;
    }

}
