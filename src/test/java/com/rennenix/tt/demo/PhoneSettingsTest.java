/*
 * Checks the phone verification, password change, feedback and activities screens against the
 * server behind AppTestBase. Most steps go through enter: it fills EditTexts by id, clicks the
 * view whose visible text matches, and waits in toast until the latest toast has the expected
 * text, advancing the main looper clock meanwhile. openFrom clicks a settings row, checks the
 * class of the intent it starts, and builds the target activity from that intent. The codes the
 * server sends are read back through server.lastCode, and some server state is set up directly
 * with call.
 */
package com.rennenix.tt.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennenix.tt.demo.Activity.HuoDongActivity;
import com.rennenix.tt.demo.Activity.IPhoneActivity;
import com.rennenix.tt.demo.Activity.OpinionActivity;
import com.rennenix.tt.demo.Activity.PassWordActivity;
import com.rennenix.tt.demo.Activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneSettingsTest extends AppTestBase {

    /** waitForToast, letting the main looper's clock run so delayed messages are handled. */
    private static void toast(String text) {
        waitUntil(() -> {
            // Advances the main looper's clock by 100 ms before every comparison.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * Depth-first search for the first TextView, or subclass such as a button, whose text equals
     * text exactly. Returns null when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Fills the edit texts in order, taps the view showing the given text and waits for the toast. */
    private static void enter(Activity a, String tap, String expected, int[] ids, String... values) {
        // ids and values pair by index, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        // Clears earlier toasts, so a previous toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        find(a.getWindow().getDecorView(), tap).performClick();
        toast(expected);
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Clicks the parent of the view showing the row label, not the label itself. The started
     * intent must name type before the target activity is built from it.
     */
    private static <T extends Activity> T openFrom(Activity from, String row, Class<T> type) {
        ((View) find(from.getWindow().getDecorView(), row).getParent()).performClick();
        Intent intent = waitForStart(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String phone() {
        // Gives 139 followed by the last eight decimal digits of nanoTime, zero-padded to 11
        // digits. For example, nanoTime 1234567890123 gives 13967890123.
        return String.format("139%08d", System.nanoTime() % 100000000);
    }

    @Test
    public void phoneIsVerifiedAndShownOnMeTab() throws Exception {
        signIn("0");
        int[] tel = {R.id.number_iphone}, code = {R.id.number_iphone, R.id.yanzhengma_iphone};
        IPhoneActivity a = open(IPhoneActivity.class);
        // An empty number and then an 11-digit number that the app refuses each produce their own
        // toast.
        enter(a, "获取验证码", "请输入手机号码", tel, "");
        enter(a, "获取验证码", "请输入正确的手机号码", tel, "12345678901");
        String number = phone();
        enter(a, "获取验证码", "验证码已发送，请注意查收", tel, number);
        // After a code is sent, the button shows a countdown and is disabled.
        TextView button = a.findViewById(R.id.button);
        assertTrue(button.getText().toString().endsWith("秒后重发"));
        assertFalse(button.isEnabled());
        // A new screen, whose button is enabled, asking again for the same number is refused as
        // too frequent.
        enter(open(IPhoneActivity.class), "获取验证码", "您的请求过于频繁", tel, number);

        // The code the server sent to this number is read back so it can be entered.
        String right = server.lastCode(number);
        enter(a, "立即验证", "请输入验证码", code, number, "");
        enter(a, "立即验证", "验证码格式不对", code, number, "12ab");
        // The wrong code is six digits that differ from the right one: 111111 when the right code
        // is 000000, otherwise 000000.
        enter(a, "立即验证", "验证码错误", code, number, right.equals("000000") ? "111111" : "000000");
        enter(a, "立即验证", "手机验证成功", code, number, right);
        assertTrue(a.isFinishing());
        // Success stores the number under iPhone in the MyLogin preferences.
        assertEquals(number, app().getSharedPreferences("MyLogin", Context.MODE_PRIVATE).getString("iPhone", ""));

        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.me).performClick();
        // The me tab's view may not exist yet, so the condition checks for null before reading its
        // text.
        waitUntil(() -> main.findViewById(R.id.shoujitext_me) != null && "已认证".equals(text(main, R.id.shoujitext_me)));
        IPhoneActivity again = open(IPhoneActivity.class);
        assertEquals("您已经成功验证了手机", text(again, R.id.shouji));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.zhanghao).getVisibility());
    }

    @Test
    public void verifiedPhoneCannotGetAnotherCode() throws Exception {
        JsonObject me = signIn("0");
        String number = phone(), token = me.get("token").getAsString(), uid = me.get("uid").getAsString();
        // The number is sent a code and verified through the API, not the screen.
        call("/v1/me/send_tel_code", fields("uid", uid, "tel", number), token);
        call("/v1/me/auth_tel", fields("uid", uid, "tel", number, "code", server.lastCode(number)), token);
        int[] tel = {R.id.number_iphone};
        // signed in again on this account: the form shows, the server knows the phone
        enter(open(IPhoneActivity.class), "获取验证码", "您已经绑定过此账户", tel, number);
        // After another signIn, the same number is refused as bound to a different user.
        signIn("0");
        enter(open(IPhoneActivity.class), "获取验证码", "该手机号已与其他用户绑定", tel, number);
    }

    @Test
    public void staleLoginClosesTheVerifyAndFeedbackDialogs() throws Exception {
        signIn("0");
        // Makes the current login stale before either screen sends a request.
        signInElsewhere();
        IPhoneActivity a = open(IPhoneActivity.class);
        ((EditText) a.findViewById(R.id.number_iphone)).setText(phone());
        ((EditText) a.findViewById(R.id.yanzhengma_iphone)).setText("123456");
        find(a.getWindow().getDecorView(), "立即验证").performClick();
        waitForLoadingDialogsClosed();
        ShadowDialog.reset();
        OpinionActivity o = open(OpinionActivity.class);
        ((EditText) o.findViewById(R.id.question_opinion)).setText("很好用");
        ((EditText) o.findViewById(R.id.number_opinion)).setText("13912345678");
        find(o.getWindow().getDecorView(), "提交").performClick();
        waitForLoadingDialogsClosed();
    }

    @Test
    public void passwordChangeChecksAndSaves() throws Exception {
        JsonObject me = signIn("0");
        // Reached through the settings row, so the navigation is checked as well.
        PassWordActivity p = openFrom(open(SettingActivity.class), "修改密码", PassWordActivity.class);
        assertEquals(me.get("id").getAsString(), text(p, R.id.id_pass_word));
        int[] ids = {R.id.yuanpwd_password, R.id.xinpwd_password, R.id.xinpwd2_password};
        // Each empty or missing field gives its own toast; an empty new password with a filled
        // repeat gets a different message from both being empty.
        enter(p, "完成", "原密码不能为空", ids, "", "", "");
        enter(p, "完成", "新密码不能为空", ids, "secret1", "", "");
        enter(p, "完成", "请再次输入新密码", ids, "secret1", "newpass", "");
        enter(p, "完成", "请输入新密码", ids, "secret1", "", "newpass");
        enter(p, "完成", "两次输入的新密码不一致", ids, "secret1", "newpass", "newpasx");
        enter(p, "完成", "原密码错误", ids, "wrong1", "newpass", "newpass");
        // A new password shorter than six characters is refused even when the original is right
        // and both entries match.
        enter(p, "完成", "新密码最少为6位", ids, "secret1", "abc", "abc");
        enter(p, "完成", "密码修改成功", ids, "secret1", "newpass", "newpass");
        assertTrue(p.isFinishing());
        String name = app().getSharedPreferences("MyLogin", Context.MODE_PRIVATE).getString("USER_NAME", "");
        // Logging in with the new password returns code 10000.
        assertEquals(10000, call("/v1/login/login", fields("username", name, "pwd", "newpass"), null).get("code").getAsInt());
    }

    @Test
    public void feedbackAndActivitiesFromSettings() throws Exception {
        signIn("0");
        SettingActivity s = open(SettingActivity.class);
        OpinionActivity o = openFrom(s, "意见反馈", OpinionActivity.class);
        int[] ids = {R.id.question_opinion, R.id.number_opinion};
        enter(o, "提交", "请填写意见（150字以内）和手机号码", ids, "", "");
        enter(o, "提交", "手机号码不能为空", ids, "很好用", "");
        enter(o, "提交", "意见内容不能为空", ids, "", "13912345678");
        enter(o, "提交", "请输入正确的手机号码", ids, "很好用", "1391234567");
        // 151 characters, one over the 150 limit.
        enter(o, "提交", "意见内容不能超过150字", ids, new String(new char[151]).replace('\0', '好'), "13912345678");
        enter(o, "提交", "提交成功，感谢您的反馈", ids, "很好用", "13912345678");
        // On success both fields are cleared and the screen finishes.
        assertEquals("", text(o, R.id.question_opinion) + text(o, R.id.number_opinion));
        assertTrue(o.isFinishing());

        HuoDongActivity h = openFrom(s, "活动", HuoDongActivity.class);
        assertTrue(find(h.getWindow().getDecorView(), "暂无活动，敬请期待").isShown());
        // The back handler is called directly with a null view.
        h.BackClick_HuoDong(null);
        assertTrue(h.isFinishing());
    }
}
