/*
 * Robolectric tests of the me tab: the figures it shows, changing the avatar by gallery or camera,
 * changing the phone number and password, the web pages it opens, session expiry while it loads,
 * and logging out. setUp logs user 1001 in through AppDriver and opens the me tab, forcing its
 * fragment transaction so its views exist straight away. Tests click views on MainActivity or on
 * screens reached through AppDriver.follow. They answer started-for-result intents with
 * shadowOf(main).receiveResult and check toasts, views and the server snapshot. In the camera
 * test, MediaScanner is registered as the media provider and records the file path the capture
 * step uses.
 */
package com.ty.kobelco2.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.login.activity.LoginActivity;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.main.activity.WebViewActivity;
import com.ty.kobelco2.me.activity.SettingPhoneActivity;
import com.ty.kobelco2.me.activity.SettingPwdActivity;
import com.ty.kobelco2.me.activity.UserSecurityActivity;
import com.ty.kobelco2.utils.DownloadImage;
import com.ty.kobelco2.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stub.server.StandInServer;

/** J15: the me tab, driven from the bottom tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * MainActivity after login with the me tab selected; most tests click the tab's views through
     * it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        AppDriver.splash();
        main = AppDriver.login("zhangsan", "123456");
        main.findViewById(R.id.bottom_tab_me).performClick();
        // Without this, the me fragment's views would only exist after the looper runs, and
        // findViewById on them would return null.
        main.getFragmentManager().executePendingTransactions();
    }

    /**
     * The expected count is worked out from the server: reports of user 1001 whose datetime starts
     * with the current yyyy-MM, followed by the 台 suffix. For example, three such reports give 3台.
     * The count view is polled because it fills in after the tab loads.
     */
    @Test
    public void figuresShow() {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int count = 0;
        for (JsonElement report : StandInServer.snapshot().getAsJsonArray("reports")) {
            JsonObject r = report.getAsJsonObject();
            // Adds 1 only for a report of user 1001 dated in the current month.
            count += r.get("userid").getAsString().equals("1001") && r.get("datetime").getAsString().startsWith(month) ? 1 : 0;
        }
        String quantity = count + "台";
        assertTrue(AppDriver.waitFor(() -> text(main, R.id.tv_worknumber).equals(quantity)));
        assertEquals("96.5", text(main, R.id.tv_workrate));
        assertEquals("张三", text(main, R.id.tv_uname));
        assertEquals("高级评估师", text(main, R.id.tv_level));
    }

    /**
     * Gallery path: a 600x400 red picture is picked. The crop output is written as a 400x400
     * centre cut scaled to 300x300. The upload must store exactly those bytes at the server, and
     * the avatar must show red after switching tabs. Camera path: a denied permission must start
     * no capture. A granted one starts ACTION_IMAGE_CAPTURE, whose output path MediaScanner
     * records, and the next started intent must crop that file.
     */
    @Test
    public void avatarPickedOrShotIsCroppedAndReplacesUserImg() throws Exception {
        File picked = new File(AppDriver.app().getExternalCacheDir(), "picked.jpg");
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        save(photo, picked);
        main.findViewById(R.id.iv_avatar).performClick();
        // In the avatar chooser, item 0 leads to the gallery pick and item 1 to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // The test plays the crop app, because a started activity does not run under Robolectric.
        // It reads the source from the crop intent's data and writes the result to EXTRA_OUTPUT
        // itself.
        File out = new File(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        Bitmap source = BitmapFactory.decodeFile(crop.getData().getPath());
        // The cut starts at x 100 and is 400 wide and 400 high, so it spans x 100 to 500 of the
        // 600 width and the full height: the centre square.
        save(Bitmap.createScaledBitmap(Bitmap.createBitmap(source, 100, 0, 400, 400), 300, 300, true), out);
        // The bytes are read before the result is delivered, so the comparison uses exactly what
        // the crop wrote.
        byte[] cropped = Files.readAllBytes(out.toPath());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(AppDriver.waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast())));
        String img = user().get("user_img").getAsString();
        // The uploaded image is fetched back from host plus user_img and compared byte for byte.
        assertArrayEquals(cropped, DownloadImage.getImage(MyApplication.loginMessage.getHost() + img));
        assertTrue(AppDriver.waitFor(() -> img.equals(MyApplication.loginMessage.getUser_img())));
        // Switching to the plan tab and back rebuilds the me tab. Pixel (5,5) of its avatar must
        // then be red, with thresholds loose enough for JPEG loss.
        main.findViewById(R.id.bottom_tab_plan).performClick();
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.lv_plan) != null));
        main.findViewById(R.id.bottom_tab_me).performClick();
        assertTrue(AppDriver.waitFor(() -> {
            Drawable shown = ((ImageView) main.findViewById(R.id.iv_avatar)).getDrawable();
            int pixel = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(5, 5) : 0;
            return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
        }));

        main.findViewById(R.id.iv_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Answers the permission request with a denial. Every intent started afterwards is
        // drained, and none may be the camera.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                cameraPermission(PackageManager.PERMISSION_DENIED));
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("no camera without its permission", MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
        }
        main.findViewById(R.id.iv_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted and MediaScanner registered under the media authority before
        // the granted answer arrives, because the capture step that follows asks that provider for
        // its file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, cameraPermission(PackageManager.PERMISSION_GRANTED));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo where the camera would have, at the path the provider received.
        save(photo, MediaScanner.file);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop started after capture must use the captured file as its data.
        assertEquals(Uri.fromFile(MediaScanner.file), shadowOf(main).getNextStartedActivityForResult().intent.getData());
    }

    /**
     * Reads the current phone on the security screen, then requests a code for the new number and
     * reads it from the server. On success the screen finishes, the server record changes, and a
     * newly opened security screen shows the new number.
     */
    @Test
    public void phoneChangeShowsInUserSecurity() {
        UserSecurityActivity security = userSecurity();
        assertEquals("13800000001", text(security, R.id.tv_phone));
        security.findViewById(R.id.ll_phone).performClick();
        SettingPhoneActivity change = AppDriver.follow(SettingPhoneActivity.class);
        type(change, R.id.et_new_phone, "13912345678");
        change.findViewById(R.id.tv_verification).performClick();
        type(change, R.id.et_verification, sentCode(change, "13912345678"));
        change.findViewById(R.id.tv_ok).performClick();
        assertTrue(AppDriver.waitFor(change::isFinishing));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", user().get("user_phone").getAsString());
        assertEquals("13912345678", text(userSecurity(), R.id.tv_phone));
    }

    /**
     * A ten-digit number is refused by toast before any code is sent. Then an eleven-digit number
     * gets a code, and the test types one sure to differ: 654321 if the sent code is 123456,
     * otherwise 123456. The phone at the server must stay the original.
     */
    @Test
    public void phoneNotElevenDigitsAndWrongCode() {
        userSecurity().findViewById(R.id.ll_phone).performClick();
        SettingPhoneActivity change = AppDriver.follow(SettingPhoneActivity.class);
        type(change, R.id.et_new_phone, "1391234567");
        change.findViewById(R.id.tv_verification).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_new_phone, "13912345678");
        change.findViewById(R.id.tv_verification).performClick();
        type(change, R.id.et_verification, sentCode(change, "13912345678").equals("123456") ? "654321" : "123456");
        change.findViewById(R.id.tv_ok).performClick();
        assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", user().get("user_phone").getAsString());
    }

    /**
     * The old password is right and both new entries are equal, so the screen finishes and a login
     * with the new password must succeed.
     */
    @Test
    public void passwordChangeThenLoginWithTheNewOne() throws Exception {
        SettingPwdActivity pwd = settingPwd("123456", "abc789", "abc789");
        assertTrue(AppDriver.waitFor(pwd::isFinishing));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        AppDriver.login("zhangsan", "abc789");
    }

    /**
     * The first try fails locally on the unequal entries. The second fixes the confirmation but
     * uses a wrong old password, which fails at the server. The screen must stay open and the
     * stored password must stay as it was.
     */
    @Test
    public void passwordMismatchAndWrongOldPassword() {
        SettingPwdActivity pwd = settingPwd("123456", "abc789", "abc788");
        assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
        // Only the old password and the confirmation are retyped; the new password field keeps
        // abc789 from settingPwd.
        type(pwd, R.id.et_old_pwd, "654321");
        type(pwd, R.id.et_new_two_pwd, "abc789");
        pwd.findViewById(R.id.tv_ok).performClick();
        assertTrue(AppDriver.waitFor(() -> "修改失败，请重试!".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(pwd.isFinishing());
        assertEquals("499D3FD1FC938DD9", user().get("password").getAsString());
    }

    /**
     * While the rate still reads --, distribution gives a network toast and opens nothing. Once
     * the rate is filled, it opens a page naming the user. Feedback and about each start
     * WebViewActivity, whose loaded page is fetched from the server and checked for its heading.
     * The feedback screen must show its title bar and the about screen its title text.
     */
    @Test
    public void distributionFeedbackAndAboutPagesOpen() {
        main.findViewById(R.id.ll_distribute).performClick();
        assertEquals("网络状态不稳定请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextScreen());
        assertTrue(AppDriver.waitFor(() -> !text(main, R.id.tv_workrate).equals("--")));
        main.findViewById(R.id.ll_distribute).performClick();
        assertTrue(page(AppDriver.follow(WebViewActivity.class)).contains("我的分布 张三"));
        main.findViewById(R.id.ll_problem_feedback).performClick();
        WebViewActivity feedback = AppDriver.follow(WebViewActivity.class);
        assertTrue(page(feedback).contains("<h3>帮助与问题反馈</h3><p>张三</p>"));
        assertTrue(feedback.findViewById(R.id.rl_title).isShown());
        main.findViewById(R.id.ll_about).performClick();
        WebViewActivity about = AppDriver.follow(WebViewActivity.class);
        assertTrue(page(about).contains("<h3>关于本APP</h3>"));
        assertEquals("关于本APP", text(about, R.id.tv_title));
    }

    /**
     * Clears the cached user name while on the plan tab and ends the session with a second login.
     * Returning to the me tab then leads to a request with the expired token. An alert must
     * appear, and no progress dialog may stay showing.
     */
    @Test
    public void nameReloginWithExpiredTokenEndsItsWait() {
        main.findViewById(R.id.bottom_tab_plan).performClick();
        MyApplication.loginMessage.setUname(null);
        AppDriver.loginElsewhere("zhangsan", "123456");
        main.findViewById(R.id.bottom_tab_me).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog)));
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
    }

    /**
     * Logging out must open LoginActivity once, finish main, blank the stored token, and remove
     * the token and push id from user 1001 at the server. A request with the old token must then
     * get status_code 4. The push id is awaited first, so its later absence shows it was removed.
     */
    @Test
    public void logoutEndsTheTokenAndOpensLogin() throws Exception {
        String token = MyApplication.loginMessage.getToken();
        assertTrue(AppDriver.waitFor(() -> user().has("push_userId")));
        main.findViewById(R.id.bt_login_out).performClick();
        AppDriver.follow(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Gives any late second start of the login screen 300 ms to appear before checking that
        // none did.
        Thread.sleep(300);
        assertNull("login opened once", AppDriver.nextScreen());
        assertEquals("", AppDriver.app().getSharedPreferences("KB_info", 0).getString("token", null));
        assertFalse(user().has("token"));
        assertFalse(user().has("push_userId"));
        JsonObject data = new JsonObject();
        data.addProperty("userid", "1001");
        data.addProperty("token", token);
        JsonObject json = new JsonObject();
        json.addProperty("root", data.toString());
        // Builds the request by hand: a root field holding the JSON text of userid and token,
        // posted to the achievement url.
        assertTrue(new HttpTool().httpPost(MyApplication.urlData.getAchievement, json.toString()).contains("\"status_code\":4"));
    }

    /** The system's answer to the camera permission request. */
    private static Intent cameraPermission(int result) {
        // Carries the permission names and results under the extra keys used by the system's
        // permission-request result.
        return new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
    }

    /**
     * Opens user security from the me tab and returns the newly started screen. Each call starts a
     * fresh one, which is how the phone test sees the updated number.
     */
    private UserSecurityActivity userSecurity() {
        main.findViewById(R.id.ll_user_security).performClick();
        return AppDriver.follow(UserSecurityActivity.class);
    }

    /**
     * Opens the password screen through user security, fills old, new and repeated passwords, and
     * submits; callers check the outcome.
     */
    private SettingPwdActivity settingPwd(String old, String pwd, String again) {
        userSecurity().findViewById(R.id.ll_setting_pwd).performClick();
        SettingPwdActivity screen = AppDriver.follow(SettingPwdActivity.class);
        type(screen, R.id.et_old_pwd, old);
        type(screen, R.id.et_new_pwd, pwd);
        type(screen, R.id.et_new_two_pwd, again);
        screen.findViewById(R.id.tv_ok).performClick();
        return screen;
    }

    /** The code the server texted to phone, once the screen counts down to the next request. */
    private static String sentCode(SettingPhoneActivity screen, String phone) {
        // Waits for the countdown text so the code exists in the snapshot before it is read.
        assertTrue(AppDriver.waitFor(() -> text(screen, R.id.tv_verification).contains("秒后")));
        return StandInServer.snapshot().getAsJsonObject("codes").getAsJsonObject(phone).get("code").getAsString();
    }

    /** The page the screen's WebView loaded, as the server serves it. */
    private static String page(WebViewActivity screen) {
        // Fetches the last url the screen's WebView loaded using HttpTool, so the check runs on
        // the server's content rather than a rendered page.
        return String.valueOf(new HttpTool().httpGetData(shadowOf((WebView) screen.findViewById(R.id.wv_webview)).getLastLoadedUrl()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static JsonObject user() {
        // Reads the first users record; the tests treat it as user 1001.
        return StandInServer.snapshot().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Creates the parent folders and writes the bitmap as JPEG at quality 90. try-with-resources
     * closes the stream even if compress throws.
     */
    private static void save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    /** The host's media scanner: under targetSdk 23 the framework has it turn the camera's file:// output into a content uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Path from the latest call, held statically so the test can write the captured photo
         * there. It is null until call runs.
         */
        static File file;

        /**
         * Stores path as the file and answers with a fixed content uri under EXTRA_STREAM; method
         * and extras are not read.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            file = new File(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be set up; the remaining methods answer with null
            // or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
