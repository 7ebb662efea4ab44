package com.rennenix.tt.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.rennenix.tt.demo.Activity.FirstActivity;
import com.rennenix.tt.demo.Activity.PanduanActivity;
import com.rennenix.tt.demo.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    /** Starts the launcher as Android does and returns the screen its timer opens. */
    private static String launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity launcher = Robolectric.buildActivity(PanduanActivity.class).setup().get();
        Intent next = waitForStart(launcher);
        waitUntil(launcher::isFinishing);
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsIntroThenWelcomeThenMainWhenSignedIn() throws Exception {
        assertEquals(SplashActivity.class.getName(), launch());
        assertEquals(FirstActivity.class.getName(), launch());
        signIn("0");
        assertEquals(MainActivity.class.getName(), launch());
    }
}
