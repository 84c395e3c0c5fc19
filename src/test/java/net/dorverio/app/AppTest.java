/*
 * Shared base for the Robolectric tests. Before each test it points the app at one StubServer that
 * lives in a static field for the whole JVM, and it resets AppConfig and adapter statics. Its
 * helpers drive the app's own request path (sign-in, magazine sync, a direct getMagazineIssn
 * query). They wait by advancing the main looper until a condition holds, because results only
 * appear once that looper has run.
 */
package net.dorverio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.dorverio.app.adapter.MagazineListAdapter;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.jni.YueWenLib;
import net.dorverio.app.model.ReaderStyle;
import net.dorverio.app.net.HttpUtils;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.EmptyCallback;
import net.dorverio.app.service.MagazineSyncCallback;
import net.dorverio.app.service.RegisterCallback;
import net.dorverio.app.util.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/**
 * Base of the app's tests: one stub backend for the whole run, the app pointed at it, and the
 * app's static state reset for each test (Robolectric gives every test a fresh application).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started by the first test and never stopped, so every test in the run shares its data, and
     * follows or codes left by one test remain for later ones.
     */
    protected static StubServer server;
    /**
     * Static, so each signIn call in the JVM gets a new phone number, even across tests.
     */
    private static int phones = 0;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Set on every resetApp so each test's app targets the shared server's port.
        System.setProperty("dorverio.server", "127.0.0.1:" + server.port());
        // The static Prefs must point at this test's fresh application, since the previous test's
        // application is gone.
        Prefs.instance.context = RuntimeEnvironment.getApplication();
        // AppConfig and adapter statics outlive each application, so they are reset here: empty
        // user and drive ids, default reader style, not ready or loaded, and the 新闻 category.
        AppConfig.setLocal("CN");
        AppConfig.setUserId("");
        AppConfig.setDriveId("");
        AppConfig.setReadStyle(new ReaderStyle());
        AppConfig.ready = false;
        AppConfig.loaded = false;
        MagazineListAdapter.category = "新闻";
    }

    /** Runs the main looper (its clock moving on) until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. Each pass advances looper time by 50 ms and sleeps 10
        // ms so other threads can finish their work.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The next activity the app starts of the given class, skipping others; fails after 10 s. */
    protected static Intent waitForStarted(Class<?> type) throws InterruptedException {
        // A one-element array lets the lambda hand the matching intent back.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next;
            // Drains the started-activity queue; intents for other classes are removed and cannot
            // be found by a later call.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Registers a new phone with the backend through the app's calls, as the login screen does. */
    protected static String signIn() throws Exception {
        // Pre-increment makes the first number the base plus one, so no two calls register the
        // same phone.
        String phone = String.valueOf(13900000000L + ++phones);
        RequestParams send = new RequestParams();
        send.put("Command", "sendVcode");
        send.put("Phone", phone);
        send.put("Send", "reg");
        // The reply is ignored; the code is read from the server itself.
        RemoteApi.postCommand("GetCommand", send, new EmptyCallback());
        waitFor("the code", () -> server.lastCode(phone) != null);
        RequestParams register = new RequestParams();
        register.put("Command", "registerUser");
        register.put("Phone", phone);
        register.put("Vcode", server.lastCode(phone));
        register.put("TuiJian", "");
        register.put("RegInfo", "");
        // The wrapped UiCallback does nothing, so success is only detected through the user id
        // below.
        RemoteApi.postCommand("GetCommand", register, new RegisterCallback(new UiCallback(null) {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onError(String message) {
            }
        }));
        // A 32-character user id marks a finished registration; resetApp cleared it to an empty
        // string.
        waitFor("the user id", () -> AppConfig.getUserId().length() == 32);
        return phone;
    }

    /** Syncs the magazines as the latest tab does (getMagazine through MagazineSyncCallback). */
    protected static int sync() throws Exception {
        // MIN_VALUE means no message has arrived yet; the handler stores the what value that
        // MagazineSyncCallback sends.
        int[] count = {Integer.MIN_VALUE};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                count[0] = msg.what;
            }
        };
        RequestParams params = new RequestParams();
        params.put("Command", "getMagazine");
        // Sends the saved Last marker, or "0" when no sync has stored one yet.
        String last = AppConfig.getPrefs().get("Last");
        params.put("Last", last == null ? "0" : last);
        RemoteApi.postCommand("GetCommand", params, new MagazineSyncCallback(handler));
        waitFor("the sync", () -> count[0] != Integer.MIN_VALUE);
        return count[0];
    }

    /** The backend's getMagazineIssn reply for one magazine, asked the way the app sends commands. */
    protected static JSONObject serverMagazine(String issn) throws Exception {
        RequestParams params = new RequestParams();
        params.put("Command", "getMagazineIssn");
        params.put("IssnID", issn);
        // Bypasses RemoteApi and its callbacks. The body goes through YueWenLib's setPostData and
        // HttpUtils.postBytes with the drive and user ids, and the reply is parsed as UTF-8 JSON.
        byte[] reply = HttpUtils.postBytes("GetCommand", AppConfig.getDriveId().getBytes("utf-8"),
                AppConfig.getUserId().getBytes("utf-8"), YueWenLib.Lib().setPostData(params.toString()));
        return new JSONObject(new String(reply, "utf-8"));
    }

    /** A finger's tap on target inside the list, as the list's touch listeners see it. */
    protected static void tap(RecyclerView list, View target) {
        // Both positions are window coordinates. Subtracting the list's origin gives the target's
        // centre inside the list. For example, a 100×40 child at window (20, 300) in a list at (0,
        // 200) is tapped at (70, 120).
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later are dispatched to the list so its item touch listeners see
        // a tap. The idle then runs the click work they post.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
