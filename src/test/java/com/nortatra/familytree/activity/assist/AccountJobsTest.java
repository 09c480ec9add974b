/*
 * Drives the account screens under Robolectric from login to password and phone changes. Each test
 * registers canned JSON replies per API path under the temporary folder, builds an activity, types
 * into its fields and clicks its buttons. It then checks the requests the server recorded, the
 * values saved through SPUtil, the latest toast and the next activity started. Replies arrive
 * asynchronously, so every step waits through StandIn.idleUntil for a visible result before
 * asserting: an activity finishing, a request count or a toast. Multi-step flows are chained with
 * open, which builds whatever activity the previous screen asked for with the Intent it gave.
 */
package com.nortatra.familytree.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.SettingsActivity;
import com.nortatra.familytree.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import commonutils.SPUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A fresh root per test: the server is started on it and every StandIn.answer writes under it,
     * so replies registered in one test never reach another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application app;
    /**
     * Keeps requests in arrival order; tests index into requests(), so the calls made before an
     * index decide which request it holds.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before any activity is built, so the first request a screen sends is already
        // recorded at index 0.
        server = StandIn.start(data.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // isSetPassword is static and outlives the test instance; two tests set it, and resetting
        // it here keeps what SettingsActivity shows from depending on test order.
        FamilyApplication.isSetPassword = false;
        server.shutdown();
    }

    @Test
    public void phoneLoginWithAnSmsCodeOpensTheMainScreen() throws Exception {
        StandIn.answer(data.getRoot(), "user/sendmessage", "{\"code\":\"2000\",\"msg\":\"已发送\",\"data\":{}}");
        StandIn.answer(data.getRoot(), "user/account_login",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"uid\":\"42\",\"is_first\":\"0\"}}");
        final PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800138000");
        // Typing a phone number alone enables the code button, while the login button stays
        // disabled until a code is also typed, as the check before the second click shows.
        assertTrue(login.findViewById(R.id.tv_getmsg).isEnabled());
        login.findViewById(R.id.tv_getmsg).performClick();
        // The SMS request is sent asynchronously, so the test waits until one request exists
        // before reading index 0.
        waitForRequests(1);
        assertEquals("/api/user/sendmessage", server.requests().get(0).path);
        assertEquals("13800138000", server.requests().get(0).fields.get("mobile"));
        // Each flow sends its own type value for the SMS request: 10001 here, 10004 for WeChat
        // binding, 10002 for a password reset, 10003 for a phone change and 10005 for a pay
        // password reset; pinning each makes a mixed-up flow fail.
        assertEquals("10001", server.requests().get(0).fields.get("type"));

        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing marks that the account_login reply was handled; only after
        // that are the saved uid and the started activity checked.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        // Index 1, because the SMS request took index 0.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/user/account_login", sent.path);
        assertEquals("13800138000", sent.fields.get("mobile"));
        assertEquals("123456", sent.fields.get("verify_code"));
        // The uid from the reply's data object is saved under "uid", which later screens read.
        assertEquals("42", SPUtil.getString(app, "uid"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewUserRegistersOnceTheFormIsValid() throws Exception {
        // Only register is answered; the code button is never clicked, so register is request 0.
        StandIn.answer(data.getRoot(), "user/register", "{\"code\":\"2000\",\"msg\":\"注册成功\",\"data\":{}}");
        final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // Both buttons start disabled. Filling all four fields still leaves done disabled until
        // tv_agree is clicked, so agreement is part of a valid form.
        assertFalse(regist.findViewById(R.id.tv_getmsg).isEnabled());
        assertFalse(regist.findViewById(R.id.tv_done).isEnabled());
        type(regist, R.id.et_phone, "13800138000");
        assertTrue(regist.findViewById(R.id.tv_getmsg).isEnabled());
        type(regist, R.id.et_msgcode, "654321");
        type(regist, R.id.et_pass, "abc123");
        type(regist, R.id.et_surepass, "abc123");
        assertFalse(regist.findViewById(R.id.tv_done).isEnabled());
        regist.findViewById(R.id.tv_agree).performClick();
        assertTrue(regist.findViewById(R.id.tv_done).isEnabled());
        regist.findViewById(R.id.tv_done).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return regist.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/user/register", sent.path);
        assertEquals("13800138000", sent.fields.get("mobile"));
        assertEquals("654321", sent.fields.get("codesms"));
        // The toast shows the msg from the server's reply.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginOfANewUserBindsAPhoneAndOpensTheMainScreen() throws Exception {
        // This reply carries tokens and an openid but no uid, which sends WXEntryActivity on to
        // the binding screen; the test at 154 answers with a uid and goes straight to the main
        // screen.
        StandIn.answer(data.getRoot(), "user/weixin_login", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"access_token\":\"at\","
                + "\"expires_in\":\"7200\",\"refresh_token\":\"rt\",\"openid\":\"o1\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"u1\"}}");
        StandIn.answer(data.getRoot(), "user/sendmessage", "{\"code\":\"2000\",\"msg\":\"已发送\"}");
        StandIn.answer(data.getRoot(), "user/weixin_login_bindmobile",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"uid\":\"42\",\"mobile\":\"13800138000\",\"is_first\":\"1\"}}");
        final WXEntryActivity entry = weChatLogin("c1");
        // weChatLogin returns only after the entry screen finished, so its weixin_login request is
        // already at index 0.
        assertEquals("/api/user/weixin_login", server.requests().get(0).path);
        assertEquals("c1", server.requests().get(0).fields.get("code"));

        // The cast fails unless the entry screen started WxLoginActivity.
        final WxLoginActivity bind = (WxLoginActivity) open(entry);
        type(bind, R.id.et_phone, "13800138000");
        bind.findViewById(R.id.tv_getmsg).performClick();
        waitForRequests(2);
        assertEquals("10004", server.requests().get(1).fields.get("type"));
        type(bind, R.id.et_msgcode, "246810");
        bind.findViewById(R.id.tv_next).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bind.isFinishing();
            }
        }));
        // Index 2, after weixin_login and sendmessage. The openid and access_token equal the
        // values from the weixin_login reply, so the binding screen reuses them rather than asking
        // again.
        StandInServer.Received sent = server.requests().get(2);
        assertEquals("/api/user/weixin_login_bindmobile", sent.path);
        assertEquals("o1", sent.fields.get("openid"));
        assertEquals("at", sent.fields.get("access_token"));
        assertEquals("13800138000", sent.fields.get("mobile"));
        assertEquals("246810", sent.fields.get("code_num"));
        assertEquals("42", SPUtil.getString(app, "uid"));
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatLoginOfABoundUserOpensTheMainScreen() throws Exception {
        StandIn.answer(data.getRoot(), "user/weixin_login",
                "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"uid\":\"43\",\"mobile\":\"13900139000\"}}");
        WXEntryActivity entry = weChatLogin("c2");
        // A reply with uid and mobile is saved directly under "uid" and "phone", with no binding
        // step.
        assertEquals("43", SPUtil.getString(app, "uid"));
        assertEquals("13900139000", SPUtil.getString(app, "phone"));
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps 微信登录, sees WeChat asked, and hands in WeChat's granted answer with the code. */
    private WXEntryActivity weChatLogin(String code) throws Exception {
        // Both are set up before the login screen is built, since the test expects the tv_wx click
        // to start an activity in the com.tencent.mm package.
        FamilyApplication.agreeProtocol();
        StandIn.installWeChat();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_wx).performClick();
        // The request to WeChat is taken from the application's started-activity queue, and its
        // extras are parsed back into a SendAuth.Req to check the state value.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", asked.getComponent().getPackageName());
        assertEquals("diandi_wx_login", new SendAuth.Req(asked.getExtras()).state);
        // Plays WeChat's reply: a SendAuth.Resp with the given code and the same state the request
        // carried, handed to WXEntryActivity through the Intent StandIn.weChatAnswer builds.
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = code;
        granted.state = "diandi_wx_login";
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                StandIn.weChatAnswer(WXEntryActivity.class, granted)).setup().get();
        // Waiting for the entry screen to finish means the caller finds its request recorded and
        // its follow-up Intent queued.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return entry.isFinishing();
            }
        }));
        return entry;
    }

    @Test
    public void aPasswordLoginFromThePhoneLoginOpensTheMainScreen() throws Exception {
        // The saved phone is prefilled into the password login screen, as the check on et_phone
        // shows.
        SPUtil.putString(app, "phone", "13800138000");
        StandIn.answer(data.getRoot(), "user/login", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"uid\":\"42\"}}");
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phoneLogin.findViewById(R.id.tv_regist).performClick();
        // Clicking tv_regist on the phone login screen started LoginActivity; the cast fails
        // otherwise.
        final LoginActivity login = (LoginActivity) open(phoneLogin);
        assertEquals("13800138000", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        // With only the prefilled phone the button stays disabled; typing a password enables it.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_pwd, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/user/login", sent.path);
        assertEquals("13800138000", sent.fields.get("mobile"));
        assertEquals("secret123", sent.fields.get("user_pass"));
        assertEquals("42", SPUtil.getString(app, "uid"));
        // After success the typed password itself is saved under "password" next to the uid.
        assertEquals("secret123", SPUtil.getString(app, "password"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedSmsCodeRequestLetsTheUserAskAgainAtOnce() throws Exception {
        StandIn.answer(data.getRoot(), "user/sendmessage", "{\"code\":\"4002\",\"msg\":\"该手机号未注册\"}");
        FindPassForeActivity fore = Robolectric.buildActivity(FindPassForeActivity.class).setup().get();
        TextView getCode = (TextView) fore.findViewById(R.id.tv_getmsg);
        // The button is disabled before a number is typed and again right after the click. The
        // refused reply enables it at once and restores its label, so no countdown keeps it
        // locked.
        assertFalse(getCode.isEnabled());
        type(fore, R.id.et_phone, "13700137000");
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        waitForToast("该手机号未注册");
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndStays() throws Exception {
        StandIn.answer(data.getRoot(), "user/account_login", "{\"code\":\"4001\",\"msg\":\"验证码错误\"}");
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_pwd, "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        // On a refused login the screen stays open, shows the server's msg and leaves uid empty.
        assertFalse(login.isFinishing());
        assertEquals("", SPUtil.getString(app, "uid"));
    }

    @Test
    public void aForgottenPasswordIsResetAndBothStepsClose() throws Exception {
        StandIn.answer(data.getRoot(), "user/sendmessage", "{\"code\":\"2000\",\"msg\":\"验证码已发送\"}");
        StandIn.answer(data.getRoot(), "user/findpass", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgetpass).performClick();
        // The first step collects the phone and code. Clicking next there sends nothing: findpass
        // is request 1 and carries the phone and code typed in this step.
        final FindPassForeActivity fore = (FindPassForeActivity) open(login);
        type(fore, R.id.et_phone, "13900139000");
        fore.findViewById(R.id.tv_getmsg).performClick();
        waitForToast("验证码已发送");
        assertEquals("10002", server.requests().get(0).fields.get("type"));
        type(fore, R.id.et_msgcode, "654321");
        fore.findViewById(R.id.tv_next).performClick();

        final FindPassAftActivity aft = (FindPassAftActivity) open(fore);
        // The second step's button starts disabled and is enabled by typing both new password
        // fields.
        assertFalse(aft.findViewById(R.id.tv_next).isEnabled());
        type(aft, R.id.et_newpas, "abc12345");
        type(aft, R.id.et_surepas, "abc12345");
        aft.findViewById(R.id.tv_next).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both steps must finish: success in the second step also closes the first.
                return aft.isFinishing() && fore.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/user/findpass", sent.path);
        assertEquals("13900139000", sent.fields.get("mobile"));
        assertEquals("654321", sent.fields.get("codesms"));
        // This toast text comes from the app, not from the server's "ok".
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFirstLoginPasswordIsSetFromTheSettings() throws Exception {
        // The uid saved here is what set_pass sends, as the check on the uid field confirms.
        SPUtil.putString(app, "uid", "7");
        // With the flag false the settings label offers to set a password and rl_alterpass opens
        // WxSettingPWActivity; with it true, as in the next test, it opens EditPassWordActivity.
        FamilyApplication.isSetPassword = false;
        StandIn.answer(data.getRoot(), "user/set_pass", "{\"code\":\"2000\",\"msg\":\"设置成功\"}");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        TextView label = (TextView) settings.findViewById(R.id.tv_edit_pass);
        assertEquals("设置登录密码", label.getText().toString());
        settings.findViewById(R.id.rl_alterpass).performClick();
        final WxSettingPWActivity set = (WxSettingPWActivity) open(settings);
        type(set, R.id.et_newpas, "abc12345");
        type(set, R.id.et_surepas, "abc12345");
        set.findViewById(R.id.tv_next).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return set.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("abc12345", sent.fields.get("newPass"));
        assertEquals("abc12345", sent.fields.get("newPass2"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The label is refreshed on resume, so it only changes if the successful set_pass reply
        // changed what the settings screen reads there.
        controller.pause().resume();
        assertEquals("修改登录密码", label.getText().toString());
    }

    @Test
    public void theLoginPasswordIsChangedFromTheSettings() throws Exception {
        SPUtil.putString(app, "uid", "7");
        FamilyApplication.isSetPassword = true;
        StandIn.answer(data.getRoot(), "user/changepass", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_alterpass).performClick();
        final EditPassWordActivity edit = (EditPassWordActivity) open(settings);
        type(edit, R.id.et_oldpas, "old123456");
        type(edit, R.id.et_newpas, "new123456");
        type(edit, R.id.et_surepas, "new654321");
        edit.findViewById(R.id.btn_ok).performClick();
        // A mismatched confirmation is rejected on the device with a toast, and no request is
        // sent.
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        type(edit, R.id.et_surepas, "new123456");
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/user/changepass", sent.path);
        assertEquals("7", sent.fields.get("uid"));
    }

    @Test
    public void theBoundPhoneIsChangedInThreeSteps() throws Exception {
        SPUtil.putString(app, "uid", "7");
        // The first step checks the current password with user/login using the phone from the
        // Intent; its reply has no uid.
        StandIn.answer(data.getRoot(), "user/login", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        StandIn.answer(data.getRoot(), "user/sendmessage", "{\"code\":\"2000\",\"msg\":\"已发送\"}");
        StandIn.answer(data.getRoot(), "user/changemobile", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        final PhoneChangeFirstActivity first = Robolectric.buildActivity(PhoneChangeFirstActivity.class,
                new Intent().putExtra("phoneNumber", "13800138000")).setup().get();
        assertFalse(first.findViewById(R.id.tv_next).isEnabled());
        type(first, R.id.et_password, "secret123");
        assertTrue(first.findViewById(R.id.tv_next).isEnabled());
        first.findViewById(R.id.tv_next).performClick();
        // The first screen does not finish when it starts the second, so the test waits for the
        // started Intent instead; the first screen closes only after the third step.
        waitForStart(first);
        StandInServer.Received check = server.requests().get(0);
        assertEquals("/api/user/login", check.path);
        assertEquals("13800138000", check.fields.get("mobile"));
        assertEquals("secret123", check.fields.get("user_pass"));

        final PhoneChangeSecondActivity second = (PhoneChangeSecondActivity) open(first);
        type(second, R.id.et_phone, "13900139000");
        // On this screen the code button is tv_code, not tv_getmsg.
        second.findViewById(R.id.tv_code).performClick();
        waitForRequests(2);
        assertEquals("10003", server.requests().get(1).fields.get("type"));
        type(second, R.id.et_msgcode, "112233");
        second.findViewById(R.id.tv_next).performClick();
        waitForStart(second);
        StandInServer.Received change = server.requests().get(2);
        assertEquals("/api/user/changemobile", change.path);
        assertEquals("7", change.fields.get("uid"));
        assertEquals("13900139000", change.fields.get("mobile"));
        assertEquals("112233", change.fields.get("codesms"));
        // After changemobile succeeds the new phone is saved and the second screen finishes,
        // passing the number on to the third.
        assertEquals("13900139000", SPUtil.getString(app, "phone"));
        assertTrue(second.isFinishing());

        Intent done = shadowOf(second).getNextStartedActivity();
        ActivityController<PhoneChangeThirdAcitivity> third =
                Robolectric.buildActivity(PhoneChangeThirdAcitivity.class, done).setup();
        assertEquals("13900139000", ((TextView) third.get().findViewById(R.id.tv_phone)).getText().toString());
        third.get().findViewById(R.id.tv_ok).performClick();
        // Clicking tv_ok and then destroying the third screen is what leads the first screen to
        // finish, which the test then waits for.
        third.pause().stop().destroy();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFinishing();
            }
        }));
    }

    @Test
    public void thePayPasswordIsChanged() throws Exception {
        SPUtil.putString(app, "uid", "7");
        StandIn.answer(data.getRoot(), "password/payedit", "{\"code\":\"2000\",\"msg\":\"修改成功\"}");
        final EditPayPassWordActivity edit = Robolectric.buildActivity(EditPayPassWordActivity.class).setup().get();
        type(edit, R.id.et_oldpas, "111111");
        type(edit, R.id.et_newpas, "222222");
        type(edit, R.id.et_surepas, "222222");
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        StandInServer.Received sent = server.requests().get(0);
        assertEquals("/api/password/payedit", sent.path);
        assertEquals("7", sent.fields.get("uid"));
        assertEquals("111111", sent.fields.get("old_password"));
        assertEquals("222222", sent.fields.get("new_password"));
        // The uid comes from preferences, and the old, new and confirmed pay passwords are sent as
        // three separate fields.
        assertEquals("222222", sent.fields.get("new_password2"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPayPasswordIsResetByAnSmsCode() throws Exception {
        SPUtil.putString(app, "uid", "7");
        StandIn.answer(data.getRoot(), "user/sendmessage", "{\"code\":\"2000\",\"msg\":\"验证码已发送\"}");
        StandIn.answer(data.getRoot(), "password/payforget", "{\"code\":\"2000\",\"msg\":\"ok\"}");
        EditPayPassWordActivity edit = Robolectric.buildActivity(EditPayPassWordActivity.class).setup().get();
        edit.findViewById(R.id.tv_forget).performClick();
        // The same FindPassForeActivity opened from the pay password screen sends type 10005 and
        // then opens FindPayPassAftActivity, so it behaves by how it was opened.
        final FindPassForeActivity fore = (FindPassForeActivity) open(edit);
        type(fore, R.id.et_phone, "13800138000");
        fore.findViewById(R.id.tv_getmsg).performClick();
        waitForToast("验证码已发送");
        assertEquals("10005", server.requests().get(0).fields.get("type"));
        type(fore, R.id.et_msgcode, "135790");
        fore.findViewById(R.id.tv_next).performClick();

        final FindPayPassAftActivity aft = (FindPayPassAftActivity) open(fore);
        type(aft, R.id.et_newpas, "333333");
        type(aft, R.id.et_surepas, "333333");
        aft.findViewById(R.id.tv_next).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return aft.isFinishing() && fore.isFinishing();
            }
        }));
        // payforget is request 1 and carries the first step's phone and code together with the new
        // pay password pair.
        StandInServer.Received sent = server.requests().get(1);
        assertEquals("/api/password/payforget", sent.path);
        assertEquals("13800138000", sent.fields.get("mobile"));
        assertEquals("135790", sent.fields.get("codesms"));
        assertEquals("333333", sent.fields.get("new_password"));
        assertEquals("333333", sent.fields.get("new_password2"));
    }

    private static void waitForStart(final Activity activity) throws Exception {
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the Intent queued so that a later open can still take it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
    }

    /**
     * setText fires the screen's text listeners; the enable checks that follow type calls depend
     * on that.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the screen that the activity asked for, with the Intent it gave. */
    private static Activity open(Activity from) throws Exception {
        // Takes the Intent off the queue, so a second open on the same activity gets the next
        // Intent, or null if there is none.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private void waitForRequests(final int count) throws Exception {
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // At least count, so a screen that sends more requests than expected does not make
                // the wait fail.
                return server.requests().size() >= count;
            }
        }));
    }

    private static void waitForToast(final String text) throws Exception {
        assertTrue("toast " + text, StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so the check is false rather
                // than throwing before any toast appears.
                return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }));
    }
}
