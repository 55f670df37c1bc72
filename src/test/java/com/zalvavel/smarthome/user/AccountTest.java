/*
 * Exercises start-up, login, registration and password reset through Host. Tests launch with or
 * without a saved account, fill each screen's fields by id, and check toasts, the current
 * activity, DataUtils' token and the saved password. SMS codes are not known in advance: smsCode()
 * reads the newest code for a phone from CloudServer's log. It can therefore run only after the
 * get-code button has been clicked and its toast seen.
 */
package com.zalvavel.smarthome.user;

import android.widget.Button;

import com.blankj.utilcode.util.SPUtils;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeMainApis;
import com.zalvavel.smarthome.Host;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start and the account screens: splash, login, SMS code, registration, password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The phone that starts logged in with 123456 and is used for the login and reset tests.
     */
    private static final String PHONE = "13800000000";

    @Test
    public void startLogsInWithTheSavedAccountAndLeavesWithBack() {
        Host host = new Host().saved(PHONE, "123456").launch();
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        // A non-empty token shows the saved login reached the server, not just that the screen
        // changed.
        assertFalse(DataUtils.token.isEmpty());
        host.activity().onBackPressed();
        // A few looper steps let the finish complete before the activity is read.
        host.run(3);
        assertNull("back from the main screen leaves the app", host.activity());
    }

    @Test
    public void startWithoutSavedAccountOpensLogin() {
        Host host = new Host().launch();
        assertTrue(host.until(() -> host.activity() instanceof LoginActivity));
    }

    @Test
    public void loginChecksPhoneAndPassword() {
        // A seven-digit phone fails the format check before the password is looked at.
        Host host = login("1380000", "123456");
        assertTrue(host.toasts("请输入正确的手机号码！"));
        host.type(R.id.userEdit, PHONE);
        // Five characters fail the app's own password check; the six-character wrong password that
        // follows passes it and is refused with a different toast.
        host.type(R.id.passEdit, "12345");
        host.click(R.id.enter);
        assertTrue(host.toasts("请输入正确的密码！"));
        host.type(R.id.passEdit, "654321");
        host.click(R.id.enter);
        assertTrue(host.toasts("密码错误！"));
        host.type(R.id.passEdit, "123456");
        host.click(R.id.enter);
        assertTrue(host.until(() -> host.activity() instanceof MainActivity));
        // SPUtils must hold the MD5 of the password as LifeMainApis.MD5 computes it, not the plain
        // text.
        assertEquals("the password is kept only as the server takes it", LifeMainApis.MD5("123456"), SPUtils.getInstance().getString("pass"));
    }

    @Test
    public void smsCodeStartsTheCountdown() {
        // Uses a phone that no other test registers, so the registration paths stay separate.
        Host host = register("register", "13900000001");
        host.click(R.id.getCode);
        assertTrue(host.toasts("验证码已发送!"));
        Button getCode = host.view(R.id.getCode);
        // The button stays disabled while the countdown runs, and its label shows the seconds
        // left, matched here as any value in the fifties.
        assertFalse(getCode.isEnabled());
        assertTrue(host.until(() -> getCode.getText().toString().matches("重新获取\\(5\\d\\)")));
    }

    @Test
    public void registerAnAccountThenLogIn() {
        Host host = register("register", "13900000002");
        host.click(R.id.getCode);
        assertTrue(host.toasts("验证码已发送!"));
        // The code is read back from the log, not typed as a fixed value.
        host.type(R.id.codeEdit, smsCode("13900000002"));
        host.type(R.id.passEdit, "abcdef");
        host.click(R.id.register);
        assertTrue(host.toasts("注册成功"));
        assertTrue(host.until(() -> host.activity() instanceof LoginActivity));
        host.type(R.id.userEdit, "13900000002");
        host.type(R.id.passEdit, "abcdef");
        host.click(R.id.enter);
        assertTrue(host.toasts("登录成功！"));
    }

    @Test
    public void resetAForgottenPassword() {
        Host host = register("modify", PHONE);
        host.type(R.id.codeEdit, "000000");
        host.type(R.id.passEdit, "newpass");
        host.click(R.id.register);
        // The register button coming back enabled marks the end of the request; the toast must
        // then not report success for the wrong code.
        assertTrue(host.until(() -> host.view(R.id.register).isEnabled()));
        assertFalse("a wrong code changes nothing", host.toast().contains("修改密码成功"));
        host.click(R.id.getCode);
        assertTrue(host.toasts("验证码已发送!"));
        host.type(R.id.codeEdit, smsCode(PHONE));
        host.click(R.id.register);
        assertTrue(host.toasts("修改密码成功"));
        assertTrue(host.until(() -> host.activity() instanceof LoginActivity));
        host.type(R.id.userEdit, PHONE);
        host.type(R.id.passEdit, "newpass");
        host.click(R.id.enter);
        assertTrue(host.toasts("登录成功！"));
    }

    private static Host login(String phone, String pass) {
        Host host = new Host().launch();
        host.until(() -> host.activity() instanceof LoginActivity);
        host.type(R.id.userEdit, phone);
        host.type(R.id.passEdit, pass);
        host.click(R.id.enter);
        return host;
    }

    /** The register screen opened from the login screen's button for that type. */
    private static Host register(String type, String phone) {
        Host host = new Host().launch();
        host.until(() -> host.activity() instanceof LoginActivity);
        // One RegisterActivity serves both flows; the type picks the login screen's button and the
        // title that screen must show.
        host.click(type.equals("register") ? R.id.register : R.id.modify);
        assertTrue(host.until(() -> host.activity() instanceof RegisterActivity));
        assertEquals(type.equals("register") ? "注册" : "忘记密码", host.<android.widget.TextView>view(R.id.title).getText().toString());
        host.type(R.id.userEdit, phone);
        return host;
    }

    /** The code the stand-in server wrote to its log for the phone, as a person would read it. */
    private static String smsCode(String phone) {
        // Searches from the newest entry backwards, so a later code for the same phone wins over
        // an earlier one.
        List<String> log = CloudServer.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            // Takes the first six-digit run after the phone, skipping any non-digits between them;
            // for example, a line with SMS, the phone, a colon and 482913 yields 482913. Lines
            // without SMS are passed over.
            Matcher code = Pattern.compile(phone + "\\D*(\\d{6})").matcher(log.get(i));
            if (log.get(i).contains("SMS") && code.find()) return code.group(1);
        }
        // No matching line means no code was sent for the phone, and the test fails here.
        throw new AssertionError("no SMS code in the stand-in's log");
    }
}
