/*
 * Robolectric tests of starting the app with a login already stored: the timed hop from
 * WelcomeActivity to MainActivity, the start-up work the main screen does, and both answers of the
 * version check. setUp stores user 1001 and a server-issued token in KB_info before any screen
 * opens, so every launch here takes the stored-login path. startFromLauncher shows the splash and
 * can seed an interrupted-upload row. It then advances the main looper 3 s and takes the
 * MainActivity that was started. The tests poll with AppDriver.waitFor and read results from the
 * UI, MyApplication statics, the local database and the server snapshot.
 */
package com.ty.kobelco2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.welcome.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import stub.server.StandInServer;

/** J1 splash with a stored login, J4 main-screen start-up, J17 push binding; the version check's branches. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * The KB_info preferences, kept so tests can read what start-up writes there, such as the push
     * ids.
     */
    private SharedPreferences info;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        AppDriver.runServices();
        // a login left by an earlier run of the app
        info = AppDriver.app().getSharedPreferences("KB_info", 0);
        // The token comes from a login made outside the UI, so the server accepts it. commit
        // writes synchronously, so the values are stored before any screen reads them.
        info.edit().putString("userid", "1001").putString("token", AppDriver.loginElsewhere("zhangsan", "123456")).commit();
    }

    /**
     * Start-up with a stored login must finish all of these before the poll gives up: the avatar
     * downloaded to avatar_path, push ids stored locally and at the server, and 20 plan reports
     * loaded into both temporaryData and the plan list. It must also set the user name, move the
     * seeded upload row from status 3 to 1, and offer no update. Finally, answering no to the exit
     * question must keep the screen open.
     */
    @Test
    public void storedLoginOpensMainAndStartUpRefreshesEverything() {
        // Deleting the avatar first means the length > 0 check proves a fresh download.
        new File(MyApplication.avatar_path).delete();
        AppDriver.wifiOnly();
        MainActivity main = startFromLauncher(true);

        // All the conditions are polled as one, because they complete on separate background
        // requests in no fixed order.
        assertTrue(AppDriver.waitFor(() -> new File(MyApplication.avatar_path).length() > 0
                && !info.getString("push_userId", "").isEmpty() && pushIdsAtServer() != null
                && MyApplication.temporaryData.reportListData.size() == 20
                && ((ListView) main.findViewById(R.id.lv_plan)).getCount() == 20));
        assertEquals("张三", MyApplication.loginMessage.getUname());
        // The pair stored locally must equal the pair the server holds, joined with a slash as
        // pushIdsAtServer joins it.
        assertEquals(info.getString("push_userId", "") + "/" + info.getString("channelId", ""), pushIdsAtServer());
        // startFromLauncher(true) seeded this row with status 3, so reading 1 shows that start-up
        // processed the interrupted upload.
        Cursor row = MyApplication.db.findDatas("main_table", "appraiserid = ?", new String[]{"1001"});
        row.moveToFirst();
        assertEquals(1, row.getInt(row.getColumnIndex("status")));
        row.close();
        assertNull("no update offered for the latest version", ShadowAlertDialog.getLatestAlertDialog());

        // The back key on the main screen asks before leaving, and the negative button must leave
        // the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定退出?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
    }

    /**
     * The splash is paused and resumed 1 s in, then the clock runs 3 s more, past the hop. Exactly
     * one MainActivity may be started, so the resume must not schedule a second hop.
     */
    @Test
    public void splashLeftAndResumedOpensMainOnce() {
        ActivityController<WelcomeActivity> splash = AppDriver.splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.follow(MainActivity.class);
        assertNull("the next screen opens once", AppDriver.nextScreen());
    }

    /**
     * The installed versionName is changed through the shadow package manager before each launch.
     * At 0.9.5, a cancelable offer of 1.0 appears, and its positive button starts ACTION_VIEW on
     * an .apk url. At 0.8, a non-cancelable stop notice appears with no visible negative button.
     * Accepting it opens the download and also finishes the main screen.
     */
    @Test
    public void olderVersionIsOfferedAndTooOldIsForcedToUpdate() {
        shadowOf(AppDriver.app().getPackageManager()).getInternalMutablePackageInfo(AppDriver.app().getPackageName()).versionName = "0.9.5";
        startFromLauncher(false);
        AlertDialog offer = waitForDialog();
        assertEquals("最新版本1.0", shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).isCancelable());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = AppDriver.nextScreen();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith(".apk"));

        // Clears the first dialog so that waitForDialog cannot return it again for the second
        // launch.
        ShadowAlertDialog.reset();
        shadowOf(AppDriver.app().getPackageManager()).getInternalMutablePackageInfo(AppDriver.app().getPackageName()).versionName = "0.8";
        MainActivity stopped = startFromLauncher(false);
        AlertDialog stop = waitForDialog();
        assertEquals("该版本已停止使用，最新版本为1.0", shadowOf(stop).getTitle().toString());
        assertFalse(shadowOf(stop).isCancelable());
        assertFalse(stop.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, AppDriver.nextScreen().getAction());
        assertTrue("the stopped version is not left in use", stopped.isFinishing());
    }

    /** Opens the launcher screen; 3 s after it the main screen, optionally with an interrupted upload waiting. */
    private static MainActivity startFromLauncher(boolean interruptedUpload) {
        AppDriver.splash();
        // The row is inserted after the splash shows and before the clock runs, so it is already
        // in main_table when MainActivity starts.
        if (interruptedUpload) {
            ContentValues row = new ContentValues();
            row.put("appraiserid", "1001");
            row.put("status", 3);
            MyApplication.db.insert("main_table", row);
        }
        // Advances the main looper 3 s so the delayed start of MainActivity runs and follow can
        // take it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return AppDriver.follow(MainActivity.class);
    }

    /**
     * Polls until any alert dialog exists, then returns the latest one. Callers reset
     * ShadowAlertDialog first when an earlier dialog must not count.
     */
    private static AlertDialog waitForDialog() {
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** push_userId/channelId the server holds for user 1001, or null. */
    private static String pushIdsAtServer() {
        // Returns a value only once user 1001's record has push_userId. The record is expected to
        // carry channelId alongside it.
        for (com.google.gson.JsonElement e : StandInServer.snapshot().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if ("1001".equals(u.get("userid").getAsString()) && u.has("push_userId")) {
                return u.get("push_userId").getAsString() + "/" + u.get("channelId").getAsString();
            }
        }
        return null;
    }
}
