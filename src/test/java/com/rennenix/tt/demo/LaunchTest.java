/*
 * Robolectric tests for PanduanActivity, which picks the first screen after a short timer. launch
 * grants the permissions it asks for, builds it, and returns the class it starts once it has
 * finished itself. The first test launches several times in a row, so what earlier launches and
 * sign-ins leave behind decides each following result. The other tests cover denied permissions
 * and a network whose server answers only with an HTML login page.
 */
package com.rennenix.tt.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.rennenix.tt.demo.Activity.FirstActivity;
import com.rennenix.tt.demo.Activity.PanduanActivity;
import com.rennenix.tt.demo.Activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {
    /**
     * The four permissions the launcher checks before starting its timer.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** Starts the launcher as Android does and returns the screen its timer opens. */
    private static String launch() {
        // With all four granted, the launcher starts its timer instead of the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity launcher = Robolectric.buildActivity(PanduanActivity.class).setup().get();
        Intent next = waitForStart(launcher);
        // The launcher must finish itself, so back does not return to it.
        waitUntil(launcher::isFinishing);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsIntroThenWelcomeThenMainWhenSignedIn() throws Exception {
        assertEquals(SplashActivity.class.getName(), launch());
        // A second launch in the same test leads to the welcome screen instead of the intro.
        assertEquals(FirstActivity.class.getName(), launch());
        // read back from the preferences file, empty values are not the "" literal
        app().getSharedPreferences("MyLogin", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", new String("")).putString("USER_PWD", new String("")).commit();
        // Empty stored credentials still count as signed out.
        assertEquals(FirstActivity.class.getName(), launch());
        signIn("0");
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void deniedPermissionsStillLeadIntoTheApp() {
        // Denying all four makes the launcher start the permission library's request screen first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        Activity launcher = Robolectric.buildActivity(PanduanActivity.class).setup().get();
        Intent ask = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // One denial result for each requested permission.
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        PermissionActivity dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The request screen hands the question to the system with the standard permission request
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dialog).getNextStartedActivity().getAction());
        dialog.onRequestPermissionsResult(1, PERMISSIONS, denied);
        // Even with every permission denied, the launcher goes on to the intro screen.
        assertEquals(SplashActivity.class.getName(), waitForStart(launcher).getComponent().getClassName());
    }

    @Test
    public void startBehindALoginPageKeepsRunning() throws Exception {
        // a network that answers every address with its own login page instead of the server
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicBoolean answered = new AtomicBoolean();
        // Every path gets status 200 with the same HTML page. answered is set only after the
        // exchange is closed, so the wait sees a complete reply.
        portal.createContext("/", exchange -> {
            byte[] page = "<html>请先登录</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            answered.set(true);
        });
        portal.start();
        // The app reads its server address from this property. The finally block points it back at
        // the test server so later tests are unaffected.
        System.setProperty("duidui.server", "http://127.0.0.1:" + portal.getAddress().getPort());
        try {
            ((Myapp) app()).onCreate();
            waitUntil(answered::get);
            // Any exception thrown while the app handles the page within these 500 ms fails the
            // test.
            long end = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > end);   // the page reaches the app, which goes on
        } finally {
            System.setProperty("duidui.server", server.baseUrl());
            portal.stop(0);
        }
    }
}
