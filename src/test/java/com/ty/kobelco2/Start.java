/*
 * Runs the app's start as one test, acting for the system at each step. It resets state and runs
 * pending services, opens the launcher, answers its permission request as granted, lets delayed
 * main-thread work run, then follows into the login screen. show prints each screen's visible
 * texts by walking its view tree through collect and then draws it to a PNG.
 */
package com.ty.kobelco2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ty.kobelco2.login.activity.LoginActivity;
import com.ty.kobelco2.main.activity.MainActivity;
import com.ty.kobelco2.welcome.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start: runs the app in Robolectric from its launcher, doing the host's part (the permission
 * grant, the services, each started screen), prints every screen's texts, saves a PNG of it under
 * target/start/ and stops on the login screen, or with -Duser and -Dpassword on the main screen.
 * Run it with: mvn test -Dtest=Start [-Duser=zhangsan -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Fresh server and app statics come first, since everything after reads them.
        AppDriver.reset();
        // Creates any services already asked for before the launcher opens.
        AppDriver.runServices();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome);
        // The launcher asks for permissions when it opens; the shadow records the request so it
        // can be answered here.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        shadowOf(AppDriver.app()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order, as the system would
        // report it.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Advances the main looper clock so tasks posted with delays of up to three seconds run
        // before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LoginActivity login = AppDriver.follow(LoginActivity.class);
        show(login);
        String user = System.getProperty("user");
        // Without -Duser the run ends on the login screen, checking only that its button is
        // showing.
        if (user == null || user.isEmpty()) {
            assertTrue(login.findViewById(R.id.longin_btn).isShown());
            return;
        }
        // A missing -Dpassword becomes the empty string.
        MainActivity main = AppDriver.login(user, System.getProperty("password", ""));
        // The outcome is not asserted: after 15 seconds without a stored userid in KB_info, the
        // main screen is still shown.
        AppDriver.waitFor(() -> false == main.isFinishing() && !AppDriver.app().getSharedPreferences("KB_info", 0).getString("userid", "").isEmpty());
        show(main);
    }

    /** Prints the screen's visible texts and draws it to target/start/<screen>.png. */
    private static void show(Activity activity) throws Exception {
        // Runs pending main-thread work so the screen is laid out before it is read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // Each screen is written under its class's simple name, so a new run replaces the previous
        // PNG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, not only the view itself.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their non-empty texts are listed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
