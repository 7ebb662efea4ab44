/*
 * Settings menu: each click handler starts one sub-screen with no extras and leaves this screen on
 * the back stack, while the back handler finishes it.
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

public class SettingActivity extends BaseActivity {
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        view = (LinearLayout) findViewById(R.id.activity_setting);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        // setNavigationBarColor exists only from API 21, hence the Lollipop requirement on
        // onCreate.
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    /**
     * Has the public void method taking a View that an android:onClick layout attribute needs; the
     * handlers below share that form.
     */
    public void BackClick_Setting(View view) {
        finish();
    }

    public void PassWordClick_Setting(View view) {
        Intent intent = new Intent(this, PassWordActivity.class);
        startActivity(intent);
    }

    public void OpinionClick_Setting(View view) {
        Intent intent = new Intent(this, OpinionActivity.class);
        startActivity(intent);
    }

    public void HuoDongClick_Setting(View view) {
        Intent intent = new Intent(this, HuoDongActivity.class);
        startActivity(intent);
    }
}
