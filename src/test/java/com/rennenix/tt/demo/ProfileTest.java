/*
 * Checks another user's profile screen, its photo album and the photo detail pager against the
 * server behind AppTestBase. Two accounts are used. The one signed in with "0" sees locked contact
 * rows and dialogs that lead to KaiTongVipActivity. The one signed in with "1" sees the contacts
 * and is let through to the album and chat. open builds a screen for a user id and, for the
 * profile, waits until its title is filled. idle runs 300 ms of main-looper time and returns true
 * so it can sit inside waitUntil conditions. follows reads the server's follow list, so a follow
 * is checked on the server as well as on screen.
 */
package com.rennenix.tt.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennenix.tt.demo.Activity.ChatActivity;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Activity.UserPhotoActivity;
import com.rennenix.tt.demo.Activity.UserPhotoDetalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
    /**
     * Text each contact row shows to a viewer who is not allowed to see it.
     */
    private static final String LOCKED = "仅对钻石VIP开放";

    @Test
    public void profileShowsUserinfoFollowsGreetsAndLocksForNonVip() throws Exception {
        JsonObject me = signIn("0");
        InformationActivity info = open(InformationActivity.class, "90001");
        assertEquals("ID:90001", text(info, R.id.id_information));
        assertEquals("所在地:北京", text(info, R.id.local_information));
        assertEquals("0.8km以内", text(info, R.id.fujin_information));
        assertEquals("女", text(info, R.id.sex_infotmation));
        assertEquals("23岁", text(info, R.id.age_infotmation));
        assertEquals("165cm", text(info, R.id.height_infotmation));
        assertEquals("4000-6000", text(info, R.id.money_infotmation));
        assertEquals("未婚", text(info, R.id.hunyin_infotmation));
        assertEquals("本科", text(info, R.id.xueli_infotmation));
        assertEquals("48kg", text(info, R.id.tizhong_infotmation));
        assertEquals("双子座", text(info, R.id.xingzuo_infotmation));
        assertEquals("三里屯的咖啡馆", text(info, R.id.mldidian_infotmation));
        assertEquals(LOCKED, text(info, R.id.qq_infotmation));
        assertEquals(LOCKED, text(info, R.id.weixin_infotmation));
        assertEquals(LOCKED, text(info, R.id.shouji_infotmation));

        String count = text(info, R.id.guanzhu_infotmation);
        // Takes the count after the colon. For example, "关注:12" gives 12.
        int followers = Integer.parseInt(count.substring(count.indexOf(':') + 1));
        // The count goes up by one on screen at once, and the server list is then polled until it
        // includes the user.
        info.findViewById(R.id.guanzhu_lin_information).performClick();
        assertEquals("关注:" + (followers + 1), text(info, R.id.guanzhu_infotmation));
        waitUntil(() -> follows(me, "90001"));
        // A separate view undoes the follow, restoring the original count.
        info.findViewById(R.id.guanzhu2_information).performClick();
        assertEquals("关注:" + followers, text(info, R.id.guanzhu_infotmation));
        waitUntil(() -> !follows(me, "90001"));

        CheckBox hello = info.findViewById(R.id.send_information);
        // After one click, the greeting checkbox stays checked and is disabled.
        hello.performClick();
        assertTrue(hello.isChecked());
        assertFalse(hello.isEnabled());
        assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());

        // The contact row scrolls the page down.
        info.findViewById(R.id.lianxi_lin_information).performClick();
        assertTrue(info.findViewById(R.id.sctollview_information).getScrollY() > 0);

        // For this account, the album and message entries open a dialog instead of a screen.
        info.findViewById(R.id.xiangce_lin_information).performClick();
        assertLockedDialogOpensVip(info, "您没有开通VIP，不可以查看相册");
        info.findViewById(R.id.dazhaohu_information).performClick();
        assertLockedDialogOpensVip(info, "您没有开通VIP，不可以给用户发送信息");
    }

    @Test
    public void vipSeesContactsAndOpensAlbumAndChat() throws Exception {
        // This account is shown the contact values instead of the locked text.
        signIn("1");
        InformationActivity info = open(InformationActivity.class, "90001");
        assertEquals("2735106648", text(info, R.id.qq_infotmation));
        assertEquals("xiaoyu_0526", text(info, R.id.weixin_infotmation));

        info.findViewById(R.id.xiangce_lin_information).performClick();
        Intent album = shadowOf(info).getNextStartedActivity();
        assertEquals(UserPhotoActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("90001", album.getStringExtra("user_id"));

        info.findViewById(R.id.dazhaohu_information).performClick();
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chat receives a bundle carrying the user id and nickname.
        Bundle args = chat.getBundleExtra("conversation");
        assertEquals("90001", args.getString("userId"));
        assertEquals("小雨", args.getString("nickname"));
    }

    @Test
    public void leavingBeforeTheProfileIsShownIsQuiet() throws Exception {
        signIn("0");
        ActivityController<InformationActivity> c = Robolectric.buildActivity(InformationActivity.class,
                new Intent(app(), InformationActivity.class).putExtra("user_id", "90001").putExtra("user_type", "0")).setup();
        // Reads the activity's private handler field by reflection and waits until a message with
        // what 1 is queued.
        Handler handler = ReflectionHelpers.getField(c.get(), "handler");
        waitUntil(() -> handler.hasMessages(1));
        // The activity is torn down before that message is handled. idle then runs the queue, and
        // the test passes if nothing throws.
        c.pause().stop().destroy();
        idle();
    }

    @Test
    public void albumShowsThePhotosAndOpensTheTappedOne() throws Exception {
        JsonObject me = signIn("0");
        // The expected photo list is fetched from the server before the album opens.
        JsonArray photos = call("/v1/index/user_photo", fields("uid", me.get("uid").getAsString(), "user_id", "90003",
                "user_type", "0"), me.get("token").getAsString()).getAsJsonArray("data");
        UserPhotoActivity album = open(UserPhotoActivity.class, "90003");
        GridView grid = album.findViewById(R.id.gridview_user_photo);
        // Both the adapter count and the laid-out children must reach 3 before a child can be
        // clicked.
        waitUntil(() -> idle() && grid.getCount() == 3 && grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Grid items are the photo strings, in the order the server returned them.
            assertEquals(photos.get(i).getAsJsonObject().get("photo").getAsString(), grid.getItemAtPosition(i));
        }

        // Tapping position 2 opens the detail pager on page 2 of 3.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        Intent detail = shadowOf(album).getNextStartedActivity();
        assertEquals(UserPhotoDetalActivity.class.getName(), detail.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(UserPhotoDetalActivity.class, detail).setup().get()
                .findViewById(R.id.viewpager_detal);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * Extras carry the user id and user_type "0". Only the profile screen waits for its title; the
     * album's callers wait on the grid themselves.
     */
    private static <T extends Activity> T open(Class<T> screen, String userId) {
        Intent intent = new Intent(app(), screen).putExtra("user_id", userId).putExtra("user_type", "0");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        if (screen == InformationActivity.class) {
            waitUntil(() -> idle() && text(activity, R.id.title_infotmation).length() > 0);
        }
        return activity;
    }

    private static boolean idle() {
        // Always returns true, so chaining with && adds looper time without changing the
        // condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return true;
    }

    private static boolean follows(JsonObject me, String userId) {
        try {
            // Asks for the follow list with type mefollow and searches the serialized data for the
            // user_id pair. Exceptions are wrapped so this can run inside lambdas.
            JsonObject answer = call("/v1/me/follow", fields("uid", me.get("uid").getAsString(), "type", "mefollow"),
                    me.get("token").getAsString());
            return String.valueOf(answer.get("data")).contains("\"user_id\":\"" + userId + "\"");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void assertLockedDialogOpensVip(Activity screen, String title) {
        // Checks the latest dialog's title, presses its positive button and runs the looper, then
        // expects KaiTongVipActivity to be started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(KaiTongVipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
