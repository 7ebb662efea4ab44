/*
 * Robolectric tests for the find-friend criteria screen and the follow lists, run against the test
 * server. For criteria, openCriteria waits until the saved values are loaded, and pick sets one
 * row through its NumberPicker dialog. submit then posts the values and waits for the screen to
 * close, and reopening proves what the server kept. The follow tests use server calls to register
 * a second user and create follows both ways. They then check the two tabs, item clicks,
 * unfollowing and the upgrade button.
 */
package com.rennenix.tt.demo;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennenix.tt.demo.Activity.FindFriendActivity;
import com.rennenix.tt.demo.Activity.GuanZhuActivity;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CriteriaFollowTest extends AppTestBase {
    /**
     * ROWS and TEXTS are parallel: index i pairs a clickable row with the text showing its value.
     * The order is age, height, location, education, income.
     */
    private static final int[] ROWS = {R.id.age_find, R.id.height_find, R.id.local_find, R.id.education_find, R.id.money_find};
    private static final int[] TEXTS = {R.id.age_find_friend, R.id.height_find_friend, R.id.local_find_friend,
            R.id.education_find_friend, R.id.money_find_friend};

    /** waitUntil, letting the main looper's clock run so delayed messages are handled. */
    private static void await(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll advances the main looper clock by 100 ms.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * shown must hold five expected texts in TEXTS order; fewer throws an index error. Loading
     * counts as done once the income row has a click listener and shows shown[4].
     */
    private static FindFriendActivity openCriteria(String... shown) {
        FindFriendActivity a = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        await(() -> a.findViewById(R.id.money_find).hasOnClickListeners() && text(a, R.id.money_find_friend).equals(shown[4]));
        for (int i = 0; i < 5; i++) {
            assertEquals(shown[i], text(a, TEXTS[i]));
        }
        return a;
    }

    /**
     * Depth-first search that returns the first view of the type whose text matches; a null text
     * matches any. With a non-null text, the type must be a TextView or subclass, or the cast
     * fails.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * index is the picker value set for that row; the dialog must close after its confirm button.
     */
    private static void pick(FindFriendActivity a, int row, int index) {
        a.findViewById(ROWS[row]).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        // NumberPicker.setValue does not notify value-change listeners, so the confirm button must
        // read the picker's current value.
        find(root, NumberPicker.class, null).setValue(index);
        find(root, TextView.class, "确定").performClick();
        assertFalse(d.isShowing());
    }

    private static void submit(FindFriendActivity a) {
        a.findViewById(R.id.tijiao_find).performClick();
        await(a::isFinishing);
    }

    @Test
    public void criteriaArePickedSavedAndShownOnReopen() throws Exception {
        signIn("0");
        // These are the values shown before anything is saved. For example, age index 0 shows the
        // first text and index 2 shows the one checked below.
        FindFriendActivity a = openCriteria("15到20岁", "150CM-160CM", "北京市", "初中及以下", "小于2000");
        // Picks age 2, height 3, location 1, education 3 and income 4.
        pick(a, 0, 2);
        pick(a, 1, 3);
        pick(a, 2, 1);
        pick(a, 3, 3);
        pick(a, 4, 4);
        assertEquals("25到30岁", text(a, R.id.age_find_friend));
        submit(a);
        a = openCriteria("25到30岁", "170CM-180CM", "上海市", "本科", "10000-20000");
        // changing one criterion keeps the saved others
        pick(a, 0, 0);
        // Only age changed to index 0. The reopen must show the first age text with the other four
        // saved values unchanged.
        submit(a);
        openCriteria("15到20岁", "170CM-180CM", "上海市", "本科", "10000-20000");
    }

    @Test
    public void staleLoginClosesTheCriteriaDialogs() throws Exception {
        signIn("0");
        // The session is taken over elsewhere before the screen loads, so both its load and its
        // submit get a stale-login answer.
        signInElsewhere();
        FindFriendActivity a = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        waitForLoadingDialogsClosed();
        // Clearing the recorded dialogs makes the next wait see only the dialogs opened by submit.
        ShadowDialog.reset();
        a.findViewById(R.id.tijiao_find).performClick();
        waitForLoadingDialogsClosed();
        // On a failed submit the screen stays open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void followListsUnfollowProfileAndUpgrade() throws Exception {
        JsonObject me = signIn("0");
        String other = uniqueName();
        // The second user follows the signed-in one with user_type "1", and the signed-in user
        // follows peer 90001 with user_type "0".
        call("/v1/login/register", fields("nickname", other, "pwd", "secret1", "sex", "2", "age", "22", "open_ver", "1.00"), null);
        JsonObject o = call("/v1/login/login", fields("username", other, "pwd", "secret1"), null).getAsJsonObject("data");
        call("/v1/index/follow_exit", fields("uid", o.get("uid").getAsString(), "user_id", me.get("uid").getAsString(),
                "user_type", "1", "type", "follow"), o.get("token").getAsString());
        call("/v1/index/follow_exit", fields("uid", me.get("uid").getAsString(), "user_id", "90001",
                "user_type", "0", "type", "follow"), me.get("token").getAsString());

        GuanZhuActivity a = Robolectric.buildActivity(GuanZhuActivity.class).setup().get();
        ListView followers = a.findViewById(R.id.listview_melook);
        ListView followed = a.findViewById(R.id.listview_lookme);
        // Both lists fill from separate requests, so the test waits for both adapters.
        await(() -> followers.getAdapter() != null && followed.getAdapter() != null);
        TabLayout tabs = a.findViewById(R.id.tablayout_guanzhu);
        assertEquals("关注我的", tabs.getTabAt(0).getText());
        assertEquals("我关注的", tabs.getTabAt(1).getText());
        // getView with a null convertView builds a fresh row, independent of the ListView's
        // layout.
        View row = followers.getAdapter().getView(0, null, followers);
        assertEquals(other, ((TextView) row.findViewById(R.id.name_melook)).getText().toString());
        assertEquals("小雨", ((TextView) followed.getAdapter().getView(0, null, followed)
                .findViewById(R.id.name_melook)).getText().toString());

        followers.performItemClick(row, 0, 0);
        // A follower row opens that follower's profile, keyed by their uid.
        Intent profile = waitForStart(a);
        assertEquals(InformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(o.get("uid").getAsString(), profile.getStringExtra("user_id"));
        followed.performItemClick(null, 0, 0);
        assertEquals("90001", waitForStart(a).getStringExtra("user_id"));

        // The follow button on the followed row removes the entry from the adapter at once. The
        // loop below then polls until the server's "mefollow" list has no data.
        followed.getAdapter().getView(0, null, followed).findViewById(R.id.guanzhu_melook).performClick();
        assertEquals(0, followed.getAdapter().getCount());
        waitUntil(() -> {
            try {
                return !call("/v1/me/follow", fields("uid", me.get("uid").getAsString(), "type", "mefollow"),
                        me.get("token").getAsString()).has("data");
            } catch (Exception e) {
                // The server call throws checked exceptions, which the BooleanSupplier lambda
                // cannot declare, so they are wrapped.
                throw new RuntimeException(e);
            }
        });

        // The upgrade button is found by its label.
        find(a.getWindow().getDecorView(), TextView.class, "升级VIP").performClick();
        assertEquals(KaiTongVipActivity.class.getName(), waitForStart(a).getComponent().getClassName());
    }

    @Test
    public void followTabsShowEmptyFrames() throws Exception {
        // A new user has no follows either way, so both empty frames show and the followed list
        // never gets an adapter.
        signIn("0");
        GuanZhuActivity a = Robolectric.buildActivity(GuanZhuActivity.class).setup().get();
        await(() -> a.findViewById(R.id.framelayout_melook).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.framelayout_lookme).getVisibility() == View.VISIBLE);
        assertNull(((ListView) a.findViewById(R.id.listview_lookme)).getAdapter());
    }
}
