package com.rennenix.tt.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement before the app is created and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static AppServer server;
    private static final AtomicInteger names = new AtomicInteger();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = AppServer.start(0);
        }
        System.setProperty("duidui.server", server.baseUrl());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits, letting delayed messages run, until a loading dialog has been shown and none is showing any more. */
    protected static void waitForLoadingDialogsClosed() {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean shown = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof LoadingDialog) {
                    shown = true;
                    if (d.isShowing()) return false;
                }
            }
            return shown;
        });
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String uniqueName() {
        return "u" + (System.nanoTime() % 100000) + names.incrementAndGet();
    }

    /** Calls the server the way the app does: signed form fields, with the user's token when given. */
    protected static JsonObject call(String path, Map<String, String> fields, String token) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        List<String> values = new ArrayList<>();
        Collections.addAll(values, DuiDuiUrl.appkey, timestamp, DuiDuiUrl.secret);
        if (token != null) {
            values.add(token);
        }
        Collections.sort(values);
        Map<String, String> form = new LinkedHashMap<>(fields);
        form.put("appkey", DuiDuiUrl.appkey);
        form.put("timestamp", timestamp);
        form.put("sign", MD5Utils.encode(String.join("", values)));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    protected static Map<String, String> fields(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The saved user signs in on another phone: the token that the app holds no longer signs its calls. */
    protected static void signInElsewhere() throws Exception {
        String name = app().getSharedPreferences("MyLogin", Context.MODE_PRIVATE).getString("USER_NAME", "");
        assertEquals(10000, call("/v1/login/login", fields("username", name, "pwd", "secret1"), null).get("code").getAsInt());
    }

    /** Registers a new user on the server and saves its login as LoginActivity does; returns the login data. */
    protected static JsonObject signIn(String vip) throws Exception {
        String name = uniqueName();
        call("/v1/login/register", fields("nickname", name, "pwd", "secret1", "sex", "1", "age", "25", "open_ver", "1.00"), null);
        JsonObject data = call("/v1/login/login", fields("username", name, "pwd", "secret1"), null).getAsJsonObject("data");
        app().getSharedPreferences("MyLogin", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", name)
                .putString("USER_PWD", MD5Utils.encode("secret1"))
                .putString("Token", data.get("token").getAsString())
                .putString("Uid", data.get("uid").getAsString())
                .putString("VIP", vip)
                .putString("ID", data.get("id").getAsString())
                .putString("nickname", name)
                .commit();
        return data;
    }
}
