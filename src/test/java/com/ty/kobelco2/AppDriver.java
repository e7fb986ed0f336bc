package com.ty.kobelco2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ty.kobelco2.databases.TemporaryData;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.login.activity.LoginActivity;
import com.ty.kobelco2.login.model.LoginBackMessage;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.utils.Md5;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.welcome.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * Does the host's part for the tests and the start: a fresh stand-in server and app state, the
 * services and activities the app asks for, and the main looper run until the screen changes.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** A fresh server state and fresh app-wide statics (Robolectric keeps statics between tests). */
    public static void reset() {
        // A test may stop the server (UploadJobsTest.interrupt), so each test starts it again
        // before clearing its data.
        StandInServer.start();
        StandInServer.reset();
        // These statics outlive a test under Robolectric; without new ones, one test's login would
        // leak into the next.
        MyApplication.loginMessage = new LoginBackMessage();
        MyApplication.temporaryData = new TemporaryData();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and the app's HTTP threads) until the condition holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, since the HTTP threads run in real time, not on the looper's
        // clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs what the HTTP threads have posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives the background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and goes on polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Opens the launcher screen with its permissions granted: it makes the tables the screens read. */
    public static ActivityController<WelcomeActivity> splash() {
        // Granted before setup, so the screen finds them already held.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    /** A device on Wi-Fi with no mobile radio. */
    public static void wifiOnly() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        // A null mobile entry means the app sees no mobile network at all.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** A finger drag over the view by dy pixels (negative: upward), in small steps. */
    public static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // An upward drag starts near the bottom and a downward one near the top, so the finger
        // starts inside the view.
        float y = dy < 0 ? view.getHeight() - 10 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 40 moves of dy/40, 10 ms apart: -500 gives steps of 12.5 px, so MySwipeRefreshLayout's
        // touch slop is passed within the first few moves.
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 40f, 0));
        }
        // Lifts the finger at 500 ms, at the full distance.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull-down refresh of a list: dragged to its top, then a short pull. */
    public static void pullToRefresh(View swipe) {
        drag(swipe, 5000);
        drag(swipe, 600);
    }

    /** Creates every service the app has asked to start, as the system would. */
    public static void runServices() throws ClassNotFoundException {
        Intent intent;
        // Each started-service intent is handed out once, so the loop ends when all have been run.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // create and then onStartCommand with flags 0 and start id 1, as the system would call
            // them.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Waits for the app to start an activity of the given type and opens it, as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda. The screen may start only after an HTTP
        // reply, hence the wait.
        assertTrue("no activity started", waitFor(() -> (next[0] = nextScreen()) != null));
        // Any other screen fails the test.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The next activity the app started, passing over the system's permission requests. */
    public static Intent nextScreen() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Logs in through the login screen and opens the main screen. */
    public static MainActivity login(String user, String password) throws ClassNotFoundException {
        runServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name_edt)).setText(user);
        ((EditText) login.findViewById(R.id.login_pwd_edt)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_ok)).setChecked(true);
        login.findViewById(R.id.longin_btn).performClick();
        MainActivity main = follow(MainActivity.class);
        // Set only once the server's login reply has been stored.
        assertNotNull(MyApplication.loginMessage.getToken());
        return main;
    }

    /** Logs the user in at the server as another device would, and returns the new token. */
    public static String loginElsewhere(String user, String password) {
        JsonObject root = new JsonObject();
        root.addProperty("username", user);
        // The password goes as Md5.Md5 of the plain text.
        root.addProperty("password", Md5.Md5(password));
        JsonObject json = new JsonObject();
        // The inner object is sent as a JSON string under "root", not as a nested object.
        json.addProperty("root", root.toString());
        String reply = new HttpTool().httpGet(MyApplication.urlData.login, json.toString());
        // Reads root.token from the reply.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("root").get("token").getAsString();
    }
}
