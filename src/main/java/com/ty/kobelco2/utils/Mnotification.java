/*
 * Posts the app's notification with the given message and returns the builder so the caller can
 * change and post it again. A tap opens MainActivity as a fresh task through the PendingIntent
 * from getDefalutIntent, and auto-cancel removes the notification after the tap.
 */
package com.ty.kobelco2.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ty.kobelco2.R;
import com.ty.kobelco2.main.activity.MainActivity;

public class Mnotification {

    public static NotificationCompat.Builder show(String message, Context mContext, NotificationManager mNotificationManager) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        // Each setDefaults call replaces the previous value rather than combining with it, so only
        // the last one, DEFAULT_SOUND, takes effect.
        mBuilder.setContentTitle("神钢二手机")//设置通知栏标题
                .setContentText(message)
                .setTicker(message) //通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_VIBRATE)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合：
                .setDefaults(Notification.DEFAULT_ALL)//Notification.DEFAULT_ALL：使用所有默认值，比如声音，震动，闪屏等等
                .setDefaults(Notification.DEFAULT_SOUND)//使用默认声音
                .setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL));
        // Posting with the fixed id 0 and no tag means each call replaces the notification already
        // shown.
        mNotificationManager.notify(0, mBuilder.build());

        return mBuilder;
    }

    /**
     * The argument is passed as the PendingIntent flags and request code 1 is fixed, so every call
     * targets the same PendingIntent slot; NEW_TASK with CLEAR_TASK starts MainActivity on a
     * cleared task.
     */
    public static PendingIntent getDefalutIntent(int pendingflagCancelCurrent) {
        Intent intent = new Intent(MyApplication.getContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getContext(), 1, intent, pendingflagCancelCurrent);
        return pendingIntent;
    }

}
