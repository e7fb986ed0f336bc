/*
 * Robolectric tests of logging in, resetting a forgotten password and having a session ended by a
 * second login, checked against the server data that StandInServer.snapshot() exposes as JSON.
 * Each test clicks real views of LoginActivity or GetPwdActivity. It then checks the visible
 * outcome (a toast, a dialog or the next screen) and the server or SharedPreferences state that
 * outcome should leave. AppDriver supplies the shared steps: setting up each test, taking the next
 * started screen, and polling with waitFor while background requests finish. The private helpers
 * fill a form and press its button, or look up a user record or a texted code in the snapshot.
 */
package com.ty.kobelco2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ty.kobelco2.AppDriver;
import com.ty.kobelco2.R;
import com.ty.kobelco2.login.activity.GetPwdActivity;
import com.ty.kobelco2.login.activity.LoginActivity;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.main.activity.WebViewActivity;
import com.ty.kobelco2.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StandInServer;

/** J2 log in, J3 forgot password, J16 session expiry, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Phone number the forgot-password tests type in, and the key under which the texted code is
     * read back from the snapshot's codes object.
     */
    private static final String PHONE = "13800000001";

    /**
     * Runs before every test in this order: reset, start the services, then show the splash. Tests
     * build on this and must not rely on anything a previous test left behind.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        AppDriver.runServices();
        AppDriver.splash();
    }

    /**
     * The two legal links are checked first. Each click starts WebViewActivity, and openedPage
     * takes that started screen and reads its url extra. Then a ticked, correct login must reach
     * MainActivity and store userid, token, host and role in KB_info. The token is compared with
     * the in-memory login and with user 1001's record at the server, so a token the client made up
     * would fail.
     */
    @Test
    public void rightPasswordOpensMainAndStoresTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_fw).performClick();
        assertEquals("http://app.fleet.example/serviceNew/fuwuxieyi.html", openedPage());
        login.findViewById(R.id.tv_ys).performClick();
        assertEquals("http://app.fleet.example/serviceNew/yinsizhengce.html", openedPage());

        AppDriver.wifiOnly();
        type(login, "zhangsan", "123456", true);
        AppDriver.follow(MainActivity.class);
        // Mode 0 is Context.MODE_PRIVATE; KB_info is the preferences file the login is read from.
        SharedPreferences info = AppDriver.app().getSharedPreferences("KB_info", 0);
        assertEquals("1001", info.getString("userid", ""));
        assertEquals(MyApplication.loginMessage.getToken(), info.getString("token", ""));
        assertEquals(user("1001").get("token").getAsString(), info.getString("token", ""));
        assertEquals("http://app.fleet.example/serviceNew/", info.getString("host", ""));
        assertEquals("2", info.getString("role", ""));
    }

    /**
     * Three refusals, in order, on one screen. An unticked agreement box gives a toast before any
     * field is checked. A password of a single space counts as empty and gives an alert dialog. A
     * wrong password goes to the server and comes back as a failure toast.
     */
    @Test
    public void loginRefusesUntickedBoxEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "zhangsan", "123456", false);
        assertEquals("请看下方服务协议及隐私政策！", ShadowToast.getTextOfLatestToast());

        type(login, "zhangsan", " ", true);
        assertEquals("用户名和密码不能为空，请重新填写", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(login, "zhangsan", "654321", true);
        // The server's answer arrives asynchronously, so the toast is polled for rather than read
        // at once.
        assertTrue(AppDriver.waitFor(() -> "登陆失败，账号或密码错误！".equals(ShadowToast.getTextOfLatestToast())));
        // After the failed login, no next screen may have been started.
        assertEquals(null, AppDriver.nextScreen());
    }

    /**
     * A code is requested for PHONE and read back from the server snapshot, then the new password
     * is submitted twice. Success must finish the screen, and a login with the new password must
     * then work, which proves the server stored it.
     */
    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        GetPwdActivity getPwd = openGetPwd();
        TextView codeButton = getPwd.findViewById(R.id.tv_verification);
        ((EditText) getPwd.findViewById(R.id.et_phone)).setText(PHONE);
        codeButton.performClick();
        // The countdown label shows that the code request has returned, so the code is read from
        // the snapshot only after it appears.
        assertTrue(AppDriver.waitFor(() -> codeButton.getText().toString().endsWith("秒后获取验证码")));

        fill(getPwd, textedCode(), "654321", "654321");
        assertTrue(AppDriver.waitFor(() -> "修改成功请重新登陆！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(getPwd.isFinishing());
        assertNotNull(AppDriver.login("zhangsan", "654321"));
    }

    /**
     * Validation runs in order: an empty phone is caught first, then an empty confirmation, then
     * unequal passwords, each read as a toast right after the click. A wrong code (000000) goes to
     * the server, so its toast is polled. It must leave the screen open and user 1001's stored
     * password unchanged.
     */
    @Test
    public void passwordResetRefusesEmptyOrUnequalFieldsAndWrongCode() {
        GetPwdActivity getPwd = openGetPwd();
        getPwd.findViewById(R.id.bt_getpwd).performClick();
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) getPwd.findViewById(R.id.et_phone)).setText(PHONE);
        // Code and new password are filled, but the confirmation is left empty.
        fill(getPwd, "123456", "654321", "");
        assertEquals("确认新密码不能为空！", ShadowToast.getTextOfLatestToast());
        fill(getPwd, "123456", "654321", "654322");
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());

        fill(getPwd, "000000", "654321", "654321");
        assertTrue(AppDriver.waitFor(() -> "获取验证码失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(false, getPwd.isFinishing());
        // Compared with the password value the server snapshot holds for the user before any
        // change.
        assertEquals("499D3FD1FC938DD9", user("1001").get("password").getAsString());
    }

    /**
     * The first session reaches MainActivity, then a second login is made for the same account.
     * The first session's next request, made by opening the me tab, must bring the expired-session
     * dialog, and its positive button must lead back to LoginActivity.
     */
    @Test
    public void loginElsewhereSendsTheFirstSessionBackToLogin() throws Exception {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        AppDriver.loginElsewhere("zhangsan", "123456");
        main.findViewById(R.id.bottom_tab_me).performClick();
        // The dialog follows an asynchronous response, so both its existence and its title are
        // polled together.
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "身份验证失败，请重新登录。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.follow(LoginActivity.class);
    }

    /**
     * Sets name, password and the agreement box, then clicks login. The click comes last so the
     * app reads the new values.
     */
    private static void type(LoginActivity login, String name, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.login_name_edt)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd_edt)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_ok)).setChecked(agreed);
        login.findViewById(R.id.longin_btn).performClick();
    }

    /**
     * Fills code, new password and confirmation, then submits. The phone field keeps whatever the
     * caller set.
     */
    private static void fill(GetPwdActivity getPwd, String code, String password, String again) {
        ((EditText) getPwd.findViewById(R.id.et_verification)).setText(code);
        ((EditText) getPwd.findViewById(R.id.et_new_pwd)).setText(password);
        ((EditText) getPwd.findViewById(R.id.et_new_pwd_two)).setText(again);
        getPwd.findViewById(R.id.bt_getpwd).performClick();
    }

    /**
     * Reaches GetPwdActivity the way a user does, through the forgot-password link on a newly
     * built login screen.
     */
    private static GetPwdActivity openGetPwd() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_getpwd).performClick();
        return AppDriver.follow(GetPwdActivity.class);
    }

    /**
     * Returns the url extra of the next WebViewActivity started, which is where the legal-link
     * clicks put the page address.
     */
    private static String openedPage() {
        return AppDriver.follow(WebViewActivity.class).getIntent().getStringExtra("url");
    }

    /** The code the server texted to PHONE. */
    private static String textedCode() {
        // Reads codes, then PHONE, then code. If no code was sent to PHONE, the lookup fails with
        // an exception.
        return StandInServer.snapshot().getAsJsonObject("codes").getAsJsonObject(PHONE).get("code").getAsString();
    }

    /**
     * Linear search of the snapshot's users array by userid. An unknown id ends the test with an
     * AssertionError that names the id.
     */
    private static com.google.gson.JsonObject user(String userid) {
        for (com.google.gson.JsonElement e : StandInServer.snapshot().getAsJsonArray("users")) {
            if (userid.equals(e.getAsJsonObject().get("userid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(userid);
    }
}
