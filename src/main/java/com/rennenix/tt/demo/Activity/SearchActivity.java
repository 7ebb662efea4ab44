/*
 * Reads an ID typed by the user and, if it is not blank, opens InformationActivity for it;
 * otherwise a short toast asks for one and nothing is started.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;

/**
 * 按ID搜索用户，打开该用户的资料页
 */
public class SearchActivity extends BaseActivity {
    private LinearLayout view;
    private EditText mId;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        view = (LinearLayout) findViewById(R.id.activity_search);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        // Looked up after setContentView, because before it findViewById finds nothing and returns
        // null.
        mId = (EditText) findViewById(R.id.id_search);
    }

    public void BackClick_Search(View view) {
        finish();
    }

    public void SearchClick_Search(View view) {
        // Trimming first means input of only spaces counts as empty, and an ID typed as " 42 " is
        // sent as "42".
        String id = mId.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort("请输入ID");
        } else {
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("user_id", id);
            // Both extras are Strings, including the fixed type "0", so the receiver has to read
            // them with getStringExtra.
            intent.putExtra("user_type", "0");
            startActivity(intent);
        }
    }
}
