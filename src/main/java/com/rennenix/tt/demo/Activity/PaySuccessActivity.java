/*
 * Shows a payment receipt built from four string extras: trade_no, timestamp, total_amount and
 * type. It marks the account as VIP by storing "1" under VIP in the MyLogin preferences. Both
 * buttons close this screen. When their static instance fields are non-null, they also close the
 * PlayActivity and KaiTongVipActivity instances those fields point to.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Utils.ScreenUtils;

public class PaySuccessActivity extends BaseActivity {

    private TextView type;
    private TextView time;
    private TextView amout;
    private TextView no;
    private SharedPreferences sharedPreferences;
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        view = (LinearLayout) findViewById(R.id.activity_pay_success);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        initView();

        Intent intent = getIntent();
        String trade_no = intent.getStringExtra("trade_no");
        String timestamp = intent.getStringExtra("timestamp");
        String total_amount = intent.getStringExtra("total_amount");
        // A missing extra yields null, which the string concatenation below displays as the text
        // null.
        String typeString = intent.getStringExtra("type");

        amout.setText("¥" + total_amount);
        no.setText("订单号码：" + trade_no);
        time.setText("订单时间：" + timestamp);
        type.setText("订单方式：" + typeString);
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written on every creation, before any button is pressed; commit stores it synchronously.
        editor.putString("VIP","1");
        editor.commit();
    }

    private void initView() {
        amout = (TextView) findViewById(R.id.dingdan_money);
        no = (TextView) findViewById(R.id.dingdan_hao);
        time = (TextView) findViewById(R.id.dingdan_time);
        type = (TextView) findViewById(R.id.dingdan_fang);
    }

    /**
     * The null checks let this run when either earlier screen has already closed or was never
     * opened.
     */
    public void BackClick_Paysuccess(View view) {
        finish();
        if (PlayActivity.instance != null) PlayActivity.instance.finish();
        if (KaiTongVipActivity.instance != null) KaiTongVipActivity.instance.finish();
    }

    /**
     * Same steps as the back button handler.
     */
    public void WanChengClick_PaySuccess(View view) {
        finish();
        if (PlayActivity.instance != null) PlayActivity.instance.finish();
        if (KaiTongVipActivity.instance != null) KaiTongVipActivity.instance.finish();
    }


}
