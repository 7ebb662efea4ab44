/*
 * Loads the VIP list for the signed-in user and shows it in a ListView. onCreate reads Token and
 * Uid from the "MyLogin" preferences and calls getVipList. getVipList signs a POST through getSign
 * and sends it with BaseXutils, and Gson parses the reply into vipListModel. On code 10000,
 * message 1 on the handler builds a VipListAdapter from that data, and a static instance field
 * exposes the live screen to other code.
 */
package com.rennenix.tt.demo.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rennenix.tt.demo.Adapter.VipListAdapter;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.VipListModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class KaiTongVipActivity extends BaseActivity {
    private LoadingDialog dialog;
    private LinearLayout view;
    private ListView lv_list;
    private String string;
    private VipListModel vipListModel;
    private String systemtimes;
    private SharedPreferences sharedPreferences;
    private String Token, Uid;
    private VipListAdapter adapter;
    /**
     * Created on the main thread without a looper argument, so it binds to the main looper; the
     * network callback posts message 1 here so the adapter is set on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // When the response carries no data the adapter is never set and the list
                    // stays empty.
                    if (vipListModel.getData() != null) {
                        adapter = new VipListAdapter(KaiTongVipActivity.this, vipListModel.getData());
                        lv_list.setAdapter(adapter);
                    }
                    break;

            }
        }
    };
    /**
     * Points at the running screen so other code can reach it; onDestroy clears it.
     */
    public static KaiTongVipActivity instance=null;
    /**
     * setNavigationBarColor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kai_tong_vip);
        view = findViewById(R.id.activity_kai_tong_vip);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        lv_list = findViewById(R.id.listview_vip_list);
        instance=this;
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        // Runs after Token and Uid are read, since getSign uses Token and the request sends Uid.
        getVipList();
    }

    public void BackClick_Vip(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this screen, so destroying an older copy does not
        // wipe a newer one's reference.
        if (instance == this) instance = null;
    }

    private void getVipList() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // systemtimes is set by the getSign call above, so the signed timestamp and this field
        // come from the same second; without that call parseInt would get null and throw.
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        BaseXutils xutils = new BaseXutils();
        xutils.post(DuiDuiUrl.VipListUrl, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                vipListModel = gson.fromJson(result, VipListModel.class);
                Log.e("验dgs ", vipListModel.getMsg());
                Log.e("验sdfs哈哈", vipListModel.getCode() + "");
                // Only code 10000 fills the list; any other code is logged and otherwise ignored.
                if (vipListModel.getCode() == 10000) {
                    handler.sendEmptyMessageAtTime(1, 500);
                }

            }
        });
    }


    /**
     * Builds the request signature: appkey, timestamp, secret and token go into a map,
     * MapUtils.sortMapByValue orders it, the values are joined in that order and MD5Utils.encode
     * hashes the result. It also sets systemtimes, which getVipList reads afterwards.
     */
    public String getSign() {
        string = "";
        // For example 1234567890123 ms becomes 1234567890 seconds, and Myapp.chazhi is added once
        // it is parsed back to an int.
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        systemtimes=String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string += entry.getValue();
        }
        return MD5Utils.encode(string);
    }

}
