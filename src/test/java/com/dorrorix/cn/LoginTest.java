/*
 * Drives the screens against the server that AppTestBase starts, checking what it recorded in
 * server.users and typing the codes it kept in server.codes. The first test registers a government
 * user, logs in through the profile screen and checks what the profile then shows. The second
 * shows a code refused before any request, refused when wrong, and a right code for a phone with
 * no user storing nothing. The third follows the three registration links.
 */
package com.dorrorix.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Government staff registration, then login with the phone and its SMS code, and the login screen's links. */
public class LoginTest extends AppTestBase {

    @Test
    public void governmentStaffRegistersLogsInAndProfileShowsServerUser() throws Exception {
        ZhengFuRegister register = Robolectric.buildActivity(ZhengFuRegister.class).setup().get();
        settle();
        type(register, R.id.ev_lxr_name, "周八");
        ((Spinner) register.findViewById(R.id.sp_type)).setSelection(1);
        // settle after each selection lets any request that the choice starts be answered before
        // the next spinner is set.
        settle();
        ((Spinner) register.findViewById(R.id.sp_zhiwu)).setSelection(2);
        settle();
        assertEquals("道义街道办事处", ((Spinner) register.findViewById(R.id.sp_bumen_name)).getSelectedItem());
        type(register, R.id.et_phone, "13600000001");
        // "0" is typed before any code has been requested, so commit is expected to be refused
        // with the wrong-code toast.
        type(register, R.id.et_yzm, "0");
        click(register, R.id.tv_commit);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        enterCode(register, "13600000001");
        click(register, R.id.tv_commit);
        settle();
        JSONObject stored = server.users.get("13600000001");
        assertEquals("21", stored.getString("compId"));
        assertEquals("委办局领导", stored.getString("duty"));
        assertEquals("8", stored.getString("type"));

        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        click(profile, R.id.tv_login);
        LoginActivity login = next(profile, LoginActivity.class);
        type(login, R.id.et_phone, "13600000001");
        enterCode(login, "13600000001");
        click(login, R.id.tv_login);
        settle();
        // isFinishing shows login reached finish, which happens only on a successful lookup; the
        // stored "user" must equal the registered record's text exactly.
        assertTrue(login.isFinishing());
        assertEquals(stored.toString(), storedUser());

        // A new profile is built because the earlier one was created before any user was stored.
        profile = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        settle();
        assertEquals("周八", text(profile, R.id.tv_name));
        assertEquals("道义街道办事处", text(profile, R.id.tv_company));
        assertEquals("已认证", text(profile, R.id.qy_rz_type));
        assertTrue(shown(profile, R.id.rl_tcdl));
    }

    @Test
    public void unrequestedOrWrongCodeAndUnknownPhoneLeaveNoUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13600000002");
        type(login, R.id.et_yzm, "0");
        click(login, R.id.tv_login);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        enterCode(login, "13600000002");
        type(login, R.id.et_yzm, "1");
        click(login, R.id.tv_login);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());

        // The right code for a phone without a user passes the local check, so the server's lookup
        // message is shown and "user" stays empty.
        type(login, R.id.et_yzm, server.codes.get("13600000002"));
        click(login, R.id.tv_login);
        settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", storedUser());
    }

    @Test
    public void linksOpenTheThreeRegistrationScreens() {
        // Each click records a started intent, and next fails unless the latest one names the
        // expected class.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        next(login, RegisterActivity.class);
        click(login, R.id.tv_register2);
        next(login, Register2Activity.class);
        click(login, R.id.tv_zf_register);
        next(login, ZhengFuRegister.class);
    }
}
