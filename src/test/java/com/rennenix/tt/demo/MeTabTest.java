/*
 * Robolectric tests for the me tab of MainActivity, the avatar upload from the gallery and the
 * user's photo album, all checked against the test server. meTab switches to the tab and waits for
 * its views. pickFromGallery taps the gallery entry of the open action sheet and answers the
 * gallery request with local JPEG file URIs. Results are read back from the login preferences,
 * from the server's personal data and from the album grid. settle advances the main looper in 100
 * ms steps, so delayed UI work finishes while it polls.
 */
package com.rennenix.tt.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.rennenix.tt.demo.Activity.FindFriendActivity;
import com.rennenix.tt.demo.Activity.GuanZhuActivity;
import com.rennenix.tt.demo.Activity.IPhoneActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Activity.MyInformationActivity;
import com.rennenix.tt.demo.Activity.MyPhotoActivity;
import com.rennenix.tt.demo.Activity.MyphotoDetalActivity;
import com.rennenix.tt.demo.Activity.SettingActivity;
import com.rennenix.tt.demo.Fragment.MeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab (MeFragment in MainActivity), its avatar upload, and the user's photo album. */
public class MeTabTest extends AppTestBase {
    /**
     * Instance field over the same "MyLogin" file that the tab reads its saved login from.
     */
    private final SharedPreferences prefs = app().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);

    @Test
    public void meTabShowsSavedLoginAndOpensItsRows() throws Exception {
        JsonObject user = signIn("0");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = meTab(c.get());
        // The tab shows the server id with an "ID:" prefix.
        assertEquals("ID:" + user.get("id").getAsString(), text(main, R.id.id_me));
        assertEquals(prefs.getString("USER_NAME", null), text(main, R.id.name_me));
        assertNotEquals("已开通", text(main, R.id.viptext_me));
        assertNotEquals("已认证", text(main, R.id.shoujitext_me));
        // A user signed in with VIP flag "0" sees neither the VIP badge nor the verified phone
        // text.
        assertEquals(View.GONE, main.findViewById(R.id.vip_me).getVisibility());

        // Saved while another screen was in front: shown on return.
        prefs.edit().putString("VIP", "1").putString("iPhone", "13800138000").commit();
        // Pausing and resuming makes the tab reread preferences written while it was hidden.
        c.pause().resume();
        assertEquals("已开通", text(main, R.id.viptext_me));
        assertEquals("已认证", text(main, R.id.shoujitext_me));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vip_me).getVisibility());

        // rows and screens are parallel: clicking rows[i] must start screens[i]. Each check
        // consumes its intent, so the next iteration sees only its own.
        int[] rows = {R.id.kaitong_vip, R.id.iphone_bangding, R.id.who_look_me, R.id.persson_information,
                R.id.photo_me, R.id.find_friend, R.id.setting};
        Class<?>[] screens = {KaiTongVipActivity.class, IPhoneActivity.class, GuanZhuActivity.class,
                MyInformationActivity.class, MyPhotoActivity.class, FindFriendActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void avatarFromGalleryIsUploadedShownAndSaved() throws Exception {
        JsonObject user = signIn("0");
        MainActivity main = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.icon_me).performClick();
        pickFromGallery(main, jpeg("head"));
        // head_thumb changes from empty to a URL only once the upload's answer has been stored.
        settle(() -> !prefs.getString("head_thumb", "").isEmpty());
        String head = prefs.getString("head_thumb", "");
        assertTrue(head.startsWith(server.baseUrl() + "/files/"));
        assertEquals(head, serverHead(user));
        // Both the round icon and the second image must end up with a Glide-loaded picture.
        settle(() -> shows(main.findViewById(R.id.icon_me)) && shows(main.findViewById(R.id.maobili_me)));

        // A second pick on the same tab uploads the new picture.
        main.findViewById(R.id.icon_me).performClick();
        // A 60 px wide picture instead of the default 40 makes the width check below prove the new
        // file was stored.
        pickFromGallery(main, jpeg("head2", 60));
        settle(() -> !prefs.getString("head_thumb", "").equals(head));
        String second = prefs.getString("head_thumb", "");
        assertEquals(second, serverHead(user));
        assertEquals(60, ImageIO.read(new URL(second)).getWidth());

        // A new me tab starts from the saved avatar.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = meTab(c.get());
        settle(() -> shows(again.findViewById(R.id.icon_me)) && shows(again.findViewById(R.id.maobili_me)));

        // Leaving while the next upload is answered: the new avatar is still saved.
        again.findViewById(R.id.icon_me).performClick();
        pickFromGallery(again, jpeg("head3", 50));
        // Reads MeFragment's private "handler" field by reflection and waits until a message with
        // what 1 is queued. The activity is then destroyed while that message is pending.
        Handler handler = ReflectionHelpers.getField(again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment).findFirst().get(), "handler");
        waitUntil(() -> handler.hasMessages(1));
        c.pause().stop().destroy();
        // The answer that arrives after destroy must still update head_thumb to the server's new
        // avatar.
        settle(() -> !prefs.getString("head_thumb", "").equals(second));
        assertEquals(prefs.getString("head_thumb", ""), serverHead(user));
    }

    @Test
    public void staleLoginClosesTheAvatarAndAlbumDialogs() throws Exception {
        signIn("0");
        MainActivity main = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // After the session is taken over elsewhere, both the avatar upload and the album load
        // must close their loading dialogs.
        signInElsewhere();
        main.findViewById(R.id.icon_me).performClick();
        pickFromGallery(main, jpeg("head"));
        waitForLoadingDialogsClosed();
        // Clearing the recorded dialogs leaves the second wait with only the album screen's
        // dialogs.
        ShadowDialog.reset();
        Robolectric.buildActivity(MyPhotoActivity.class).setup();
        waitForLoadingDialogsClosed();
    }

    @Test
    public void photosFromGalleryJoinTheGridBeforeTheAddTileAndOpenAtTheirPage() throws Exception {
        signIn("0");
        MyPhotoActivity a = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridview_my_photo);
        // An empty album shows only the add tile, so the count is 1.
        settle(() -> grid.getCount() == 1);
        grid.performItemClick(null, 0, 0);
        // Two pictures come back as ClipData. The grid becomes 2 photos plus the add tile, 3 in
        // all, and the add tile is then at position 2.
        pickFromGallery(a, jpeg("p1"), jpeg("p2"));
        settle(() -> grid.getCount() == 3);
        grid.performItemClick(null, 2, 2);
        pickFromGallery(a, jpeg("p3"));
        settle(() -> grid.getCount() == 4);
        assertPhotosThenAddTile(grid);

        // A new album screen must load the same four entries from the server.
        MyPhotoActivity b = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        GridView saved = b.findViewById(R.id.gridview_my_photo);
        settle(() -> saved.getCount() == 4);
        assertPhotosThenAddTile(saved);
        assertEquals(grid.getItemAtPosition(2), saved.getItemAtPosition(2));
        // Photo 1 opens the detail pager on page 1. It has 3 pages, one per photo and none for the
        // add tile.
        saved.performItemClick(null, 1, 1);
        Intent detail = shadowOf(b).getNextStartedActivity();
        assertEquals(MyphotoDetalActivity.class.getName(), detail.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(MyphotoDetalActivity.class, detail).setup().get()
                .findViewById(R.id.viewpager_detal);
        settle(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** The avatar the server holds for the user. */
    private static String serverHead(JsonObject user) throws Exception {
        // Reads the "head" field from the server's personal data for this user's uid and token.
        return call("/v1/me/personal_data", fields("uid", user.get("uid").getAsString()),
                user.get("token").getAsString()).getAsJsonObject("data").get("head").getAsString();
    }

    private static MainActivity meTab(MainActivity main) {
        // The tab's views appear only after the switch, so the wait checks for the id text.
        main.findViewById(R.id.me).performClick();
        waitUntil(() -> main.findViewById(R.id.id_me) != null);
        return main;
    }

    /** Chooses 从相册选择 in the open action sheet and answers the gallery with the given pictures. */
    private static void pickFromGallery(Activity a, Uri... pictures) {
        // The latest dialog must be the action sheet opened by the preceding click.
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "从相册选择");
        Intent request = shadowOf(a).getNextStartedActivity();
        Intent answer = new Intent();
        // One picture goes in the result's data. Several go in ClipData, starting with the first
        // one under an empty label and adding the rest in order, so two pictures give a two-item
        // clip.
        if (pictures.length == 1) {
            answer.setData(pictures[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", pictures[0]);
            for (int i = 1; i < pictures.length; i++) {
                clip.addItem(new ClipData.Item(pictures[i]));
            }
            answer.setClipData(clip);
        }
        // The result is delivered to the activity for the request it just started, with RESULT_OK.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /**
     * Depth-first search that clicks the first TextView with exactly this text. It returns true as
     * soon as one is clicked, which stops the search.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every entry before the last must be a server file URL, and the last must be the add tile's
     * drawable resource id.
     */
    private static void assertPhotosThenAddTile(GridView grid) {
        for (int i = 0; i < grid.getCount() - 1; i++) {
            assertTrue(((String) grid.getItemAtPosition(i)).startsWith(server.baseUrl() + "/files/"));
        }
        assertEquals(R.mipmap.bg_myphoto, grid.getItemAtPosition(grid.getCount() - 1));
    }

    /**
     * A crossfade wraps the image in a TransitionDrawable whose layer 1 is the new picture. It
     * counts only when that picture came from Glide.
     */
    private static boolean shows(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof GlideDrawable;
    }

    private static Uri jpeg(String name) throws Exception {
        return jpeg(name, 40);
    }

    /**
     * Writes a black RGB JPEG 30 px high to the app's cache directory and returns its file URI;
     * the default width is 40.
     */
    private static Uri jpeg(String name, int width) throws Exception {
        File file = new File(app().getCacheDir(), name + ".jpg");
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /** Like waitUntil, letting delayed messages run as time passes. */
    private static void settle(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll advances the main looper clock by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
