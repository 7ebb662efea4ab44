/*
 * First-launch intro: onCreate sets up the page and its navigation bar, and the start handler
 * moves on to the welcome screen.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.LinearLayout;

import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Utils.ScreenUtils;

/**
 * Intro shown on the first launch; 开始 goes on to FirstActivity.
 */
public class SplashActivity extends BaseActivity {
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        view = (LinearLayout) findViewById(R.id.activity_splash);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    public void StartClick_Splash(View view) {
        Intent intent = new Intent(this, FirstActivity.class);
        startActivity(intent);
        // Finishing after startActivity removes the intro from the back stack, so pressing back on
        // the next screen does not return here.
        finish();
    }
}
