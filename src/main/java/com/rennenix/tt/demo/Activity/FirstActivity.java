/*
 * Signed-out entry screen: onCreate lays out the page, publishes itself through the static
 * instance field, pads its root and blackens the navigation bar. Its two click handlers each start
 * one other screen on top of it without finishing it.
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
 * Welcome screen of a signed-out user. LoginActivity and RegisterActivity finish it through
 * instance once the user is in.
 */
public class FirstActivity extends BaseActivity {
    /**
     * Set in onCreate to the screen being created, so it refers to the latest one; it stays null
     * until the first onCreate runs.
     */
    public static FirstActivity instance = null;
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        instance = this;
        view = (LinearLayout) findViewById(R.id.activity_first);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    public void LoginClick_First(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void RegisterClick_First(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }
}
