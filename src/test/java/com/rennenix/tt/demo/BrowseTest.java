package com.rennenix.tt.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Activity.SearchActivity;
import com.rennenix.tt.demo.Activity.UserPhotoActivity;
import com.rennenix.tt.demo.Bean.LocalPressonModel;
import com.rennenix.tt.demo.Fragment.HomeFragment;
import com.rennenix.tt.demo.Fragment.LocalFragment;
import com.rennenix.tt.demo.Fragment.MeFragment;
import com.rennenix.tt.demo.Fragment.MessageFragment;
import com.rennenix.tt.demo.custom.PullToRefreshRecyclerView2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestBase {
    private static final String NET_FAIL = "网络请求失败！请检查您的网络设置";

    @Test
    public void tabsSwitchBetweenTheFourScreens() throws Exception {
        signIn("0");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        assertEquals(HomeFragment.class, shown(main));
        int[] tabs = {R.id.message, R.id.local, R.id.me, R.id.home};
        Class<?>[] screens = {MessageFragment.class, LocalFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(100);
            assertEquals(screens[i], shown(main));
        }
        // recreated, as on a rotation: one set of screens, on the tab that was chosen
        main.findViewById(R.id.me).performClick();
        c.recreate();
        idle(100);
        assertEquals(MeFragment.class, shown(c.get()));
    }

    @Test
    public void staleLoginClosesTheLoadingDialogs() throws Exception {
        signIn("1");
        signInElsewhere();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForLoadingDialogsClosed();
        for (Class<? extends Activity> screen : Arrays.asList(InformationActivity.class, UserPhotoActivity.class)) {
            ShadowDialog.reset();
            Robolectric.buildActivity(screen, new Intent(app(), screen)
                    .putExtra("user_id", "90001").putExtra("user_type", "0")).setup();
            waitForLoadingDialogsClosed();
        }
    }

    @Test
    public void homeLoadsPullsAndOpensPeople() throws Exception {
        JsonObject me = signIn("0");
        int others = call("/v1/index/index", fields("uid", me.get("uid").getAsString()), me.get("token").getAsString())
                .getAsJsonArray("data").size();
        int batch = Math.min(30, others);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshRecyclerView2 pull = main.findViewById(R.id.recyclerView_home);
        RecyclerView grid = pull.getRefreshableView();
        waitFor(() -> count(grid) == batch);

        grid.scrollToPosition(batch - 1);
        idle(100);
        drag(pull, -1);
        waitFor(() -> count(grid) == 2 * batch);
        idle(2000);
        grid.scrollToPosition(0);
        idle(100);
        drag(pull, 1);
        waitFor(() -> count(grid) == batch);
        idle(2000);

        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), open.getComponent().getClassName());
        JsonObject person = call("/v1/index/userinfo", fields("uid", me.get("uid").getAsString(),
                "user_id", open.getStringExtra("user_id"), "user_type", open.getStringExtra("user_type")),
                me.get("token").getAsString()).getAsJsonObject("data");
        assertEquals(person.get("nickname").getAsString(), ((TextView) row.findViewById(R.id.age)).getText().toString());

        main.findViewById(R.id.search_home).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tovip_home).performClick();
        assertEquals(KaiTongVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRequestsShowTheNetworkToast() throws Exception {
        signIn("0");
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("duidui.server", "http://127.0.0.1:" + port);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> NET_FAIL.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            Robolectric.buildActivity(InformationActivity.class, new Intent(app(), InformationActivity.class)
                    .putExtra("user_id", "90001").putExtra("user_type", "0")).setup();
            waitFor(() -> NET_FAIL.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("duidui.server", server.baseUrl());
        }
    }

    @Test
    public void searchOpensTheTypedIdAndNeedsOne() throws Exception {
        signIn("0");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View button = ((ViewGroup) search.findViewById(R.id.activity_search)).getChildAt(2);
        button.performClick();
        assertEquals("请输入ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.id_search)).setText("90002");
        button.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("90002", open.getStringExtra("user_id"));
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, open).setup().get();
        waitFor(() -> "晴天".equals(text(info, R.id.title_infotmation)));
    }

    @Test
    public void nearbyListsNearestFirstAndOpensGreetsAndReloads() throws Exception {
        signIn("0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.local).performClick();
        idle(100);
        PullToRefreshListView pull = main.findViewById(R.id.listview_local);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getCount() > 2 && list.getChildCount() > 2);

        double last = 0;
        for (int i = 1; i < list.getCount(); i++) {
            double d = Double.parseDouble(person(list, i).getDistance());
            assertTrue(d >= last);
            last = d;
        }
        LocalPressonModel.DataBean first = person(list, 1);
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals(first.getNickname(), ((TextView) row.findViewById(R.id.name_local)).getText().toString());
        assertEquals(first.getAge() + "岁", ((TextView) row.findViewById(R.id.age_local)).getText().toString());
        assertEquals(first.getHeight() + "cm", ((TextView) row.findViewById(R.id.height_local)).getText().toString());
        assertEquals(first.getDistance() + "km", ((TextView) row.findViewById(R.id.local_local)).getText().toString());

        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(person(list, 2).getUser_id(), open.getStringExtra("user_id"));

        main.findViewById(R.id.allcall_local).performClick();
        assertEquals("群打招呼成功", ShadowToast.getTextOfLatestToast());
        idle(100);
        for (int i = 1; i < list.getChildCount(); i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox_local)).isChecked());
        }

        main.findViewById(R.id.kaitong_local).performClick();
        assertEquals(KaiTongVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        int before = list.getCount();
        call("/v1/login/register", fields("nickname", uniqueName(), "pwd", "secret1", "sex", "2", "age", "30",
                "open_ver", "1.00"), null);
        drag(pull, 1);
        waitFor(() -> list.getCount() == before + 1);
    }

    private static LocalPressonModel.DataBean person(ListView list, int position) {
        return (LocalPressonModel.DataBean) list.getItemAtPosition(position);
    }

    private static Class<?> shown(MainActivity main) {
        List<Fragment> visible = main.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).collect(Collectors.toList());
        assertEquals(1, visible.size());
        return visible.get(0).getClass();
    }

    private static int count(RecyclerView grid) {
        return grid.getAdapter().getItemCount();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits, letting the app's delayed messages run, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        waitUntil(() -> {
            idle(300);
            return condition.getAsBoolean();
        });
    }

    /** A finger drag on the pull-to-refresh view: down (direction 1) or up (-1), far enough to refresh. */
    private static void drag(PullToRefreshBase<?> view, int direction) {
        float from = view.getHeight() / 2f;
        float[] ys = {from, from + direction * 20, from + direction * 150, from + direction * 300};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 16, action, view.getWidth() / 2f, ys[Math.min(i, ys.length - 1)], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
