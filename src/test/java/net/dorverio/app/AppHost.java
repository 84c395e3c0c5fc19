/*
 * Drives the app from the main looper. Each 100 ms idle step is followed by one check for a newly
 * started activity. Every new activity is built with its intent, screenshotted and, when it is the
 * login screen, optionally registered. Each new activity also resets a ten-second quiet timer;
 * when the timer runs out, the run takes a final screenshot and stops the server.
 */
package net.dorverio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/**
 * The app's host for the README's start command, not a test: it starts the stub backend, has
 * Robolectric launch the launcher activity AppStart as a phone would, follows each activity the
 * app starts, prints its name and saves a PNG of its screen under target/screens/. With
 * -Dhost.phone=<11 digits> it registers that phone on the login screen as a user would, reading
 * the code from the backend's console stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Port 0 lets StubServer pick a free port. The dorverio.server property is set before any
        // activity is built.
        StubServer server = StubServer.start(0);
        System.setProperty("dorverio.server", "127.0.0.1:" + server.port());
        String phone = System.getProperty("host.phone");
        Activity activity = show(Robolectric.buildActivity(AppStart.class).setup().get());
        // The deadline is wall-clock time; each newly started activity pushes it out another 10 s.
        long quietUntil = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes one recorded intent per call, so several starts in
            // one step are handled on later turns of the loop.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The activity is built with the received intent, so its extras reach the new
                // screen.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = show(Robolectric.buildActivity(type, next).setup().get());
                quietUntil = System.currentTimeMillis() + 10000;
                // Registration runs every time a LoginActivity starts while host.phone is set.
                if (phone != null && activity instanceof net.dorverio.app.ui.LoginActivity) {
                    register(activity, phone, server);
                }
            }
            Thread.sleep(20);
        }
        // The last activity is saved again, so its PNG shows the state after the quiet period and
        // overwrites the earlier one.
        save(activity);
        server.stop();
    }

    private static void register(Activity login, String phone, StubServer server) throws Exception {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_btn_send).performClick();
        // Polls up to 200 × 20 ms, about 4 s, for the server to record a code for this phone. If
        // none arrives, the code field is set from null.
        for (int i = 0; i < 200 && server.lastCode(phone) == null; i++) {
            Thread.sleep(20);
        }
        ((EditText) login.findViewById(R.id.login_vcode)).setText(server.lastCode(phone));
        login.findViewById(R.id.login_btn_login).performClick();
    }

    private static Activity show(Activity activity) throws Exception {
        System.out.println("activity: " + activity.getClass().getName());
        // Twenty rounds of 100 ms looper time, plus short real sleeps, let background replies
        // reach the UI before the screenshot.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        save(activity);
        return activity;
    }

    private static void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file is named by the simple class name, so a later instance of the same activity
        // overwrites the earlier PNG.
        File out = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out);
    }
}
