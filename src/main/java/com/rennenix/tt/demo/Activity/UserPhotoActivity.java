/*
 * Shows another user's photos in a grid and opens a paged detail view when one is tapped. onCreate
 * reads Token and Uid from preferences and user_id and user_type from the starting intent, then
 * calls getUserPhoto and attaches GridViewAdapter2 to list. The response is parsed into an
 * UploadPhotoModel. On code 10000, message 1 arrives about a second later: it copies each photo
 * value into list, refreshes the adapter and installs the tap listener. The detail screen gets the
 * tapped position with the same endpoint and user fields, so it fetches the same set again.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.rennenix.tt.demo.Adapter.GridViewAdapter2;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.UploadPhotoModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPhotoActivity extends BaseActivity {
    private GridView gridView;
    /**
     * The adapter holds this same list, so filling it in the handler and calling
     * notifyDataSetChanged is what makes photos appear.
     */
    private List<Object> list = new ArrayList<>();
    private String Token, Uid, user_idString, user_typeString;
    private SharedPreferences sharedPreferences;
    private String signStr;
    private String systemtimes;
    private LoadingDialog dialog;
    private UploadPhotoModel uploadPhotoModel;
    private GridViewAdapter2 adapter;
    private LinearLayout view;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo);
        view = (LinearLayout) findViewById(R.id.activity_user_photo);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        gridView = (GridView) findViewById(R.id.gridview_user_photo);
        sharedPreferences = getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        Intent intent = getIntent();
        // getStringExtra returns null when an extra is absent. Either value goes into the request
        // map as it is.
        user_idString = intent.getStringExtra("user_id");
        user_typeString = intent.getStringExtra("user_type");
        dialog = new LoadingDialog(this, "拼命加载中...");
        // list is filled only by message 1, which is posted with a delay, so the adapter created
        // next starts with an empty list.
        getUserPhoto();

        adapter = new GridViewAdapter2(this, list);
        gridView.setAdapter(adapter);

    }

    /**
     * getSign runs first so that systemtimes is set for the timestamp entry. Besides the signing
     * fields, the post carries uid and the viewed user's id and type.
     */
    private void getUserPhoto() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("user_id", user_idString);
        maps.put("user_type", user_typeString);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.photoservice.example/v1/index/user_photo", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                uploadPhotoModel = gson.fromJson(result, UploadPhotoModel.class);
                Log.e("相册 ", uploadPhotoModel.getMsg());
                Log.e("相册", uploadPhotoModel.getCode() + "");
                // The dialog is shown for both outcomes. On success it stays up until message 1
                // arrives 1000 ms later; otherwise it closes at once and the user gets no message.
                dialog.show();
                if (uploadPhotoModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    dialog.close();
                }
            }
        });
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog.close();
                    // When data is null the grid stays empty, but the adapter is still refreshed
                    // and the listener still installed.
                    if (uploadPhotoModel.getData() != null){
                        for (int i =0 ; i < uploadPhotoModel.getData().size(); i++){
                            // Only each item's getPhoto() value is stored. The items are added in
                            // response order, so grid position i matches data index i.
                            list.add(uploadPhotoModel.getData().get(i).getPhoto());
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // The listener is installed only once data has arrived. The position it passes
                    // is the grid index, which the detail screen uses as its starting page.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent2 = new Intent(UserPhotoActivity.this, UserPhotoDetalActivity.class);
                            intent2.putExtra("page", position);
                            // The detail screen posts to this value, so it must match the endpoint
                            // used above for the positions to line up.
                            intent2.putExtra("url", "http://api.photoservice.example/v1/index/user_photo");
                            intent2.putExtra("user_id", user_idString);
                            intent2.putExtra("user_type", user_typeString);
                            startActivity(intent2);
                        }
                    });

                    break;

            }

        }
    };


    /**
     * Uses the same signature scheme as the other screens: the values of appkey, adjusted
     * timestamp, secret and token, ordered by MapUtils.sortMapByValue, joined and hashed by
     * MD5Utils.encode. As a side effect it sets systemtimes. For example, currentTimeMillis 9,999
     * gives time 9, so systemtimes becomes "9".
     */
    public String getSign() {
        Map<String, String> resultMap;
        signStr = "";
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", (Integer.parseInt(systemtimes)+ Myapp.chazhi)+"");
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            signStr += entry.getValue();
        }
        return MD5Utils.encode(signStr);
    }

    /**
     * Only finishes, returning to the screen that started this one.
     */
    public void BackClick_UserPhoto(View view){
        finish();
    }
}
