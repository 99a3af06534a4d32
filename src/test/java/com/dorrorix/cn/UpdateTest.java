/*
 * Runs a separate StubServer as the update server on a port the system picks, sets UPDATE_URL to
 * its address and taps rl_bbgx on the profile. A newer version code brings a dialog whose positive
 * button downloads the package and starts the installer on a content URI of the update provider.
 * Version 1 gives the up-to-date toast, and a changed APP_SECRET makes the token check fail.
 */
package com.dorrorix.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import valreno.update.common.ConfigUtil;

/** Version update from the profile's row: the update server's answer, the download and the installer. */
public class UpdateTest extends AppTestBase {

    private static final byte[] APK = "version 2 package".getBytes(StandardCharsets.UTF_8);

    private StubServer updateServer;

    /**
     * The version name is the code plus ".0", so publish(2) leads to the title 发现新版本 2.0.
     */
    private void publish(int versionCode) throws Exception {
        updateServer = new StubServer(0, versionCode, versionCode + ".0", APK);
        System.setProperty("UPDATE_URL", updateServer.url());
    }

    private PersonalActivity check() {
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        click(profile, R.id.rl_bbgx);
        settle();
        return profile;
    }

    @After
    public void stopUpdateServer() {
        // Every test calls publish first, so updateServer is set by the time this runs.
        updateServer.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        publish(2);
        PersonalActivity profile = check();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent install = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dorrorix.cn.updateprovider", install.getData().getAuthority());
        // The flag lets the installer read the content URI it is given.
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (InputStream in = profile.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(APK, in.readAllBytes());
        }
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        publish(1);
        check();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongTokenIsRefused() throws Exception {
        publish(2);
        String secret = ConfigUtil.APP_SECRET;
        // The server read APP_SECRET when it was built, so the app now signs with a secret the
        // server does not share; finally restores the secret for later tests.
        ConfigUtil.APP_SECRET = "another secret";
        try {
            check();
        } finally {
            ConfigUtil.APP_SECRET = secret;
        }
        assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
    }
}
