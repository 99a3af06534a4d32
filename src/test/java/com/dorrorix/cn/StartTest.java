/*
 * Starts MainActivity from the package's launch intent and checks that Fragment04 fills the
 * content view with a WebView that loads PAGE and carries a JavaScriptinterface named android. A
 * link intercepted by that WebView's client opens F4ItemActivity with the same kind of bridge. The
 * bridge's methods are called directly to check what they return for the stored user and which
 * screens they start.
 */
package com.dorrorix.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorrorix.cn.fragment.tag4.F4ItemActivity;
import com.dorrorix.cn.fragment.tag4.Fragment04;
import com.dorrorix.cn.utils.JavaScriptinterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher screen with Fragment04, its page, its links and its JS bridge. */
public class StartTest extends AppTestBase {

    private static final String PAGE = "http://www.app-server.example:9436/foreground/zqt/xiehui.html";

    /**
     * Builds MainActivity with the intent the package manager resolves for launching the app, as
     * the launcher would.
     */
    private Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorrorix.cn");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsFragment04WithItsPageAndBridge() {
        Activity main = launch();
        assertTrue(main.getFragmentManager().findFragmentById(android.R.id.content) instanceof Fragment04);
        WebView webView = main.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof JavaScriptinterface);

        click(main, R.id.iv_person);
        next(main, PersonalActivity.class);
    }

    @Test
    public void linkOfThePageOpensItemScreenWithTheBridge() {
        Activity main = launch();
        WebView webView = main.findViewById(R.id.webView);
        String link = "http://www.app-server.example:9436/foreground/zqt/item.html?id=7";
        // true means the client takes the link over instead of loading it in place; the item
        // screen it opens must then load the link itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));

        F4ItemActivity item = next(main, F4ItemActivity.class);
        WebView itemView = item.findViewById(R.id.webView);
        assertEquals(link, shadowOf(itemView).getLastLoadedUrl());
        assertTrue(itemView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(itemView).getJavascriptInterface("android") instanceof JavaScriptinterface);
        click(item, R.id.iv_back);
        assertTrue(item.isFinishing());
    }

    @Test
    public void bridgeGivesTheStoredUserDialsAndOpensLogin() throws Exception {
        storeUser(new JSONObject().put("id", "42").put("username", "张三").put("telephone", "13800000001"));
        Activity main = launch();
        JavaScriptinterface bridge = (JavaScriptinterface) shadowOf((WebView) main.findViewById(R.id.webView))
                .getJavascriptInterface("android");

        assertEquals("张三", bridge.username());
        assertEquals("42", bridge.getUserid());
        // Given "{}", getUserJson answers with the stored id, as getUserid does.
        assertEquals("42", bridge.getUserJson("{}"));
        assertEquals(storedUser(), bridge.getUserData());

        bridge.callPhone("024-88888888");
        Intent dial = shadowOf(main).getNextStartedActivity();
        // callPhone opens the dialer with the number as a tel: URI instead of placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:024-88888888", dial.getDataString());

        bridge.showLoginPage();
        next(main, LoginActivity.class);
    }
}
