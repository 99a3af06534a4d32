/*
 * Drives the profile screen, PersonalActivity, and its personal-information screen under
 * Robolectric, with users kept both in the base class's server maps and in local storage. A guest
 * sees 游客, 未认证 and a login link, while a signed-in user sees 已认证, can open personal information
 * and can sign out through a confirmation dialog. Opening the profile also sends one usage-log
 * entry. Each test that needs a user calls signedIn before it builds the activity.
 */
package com.dorrorix.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile: guest and signed-in layouts, personal information, sign-out, and the usage log. */
public class ProfileTest extends AppTestBase {

    /**
     * Builds a user whose id is "9" plus the phone from index 7, so 13900000002 gives 90002, with
     * an empty duty for the fallback test; the same object goes into server.users under the phone
     * and into local storage.
     */
    private JSONObject signedIn(String phone) throws Exception {
        JSONObject user = new JSONObject().put("id", "9" + phone.substring(7)).put("username", "李四")
                .put("telephone", phone).put("companyName", "辉山乳业").put("duty", "");
        server.users.put(phone, user);
        storeUser(user);
        return user;
    }

    @Test
    public void guestSeesGuestLayoutAndLoginOpensLoginScreen() {
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("游客", text(profile, R.id.tv_name));
        assertEquals("未认证", text(profile, R.id.qy_rz_type));
        // While no user is stored, rl_grxx, rl_tcdl and rl_xgmm all stay hidden.
        assertFalse(shown(profile, R.id.rl_grxx));
        assertFalse(shown(profile, R.id.rl_tcdl));
        assertFalse(shown(profile, R.id.rl_xgmm));

        click(profile, R.id.tv_login);
        next(profile, LoginActivity.class);
    }

    @Test
    public void personalInformationShowsStoredUserWithDutyFallback() throws Exception {
        signedIn("13900000002");
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        click(profile, R.id.rl_grxx);
        PersonalInFormationActivity info = next(profile, PersonalInFormationActivity.class);
        assertEquals("李四", text(info, R.id.ev_lxr_name));
        // The stored duty is empty, so the screen shows the 暂未设置 fallback instead of a blank
        // field.
        assertEquals("暂未设置", text(info, R.id.ev_lxr_post));
        assertEquals("辉山乳业", text(info, R.id.ev_lxr_company));
        assertEquals("13900000002", text(info, R.id.et_phone));

        // With no stored user, a newly built info screen still opens and leaves the name empty.
        storeUser(null);
        info = Robolectric.buildActivity(PersonalInFormationActivity.class).setup().get();
        assertEquals("", text(info, R.id.ev_lxr_name));
    }

    @Test
    public void signOutAfterConfirmationTurnsBackToGuest() throws Exception {
        signedIn("13900000003");
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        settle();
        assertEquals("已认证", text(profile, R.id.qy_rz_type));
        assertTrue(shown(profile, R.id.rl_tcdl));

        click(profile, R.id.rl_tcdl);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出当前账号吗？", shadowOf(dialog).getMessage().toString());
        // Only after the positive button does the stored user read back as an empty string and the
        // guest layout return.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", storedUser());
        assertEquals("游客", text(profile, R.id.tv_name));
        assertTrue(shown(profile, R.id.tv_login));
    }

    @Test
    public void usageLogCarriesUserCompanyPhoneAndIp() throws Exception {
        JSONObject user = signedIn("13900000004");
        // Clearing first makes index 0 the entry written when this profile opens, not an earlier
        // one.
        server.logs.clear();
        Robolectric.buildActivity(PersonalActivity.class).setup();
        settle();

        JSONObject entry = server.logs.get(0);
        assertEquals("查看个人中心", entry.getString("ch5"));
        assertEquals(user.getString("id"), entry.getString("u_id"));
        assertEquals("辉山乳业", entry.getString("ch1"));
        assertEquals("13900000004", entry.getString("ch2"));
        // Only the dotted four-number shape of the IP is checked, not its value.
        assertTrue(entry.getString("ip").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }
}
