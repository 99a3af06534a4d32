package com.dorrorix.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Starts the stand-in server once and points the app's server addresses at it; helpers for the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        // The server field is static, so the stub is started and the properties are set only once
        // per JVM, shared by every test.
        if (server == null) {
            server = new StubServer(0, 1, "1.0", new byte[0]);
            // All four address properties get the stub's URL; UpdateManager reads UPDATE_URL
            // through System.getProperty at each check.
            for (String name : new String[] {"RELEASE_URL", "RELEASE_URL_LSNSY", "RELEASE_URL_Shenbei", "UPDATE_URL"}) {
                System.setProperty(name, server.url());
            }
        }
    }

    /** Runs the main looper until the condition holds, as the answers of the server arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 10000 ms, polling every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Callbacks posted to the main looper run only when Robolectric idles it, so idle
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until every request has been answered and its callback has run on the main looper. */
    protected static void settle() {
        // The running count reaches 0 when a call ends, but its callback may still be queued.
        // After idling, the loop checks again because a callback may have started a new request.
        Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        do {
            waitFor(() -> dispatcher.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() != 0);
    }

    protected static void storeUser(JSONObject user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("user", String.valueOf(user)).commit();
    }

    protected static String storedUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("user", "");
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, so a toast is visible right after click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the screen that the activity started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity also removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Asks for a code on the screen and types the one the server sent for that phone. */
    protected static void enterCode(Activity activity, String phone) {
        click(activity, R.id.tv_get_yzm);
        settle();
        // The code is read from server.codes for the phone only after settle has let the code
        // request finish.
        type(activity, R.id.et_yzm, server.codes.get(phone));
    }
}
