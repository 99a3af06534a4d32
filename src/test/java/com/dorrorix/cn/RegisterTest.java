/*
 * Fills RegisterActivity's enterprise form and Register2Activity's staff form, submits them, and
 * checks the toasts that stop a bad submission and the records the base class's server keeps
 * afterwards. enterpriseForm and staffForm fill every field except the code, and staffForm also
 * leaves out the company, so each test decides how these are given or spoils one field. The
 * change-password steps share the account object that registration put into server.accounts. A
 * company picked in ChoiceCompanyActivity comes back to the staff form as an activity result.
 */
package com.dorrorix.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Enterprise account and company staff registration, and the change of an account's password. */
public class RegisterTest extends AppTestBase {

    /**
     * Positions count from 0; the test below expects four industry entries and reads industry
     * position 2 back as 信息技术 and street position 1 as 道义街道.
     */
    private static void select(Activity activity, int id, int position) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(position);
        settle();
    }

    /**
     * Uses one password for both password fields and the phone again as the contact phone, so the
     * outcome of a submission turns only on the phone, the code or a field a test spoils.
     */
    private RegisterActivity enterpriseForm(String phone, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        settle();
        type(register, R.id.et_phone, phone);
        type(register, R.id.et_password, password);
        type(register, R.id.et_password_again, password);
        type(register, R.id.ev_lxr_name, "王五");
        type(register, R.id.et_lxr_phone, phone);
        type(register, R.id.et_commpany_name, "沈北物流公司");
        type(register, R.id.et_commpany_address, "道义南大街1号");
        type(register, R.id.et_legal_person_name, "赵六");
        type(register, R.id.et_legal_person_phone, "13700000009");
        select(register, R.id.sp_industry, 2);
        select(register, R.id.sp_street, 1);
        return register;
    }

    @Test
    public void enterpriseAccountIsStoredAndItsPasswordChanged() throws Exception {
        RegisterActivity register = enterpriseForm("13700000001", "secret1");
        assertEquals(4, ((Spinner) register.findViewById(R.id.sp_industry)).getCount());
        enterCode(register, "13700000001");
        click(register, R.id.tv_commit);
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The account keeps the names the spinners showed, not their positions, and the password
        // as typed.
        JSONObject account = server.accounts.get("13700000001");
        assertEquals("信息技术", account.getString("industry"));
        assertEquals("道义街道", account.getString("street"));
        assertEquals("secret1", account.getString("password"));

        // Only the telephone is stored for the user, and that is enough for the change to reach
        // the account just registered.
        storeUser(new JSONObject().put("telephone", "13700000001"));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_old_password, "secret1");
        type(change, R.id.et_password, "secret2");
        type(change, R.id.et_password_again, "secret2");
        click(change, R.id.tv_commit);
        settle();
        // account is the very JSONObject held in server.accounts, so the new password shows here
        // without reading the map again.
        assertEquals("secret2", account.getString("password"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void enterpriseFormStopsAtEmptyFieldWrongCodeAndKnownPhone() {
        RegisterActivity register = enterpriseForm("13700000002", "secret1");
        type(register, R.id.et_phone, "");
        click(register, R.id.tv_commit);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_phone, "13700000002");
        // A code typed before any is requested is refused, and so is a wrong one after enterCode;
        // neither submission creates an account.
        type(register, R.id.et_yzm, "0");
        click(register, R.id.tv_commit);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        enterCode(register, "13700000002");
        type(register, R.id.et_yzm, "1");
        click(register, R.id.tv_commit);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(server.accounts.containsKey("13700000002"));

        // An empty account placed under the phone makes the next submission, which has the right
        // code, fail the duplicate check instead.
        server.accounts.put("13700000002", new JSONObject());
        // server.codes holds the code last issued for each phone, so typing it gets past the code
        // check.
        type(register, R.id.et_yzm, server.codes.get("13700000002"));
        click(register, R.id.tv_commit);
        settle();
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordStopsAtDifferentNewOnesAndWrongOldOne() throws Exception {
        server.accounts.put("13700000003", new JSONObject().put("password", "secret1"));
        storeUser(new JSONObject().put("telephone", "13700000003"));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_old_password, "wrong");
        type(change, R.id.et_password, "secret2");
        type(change, R.id.et_password_again, "secret3");
        click(change, R.id.tv_commit);
        // The differing new passwords are refused before the old one is checked, so the wrong old
        // password gives no toast yet.
        assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_password_again, "secret2");
        click(change, R.id.tv_commit);
        settle();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", server.accounts.get("13700000003").getString("password"));
    }

    /**
     * Spinner position 10 is the one that reveals ev_lxr_post for a typed duty; the company and
     * the code are left for each test.
     */
    private Register2Activity staffForm(String phone) {
        Register2Activity register = Robolectric.buildActivity(Register2Activity.class).setup().get();
        type(register, R.id.ev_lxr_name, "孙七");
        select(register, R.id.sp_zhiwu, 10);
        assertTrue(shown(register, R.id.ev_lxr_post));
        type(register, R.id.ev_lxr_post, "质检员");
        type(register, R.id.et_phone, phone);
        return register;
    }

    @Test
    public void staffMemberPicksCompanyFromTheListAndIsStored() throws Exception {
        Register2Activity register = staffForm("13700000004");
        enterCode(register, "13700000004");
        click(register, R.id.ev_lxr_company);
        ChoiceCompanyActivity choice = next(register, ChoiceCompanyActivity.class);
        settle();
        ListView list = choice.findViewById(R.id.lv_company);
        // Item position 1 is the second company, 辉山乳业, whose id 102 the stored user is expected to
        // carry.
        list.performItemClick(null, 1, 1);
        assertTrue(choice.isFinishing());
        // Robolectric does not return a finished activity's result by itself, so the chooser's
        // result code and intent are handed to the form here.
        shadowOf(register).receiveResult(new Intent(register, ChoiceCompanyActivity.class),
                shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("辉山乳业", text(register, R.id.ev_lxr_company));

        click(register, R.id.tv_commit);
        settle();
        JSONObject user = server.users.get("13700000004");
        assertEquals("102", user.getString("compId"));
        assertEquals("辉山乳业", user.getString("companyName"));
        // The user keeps the duty typed into ev_lxr_post.
        assertEquals("质检员", user.getString("duty"));
    }

    @Test
    public void staffMemberWithoutCompanyOrRequestedCodeStopsAtToast() {
        Register2Activity register = staffForm("13700000005");
        type(register, R.id.et_yzm, "0");
        // Whether cb_point is clicked once or twice, the company check fails while no company is
        // picked or typed.
        click(register, R.id.cb_point);
        click(register, R.id.tv_commit);
        assertEquals("请选择您的公司", ShadowToast.getTextOfLatestToast());

        click(register, R.id.cb_point);
        click(register, R.id.tv_commit);
        assertEquals("请选择您的公司", ShadowToast.getTextOfLatestToast());

        // After a third click, a company typed into ev_lxr_company1 passes that check, and the
        // code 0, which was never requested, is refused next.
        click(register, R.id.cb_point);
        type(register, R.id.ev_lxr_company1, "沈北物流公司");
        click(register, R.id.tv_commit);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(server.users.containsKey("13700000005"));
    }
}
