/*
 * Static text page: onCreate inflates the layout, pads the root at the bottom and blackens the
 * navigation bar, and the back handler finishes, returning to the screen that started it.
 */
package com.rennenix.tt.demo.Activity;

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
 * 用户协议, opened from the register screen.
 */
public class PrivacyActivity extends BaseActivity {
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        view = (LinearLayout) findViewById(R.id.activity_privacy);
        // setPadding replaces all four sides, so any padding the layout set on the root is reset
        // to zero except the bottom.
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    public void BackClick_Privacy(View view) {
        finish();
    }
}
