/*
 * Robolectric tests that drive the intro, welcome, register, login and profile-completion screens
 * by clicking views found by their exact text, then check the outcome against the "MyLogin"
 * preferences, the chat client and the server records read back through call. Each test builds its
 * screens with start; a screen another one opens is never launched by itself, so tests read the
 * started intent and build the next screen themselves. Waits go through awaitClock, which advances
 * the main looper clock by 100 ms before each check so the app's delayed messages run. A test that
 * turns the network off with network(false) turns it back on before it calls the server directly.
 */
package com.rennenix.tt.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.rennenix.tt.demo.Activity.FirstActivity;
import com.rennenix.tt.demo.Activity.LoginActivity;
import com.rennenix.tt.demo.Activity.MeDataActivity;
import com.rennenix.tt.demo.Activity.PrivacyActivity;
import com.rennenix.tt.demo.Activity.RegisterActivity;
import com.rennenix.tt.demo.Activity.SplashActivity;
import com.rennenix.tt.demo.Utils.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestBase {

    @Test
    public void introLeadsToWelcomeWhoseButtonsOpenSignInAndRegister() {
        // start runs the full setup lifecycle, so views are laid out and their click listeners are
        // attached before any click.
        Activity splash = start(SplashActivity.class);
        click(splash, "开始");
        assertStarted(FirstActivity.class, splash);
        assertTrue(splash.isFinishing());
        // The started FirstActivity is not launched by Robolectric, so it is built here.
        // assertStarted takes the next started intent, so each click is checked straight after it.
        Activity first = start(FirstActivity.class);
        click(first, "登录");
        assertStarted(LoginActivity.class, first);
        click(first, "注册");
        assertStarted(RegisterActivity.class, first);
    }

    @Test
    public void registerRefusesMissingOrBadFieldsAndTakenNickname() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        // Each register call overwrites both text fields. Age stays unset until pickAge, so the
        // four messages before it mention 年龄 and the ones after it do not.
        register(a, "", "", "参数不能为空");
        register(a, "ab", "", "密码和年龄不能为空");
        register(a, "", "secret1", "昵称和年龄不能为空");
        register(a, "ab", "secret1", "年龄不能为空");
        pickAge(a);
        register(a, "", "secret1", "昵称不能为空");
        register(a, "", "", "昵称和密码不能为空");
        register(a, "ab", "", "密码不能为空");
        // A five-character password fails the length check.
        register(a, "ab", "12345", "密码最少为6位数字加字母");
        // abcdefghijk has eleven letters, one more than the limit in the message.
        register(a, "abcdefghijk", "secret1", "昵称控制在十个字符以内");
        network(false);
        // The name is fresh, so only the missing network can make this attempt fail.
        register(a, uniqueName(), "secret1", app().getString(R.string.intent_wrong));
        network(true);
        String taken = uniqueName();
        // The nickname is registered on the server directly, without a token, so that the screen's
        // own attempt with it must be refused.
        call("/v1/login/register", fields("nickname", taken, "pwd", "secret1", "sex", "1", "age", "30"), null);
        register(a, taken, "secret1", app().getString(R.string.nickname_have));
        // the too-long name was refused, not registered
        assertEquals(20002, call("/v1/login/login", fields("username", "abcdefghijk", "pwd", "secret1"), null)
                .get("code").getAsInt());
        // None of the refused attempts opened another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void registerSignsInSavesLoginAndOpensProfileCompletion() throws Exception {
        // FirstActivity is built first so that the test can check that registering also finishes
        // it.
        Activity first = start(FirstActivity.class);
        RegisterActivity a = start(RegisterActivity.class);
        click(a, "注册即表示同意《用户协议》");
        // This takes the agreement intent, so awaitStart below sees only the intent that
        // registering starts.
        assertStarted(PrivacyActivity.class, a);
        String name = uniqueName();
        // This choice is read back from the server as sex "2".
        a.findViewById(R.id.radio_nv_register).performClick();
        pickAge(a);
        assertEquals("25岁", text(a, R.id.age_register));
        fill(a, R.id.name_register, name, R.id.pwd_register, "secret1");
        click(a, "注册");
        assertEquals(MeDataActivity.class.getName(), awaitStart(a));
        assertTrue(first.isFinishing() && a.isFinishing());
        SharedPreferences p = prefs();
        // assertSignedIn returns the saved uid, which is used below to fetch the new account's
        // data.
        String uid = assertSignedIn(name);
        assertEquals("0", p.getString("VIP", ""));
        // The saved Token authorises the request, so this also shows that the token works.
        JsonObject me = call("/v1/me/personal_data", fields("uid", uid), p.getString("Token", ""))
                .getAsJsonObject("data");
        assertEquals(p.getString("ID", ""), me.get("id").getAsString());
        assertEquals("2", me.get("sex").getAsString());
        assertEquals(25, me.get("age").getAsInt());
    }

    @Test
    public void profileLoadsOptionsTakesPictureAndPostsChoices() throws Exception {
        JsonObject login = signIn("0");
        String uid = login.get("uid").getAsString(), token = login.get("token").getAsString();
        // The same option groups the screen loads, fetched directly; the loop relies on group i
        // belonging to rows[i] (profession, education, money, height).
        JsonArray groups = call("/v1/me/register_datum", fields("uid", uid), token).getAsJsonArray("data");
        MeDataActivity a = start(MeDataActivity.class);
        int[] rows = {R.id.profession_me_data, R.id.education_me_data, R.id.money_me_data, R.id.height_me_data};
        int[] texts = {R.id.profession_textview_me_data, R.id.education_textview_me_data,
                R.id.money_textview_me_data, R.id.height_textview_me_data};
        // Rows are clicked only after the first one has a listener.
        waitUntil(() -> a.findViewById(rows[0]).hasOnClickListeners());
        for (int i = 0; i < 4; i++) {
            JsonArray options = groups.get(i).getAsJsonObject().getAsJsonArray("options");
            a.findViewById(rows[i]).performClick();
            // The wheel holds one row per server option.
            assertEquals(options.size(), wheel().getDisplayedValues().length);
            pick(2);
            // Picking row 2 puts that option's select text into the row's text view.
            assertEquals(options.get(2).getAsJsonObject().get("select").getAsString(), text(a, texts[i]));
        }
        a.findViewById(R.id.marriage_me_data).performClick();
        // Row 1 reads 已婚 and is stored on the server as marriage "1".
        pick(1);
        assertEquals("已婚", text(a, R.id.marriage_textview_me_data));

        ImageView icon = a.findViewById(R.id.icon_touxiang);
        for (int width : new int[] {40, 60}) {   // picked twice: the second picture is the one sent
            icon.performClick();
            // The icon opens a dialog; its 从相册选择 entry starts the ACTION_PICK intent taken below.
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
            Intent gallery = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            File jpeg = new File(a.getCacheDir(), "face" + width + ".jpg");
            // A real JPEG, 40 or 60 pixels wide and 30 high, is written to the cache directory so
            // the app can load it from a file Uri.
            ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            // This delivers the result the gallery would send back.
            shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
            // Glide loads the picture asynchronously, so the loop waits until the icon holds a
            // GlideDrawable before picking again.
            waitUntil(() -> icon.getDrawable() instanceof GlideDrawable);
        }

        a.findViewById(R.id.wanChengClick).performClick();
        assertEquals(MainActivity.class.getName(), awaitStart(a));
        String head = prefs().getString("head_thumb", "");
        // The saved picture address points at the server's /files/ path.
        assertTrue(head, head.startsWith(server.baseUrl() + "/files/"));
        JsonObject me = call("/v1/me/personal_data", fields("uid", uid), token).getAsJsonObject("data");
        assertEquals(head, me.get("head").getAsString());
        // Downloading the stored picture and finding width 60 shows that the second pick, not the
        // first, was uploaded.
        assertEquals(60, ImageIO.read(new URL(head)).getWidth());
        assertEquals(text(a, texts[0]), me.get("occup").getAsString());
        assertEquals(text(a, texts[1]), me.get("educ").getAsString());
        assertEquals(text(a, texts[2]), me.get("salary").getAsString());
        // The screen shows the height with "cm" appended to the value the server stores.
        assertEquals(text(a, texts[3]), me.get("height").getAsString() + "cm");
        assertEquals("1", me.get("marriage").getAsString());
    }

    @Test
    public void profileDoneWithStaleLoginClosesItsDialog() throws Exception {
        signIn("0");
        // Signing in elsewhere makes the saved token stale before the profile is sent.
        signInElsewhere();
        start(MeDataActivity.class).findViewById(R.id.wanChengClick).performClick();
        // The test passes only when waitForLoadingDialogsClosed returns, that is, once the loading
        // dialog shown on 完成 has been closed.
        waitForLoadingDialogsClosed();
    }

    @Test
    public void profileDoneWithoutChoicesPostsTheFirstOptions() throws Exception {
        JsonObject login = signIn("0");
        String uid = login.get("uid").getAsString(), token = login.get("token").getAsString();
        MeDataActivity a = start(MeDataActivity.class);
        waitUntil(() -> a.findViewById(R.id.profession_me_data).hasOnClickListeners());
        a.findViewById(R.id.wanChengClick).performClick();
        assertEquals(MainActivity.class.getName(), awaitStart(a));
        // With no picture chosen, head_thumb is saved as an empty string rather than left missing;
        // the null default tells the two apart.
        assertEquals("", prefs().getString("head_thumb", null));
        JsonObject me = call("/v1/me/personal_data", fields("uid", uid), token).getAsJsonObject("data");
        // An untouched marriage choice is stored as "0".
        assertEquals("0", me.get("marriage").getAsString());
        JsonArray groups = call("/v1/me/register_datum", fields("uid", uid), token).getAsJsonArray("data");
        String[] keys = {"occup", "educ", "salary", "height"};
        for (int i = 0; i < 4; i++) {
            String first = groups.get(i).getAsJsonObject().getAsJsonArray("options").get(0).getAsJsonObject()
                    .get("select").getAsString();
            // The check is startsWith, not equals, because a stored value can be shorter than its
            // option text; height, for example, is stored without "cm".
            assertTrue(first, first.startsWith(me.get(keys[i]).getAsString()));
        }
    }

    @Test
    public void loginRefusesMissingFieldsLongNameNoNetworkAndWrongPassword() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        login(a, "", "", "账号密码都不能为空");
        login(a, "", "secret1", "账号不能为空");
        login(a, "ab", "", "密码不能为空");
        login(a, "abcdefghijk", "secret1", "昵称过长");
        network(false);
        login(a, "ab", "secret1", "网络连接不给力，请检查网络设置");
        network(true);
        // signIn creates an account; clearing the preferences afterwards makes the screen start
        // signed out.
        String name = signIn("0").get("nickname").getAsString();
        prefs().edit().clear().commit();
        login(a, name, "wrong12", "系统错误");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The failed login did not sign the chat client in.
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        click(a, "注册");
        assertStarted(RegisterActivity.class, a);
    }

    @Test
    public void loginSignsInSavesFieldsAndOpensMain() throws Exception {
        String name = signIn("0").get("nickname").getAsString();
        prefs().edit().clear().commit();
        Activity first = start(FirstActivity.class);
        LoginActivity a = start(LoginActivity.class);
        fill(a, R.id.name_login, name, R.id.pwd_login, "secret1");
        click(a, "登录");
        assertEquals(MainActivity.class.getName(), awaitStart(a));
        assertTrue(first.isFinishing() && a.isFinishing());
        String uid = assertSignedIn(name);
        SharedPreferences p = prefs();
        assertEquals(name, p.getString("nickname", ""));
        // For an account without a picture, head_thumb is saved as an empty string.
        assertEquals("", p.getString("head_thumb", null));
        JsonObject me = call("/v1/me/personal_data", fields("uid", uid), p.getString("Token", ""));
        assertEquals(10000, me.get("code").getAsInt());
        assertEquals(p.getString("ID", ""), me.getAsJsonObject("data").get("id").getAsString());
        assertEquals("0", p.getString("VIP", ""));
    }

    // ---- helpers

    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static SharedPreferences prefs() {
        // All saved login state in these tests is read from the private "MyLogin" preferences.
        return app().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
    }

    /** The chat stand-in is signed in as the saved uid, and the name and password are saved; returns the uid. */
    private static String assertSignedIn(String name) {
        SharedPreferences p = prefs();
        // The empty default makes a missing key fail the not-equal checks below.
        String uid = p.getString("Uid", "");
        assertNotEquals("", uid);
        assertNotEquals("", p.getString("Token", ""));
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        assertEquals(uid, EMClient.getInstance().getCurrentUser());
        assertEquals(name, p.getString("USER_NAME", ""));
        assertEquals(MD5Utils.encode("secret1"), p.getString("USER_PWD", ""));   // never the password itself
        return uid;
    }

    private static void register(Activity a, String name, String pwd, String toast) {
        fill(a, R.id.name_register, name, R.id.pwd_register, pwd);
        expectToast(() -> click(a, "注册"), toast);
    }

    private static void login(Activity a, String name, String pwd, String toast) {
        fill(a, R.id.name_login, name, R.id.pwd_login, pwd);
        expectToast(() -> click(a, "登录"), toast);
    }

    /** Exactly one toast, with this text, follows the action. */
    private static void expectToast(Runnable action, String toast) {
        // Resetting makes the count start at zero for this action.
        ShadowToast.reset();
        action.run();
        // The count is checked as soon as the first toast appears, so a toast shown later than
        // that is not counted.
        awaitClock(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static void fill(Activity a, int nameId, String name, int pwdId, String pwd) {
        ((EditText) a.findViewById(nameId)).setText(name);
        ((EditText) a.findViewById(pwdId)).setText(pwd);
    }

    /** Opens the age picker through its row and picks 25岁. */
    private static void pickAge(Activity a) {
        ((View) a.findViewById(R.id.age_register).getParent()).performClick();
        // The register test asserts that row 7 reads 25岁.
        pick(7);
    }

    private static NumberPicker wheel() {
        // This takes the first visible NumberPicker in the latest dialog, in breadth-first order;
        // hidden wheels are skipped.
        for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) {
                return (NumberPicker) v;
            }
        }
        throw new AssertionError("no picker shown");
    }

    /** Turns the shown picker's wheel to the row and presses 确定. */
    private static void pick(int row) {
        // NumberPicker.setValue does not notify the value-change listener, so the choice takes
        // effect only through the 确定 press.
        wheel().setValue(row);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means there is no active network; otherwise this is a connected Wi-Fi network.
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        for (View v : views(root)) {
            // The whole text must match exactly, and the first clickable TextView in breadth-first
            // order wins; TextViews that are not clickable are skipped.
            if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no clickable " + text);
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // Breadth-first walk over a list that grows while it is read. Children are appended behind
        // their parent, so the decor view comes first, then its children, then their children. The
        // index loop, not an iterator, lets items be added during the walk.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int j = 0; j < g.getChildCount(); j++) {
                    all.add(g.getChildAt(j));
                }
            }
        }
        return all;
    }

    private static void assertStarted(Class<?> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent compares as null, so the failure names the expected class instead of
        // throwing NullPointerException.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** Waits, letting the app's delayed messages run, until the activity starts another; returns its class name. */
    private static String awaitStart(Activity a) {
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes what it returns.
        Intent[] next = new Intent[1];
        awaitClock(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private static void awaitClock(BooleanSupplier condition) {
        waitUntil(() -> {
            // The 100 ms clock step runs due postDelayed messages before each check.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
