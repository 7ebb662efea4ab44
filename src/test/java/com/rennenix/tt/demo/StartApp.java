/*
 * Starts the app from its launcher screen with storage, camera and audio permissions granted, then
 * builds whichever screen the launcher opens from the launcher's own intent. It draws that screen
 * with native graphics into a PNG under target/screens and prints the server address, the screen's
 * name and the file path.
 */
package com.rennenix.tt.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rennenix.tt.demo.Activity.PanduanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: Myapp, then the launcher PanduanActivity, against the server replacement.
 * Run by name (see README); the default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity launcher = Robolectric.buildActivity(PanduanActivity.class).setup().get();
        // The launcher's next screen is not launched by Robolectric, so its intent is taken here
        // and used to build that screen.
        Intent next = waitForStart(launcher);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        waitUntil(() -> true);
        View root = screen.getWindow().getDecorView();
        // The size comes from the layout under the configured qualifiers; a decor view with zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
        // The folder is created if it is missing, relative to the working directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Server: " + server.baseUrl());
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println("Picture of it: " + file);
    }
}
