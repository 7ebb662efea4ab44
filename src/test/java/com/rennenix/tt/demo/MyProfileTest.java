/*
 * Checks the own-profile screen and the signature screen against the server reached through the
 * AppTestBase helpers, reading both what the screens show and what the personal_data endpoint
 * returns. Each test drives the activities through Robolectric after the account in user has been
 * signed in. open waits until the ID row is filled. pick and typeQq work the picker and QQ dialogs
 * by walking their view trees with views. settle advances the main looper's clock between checks
 * so delayed handler messages run. saved asks the server on every call, so the value checks do not
 * rest on what the activity holds.
 */
package com.rennenix.tt.demo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rennenix.tt.demo.Activity.MyInformationActivity;
import com.rennenix.tt.demo.Activity.SignActivity;
import com.rennenix.tt.demo.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyInformationActivity (the user's profile and its editors) and SignActivity (the signature). */
public class MyProfileTest extends AppTestBase {
    /**
     * Account object returned by signIn; its id is compared with the ID row, and its uid and token
     * are sent with each saved query.
     */
    private JsonObject user;

    /**
     * Runs before each test, so user is set before any activity is opened.
     */
    @Before
    public void register() throws Exception {
        user = signIn("0");
    }

    @Test
    public void profileShowsPersonalDataWithDefaultsAndFixedRowsOnlyToast() {
        // With a null intent, Robolectric builds the activity's default launch intent.
        MyInformationActivity a = open(null);
        assertEquals("ID：" + user.get("id").getAsString(), text(a, R.id.id_me_information));
        int[] ids = {R.id.name_me_information, R.id.sex_me_information, R.id.age_me_information,
                R.id.juzhudi_me_information, R.id.height_me_information, R.id.money_me_information,
                R.id.merrage_me_information, R.id.qq_me_information, R.id.iphone_me_information,
                R.id.educ_me_information, R.id.occup_me_information, R.id.birthday_me_information,
                R.id.weight_me_information, R.id.star_me_information, R.id.sign_update};
        // The name comes from the stored USER_NAME preference. The other entries are what the
        // screen shows for this account before anything is edited, paired with ids by index.
        String[] shown = {app().getSharedPreferences("MyLogin", 0).getString("USER_NAME", null), "男", "25岁",
                "北京市", "150cm", "小于2000", "未婚", "暂无", "暂无", "初中及以下", "在校学生", "未填写", "未填写", "未填写",
                "正在构思一个伟大的签名..."};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(a, ids[i]));
        }
        // The name, sex and age rows are fixed: clicking each one only shows its toast and starts
        // no activity.
        int[] rows = {R.id.name_me_information_lin, R.id.sex_me_information_lin, R.id.age_me_information_lin};
        int[] toasts = {R.string.update_name, R.string.update_sex, R.string.update_age};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(app().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // Unlike those rows, the signature row navigates, to SignActivity.
        a.findViewById(R.id.sign_update).performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorsPostChangedValuesOnly() {
        MyInformationActivity a = open(null);
        typeQq(a, "暂无");                                // as shown: nothing posted
        pick(a, R.id.height_me_information_lin, 10);      // 150cm, as shown: nothing posted
        pick(a, R.id.merrage_me_information_lin, 0);      // 未婚, as shown: nothing posted
        // The wheels are year, month and day. The month wheel is zero-based: the values 1990, 5,
        // 15 show as 1990-06-15.
        pick(a, R.id.birthday_me_information_lin, 1990, 5, 15);
        assertEquals("1990-06-15", text(a, R.id.birthday_me_information));
        // Once the birthday reaches the server, the next line shows that none of the unchanged
        // values were posted. For saved, a null value means the key is absent or JSON null.
        settle(() -> saved("birthday", "1990-06-15"));
        assertTrue(saved("qq", null) && saved("height", null) && saved("marriage", null));

        // Index 10 showed 150cm and index 30 shows 170cm, so the height wheel gives 140cm plus the
        // index in centimetres.
        pick(a, R.id.height_me_information_lin, 30);
        pick(a, R.id.juzhudi_me_information_lin, 4, 1);   // 广东, then its second city
        typeQq(a, "12345");
        assertEquals("170cm", text(a, R.id.height_me_information));
        assertEquals("广东  深圳", text(a, R.id.juzhudi_me_information));
        // The server keeps the height without its unit, and keeps only the city as area, although
        // the screen shows the province and the city.
        settle(() -> saved("height", "170") && saved("area", "深圳") && saved("qq", "12345"));

        // A fresh instance loads the stored values, and now shows the residence as the city alone.
        MyInformationActivity again = open(null);
        assertEquals("170cm", text(again, R.id.height_me_information));
        assertEquals("深圳", text(again, R.id.juzhudi_me_information));
        assertEquals("12345", text(again, R.id.qq_me_information));
        assertEquals("1990-06-15", text(again, R.id.birthday_me_information));
    }

    @Test
    public void staleLoginClosesTheDialogsAndResidenceWaitsForItsList() throws Exception {
        // Built without open, so the test waits for the loading dialog instead of the ID row.
        MyInformationActivity a = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);   // the profile has come
        signInElsewhere();                                                          // the area list will not
        // Runs 100 ms of pending main-looper work before the residence row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.findViewById(R.id.juzhudi_me_information_lin).performClick();
        // No picker may open while the residence list has not arrived.
        assertNull(shownPicker());
        // ShadowDialog.reset clears Robolectric's record of shown dialogs, so the following wait
        // concerns only the dialogs opened by the QQ save.
        ShadowDialog.reset();
        typeQq(a, "12345");
        waitForLoadingDialogsClosed();

        ShadowDialog.reset();
        // A new profile screen opened under the stale login must close its loading dialog too.
        Robolectric.buildActivity(MyInformationActivity.class).setup();
        waitForLoadingDialogsClosed();

        ShadowDialog.reset();
        SignActivity s = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.edittext_sign)).setText("你好");
        s.findViewById(R.id.baocun_sign).performClick();
        waitForLoadingDialogsClosed();
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signatureSavesTrimmedTextUnder150AndReturnsToTheProfile() {
        SignActivity s = Robolectric.buildActivity(SignActivity.class).setup().get();
        EditText field = s.findViewById(R.id.edittext_sign);
        View save = s.findViewById(R.id.baocun_sign);
        // Text made only of spaces is ignored without any toast.
        field.setText("   ");
        save.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        // Exactly 150 characters is already refused, so only lengths under 150 pass.
        field.setText(chars(150));
        save.performClick();
        assertEquals(app().getString(R.string.sign_to_long), ShadowToast.getTextOfLatestToast());
        // One second of looper time gives any delayed return a chance to run. None may run, and
        // the server must still hold no signature.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(s).getNextStartedActivity());
        assertTrue(saved("signature", null));

        String sign = chars(149);
        // Leading and trailing whitespace is trimmed before the length check, so 149 characters
        // with padding passes, and the trimmed text is what the server stores.
        field.setText("  " + sign + "\n ");
        save.performClick();
        // The one-element array lets the lambda pass the started intent out.
        Intent[] back = new Intent[1];
        settle(() -> (back[0] = shadowOf(s).getNextStartedActivity()) != null);
        assertEquals(MyInformationActivity.class.getName(), back[0].getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertTrue(saved("signature", sign));
        // The profile built from the returned intent shows the new signature.
        assertEquals(sign, text(open(back[0]), R.id.sign_update));
    }

    /**
     * Builds the profile screen from the given intent. It then settles until the ID row starts
     * with its prefix, which the tests take to mean the profile data has been applied.
     */
    private MyInformationActivity open(Intent intent) {
        MyInformationActivity a = Robolectric.buildActivity(MyInformationActivity.class, intent).setup().get();
        settle(() -> text(a, R.id.id_me_information).startsWith("ID："));
        return a;
    }

    /** Opens the picker behind a row, turns its wheels as a user would and presses 确定. */
    private static void pick(MyInformationActivity a, int row, int... values) {
        // Clicking the row opens the picker.
        a.findViewById(row).performClick();
        Dialog[] picker = new Dialog[1];
        // The picker may be shown from a later message, so settle polls shownPicker until it
        // returns a dialog.
        settle(() -> (picker[0] = shownPicker()) != null);
        // Wheels are collected depth-first in view-tree order and receive the values by index;
        // wheels beyond the number of values given keep their current value.
        List<View> wheels = views(picker[0].getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        for (int i = 0; i < values.length; i++) {
            // NumberPicker's hidden setValueInternal with notify set to true calls the
            // value-change listener, as a user scroll does; the public setValue does not call it.
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, values[i]), ClassParameter.from(boolean.class, true));
        }
        // Every TextView in the picker whose text equals the confirm label is clicked.
        for (View v : views(picker[0].getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (((TextView) v).getText().toString().equals("确定")) {
                v.performClick();
            }
        }
    }

    /**
     * Returns the first shown dialog that is still showing and contains a NumberPicker, or null.
     * This skips other dialogs, such as the loading dialog.
     */
    private static Dialog shownPicker() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !views(d.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>()).isEmpty()) {
                return d;
            }
        }
        return null;
    }

    /**
     * Takes the latest dialog as the QQ editor and its first EditText as the field, then confirms
     * with the positive button.
     */
    private static void typeQq(MyInformationActivity a, String qq) {
        a.findViewById(R.id.qq_me_information_lin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0)).setText(qq);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Pre-order walk that adds v and each descendant that is an instance of type to found. It
     * returns the same list, so callers can pass a new list inline.
     */
    private static List<View> views(View v, Class<?> type, List<View> found) {
        if (type.isInstance(v)) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }

    /** Whether the server holds this value (null: unset) in the user's personal_data. */
    private boolean saved(String key, String value) {
        try {
            // Queries the server with the user's uid and token on every call and takes the key
            // from the data object.
            JsonElement e = call("/v1/me/personal_data", fields("uid", user.get("uid").getAsString()),
                    user.get("token").getAsString()).getAsJsonObject("data").get(key);
            return value == null ? e == null || e.isJsonNull() : e != null && value.equals(e.getAsString());
        } catch (Exception e) {
            // Wrapped as unchecked, so saved can be called inside BooleanSupplier lambdas.
            throw new RuntimeException(e);
        }
    }

    private static String chars(int n) {
        // new char[n] holds n '\0' characters, and each one is replaced, giving n copies of the
        // same character.
        return new String(new char[n]).replace('\0', '签');
    }

    private static void settle(BooleanSupplier condition) {
        // Before each check, up to 100 ms of main-looper time is run, so messages posted with a
        // delay are handled while waitUntil polls.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
