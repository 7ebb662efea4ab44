/*
 * Reads the stored login token and user id, and can post a signed request for the user's activity
 * data. getSign stamps the current time into systemtimes and returns an MD5 over the request
 * values. HuoDong must call getSign first, since it parses systemtimes for the timestamp it sends.
 * The response JSON is parsed with Gson into HuoDongModel, and its message and code are logged.
 */
package com.rennenix.tt.demo.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.HuoDongModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class HuoDongActivity extends BaseActivity {
    private LinearLayout view;
    private String uri;
    private WebView webView;
    private SharedPreferences sharedPreferences;
    private String Token;
    private String Uid;
    private HuoDongModel huoDongModel;
    private String string;
    private String systemtimes;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huo_dong);

        view = (LinearLayout) findViewById(R.id.activity_huo_dong);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);

          // Keys missing from the MyLogin preferences give empty strings, so Token and Uid are
          // never null here.
          sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
          Token = sharedPreferences.getString("Token", "");
          Uid = sharedPreferences.getString("Uid", "");

    }

    public void BackClick_HuoDong(View view) {
        finish();

    }

    /**
     * Adds Myapp.chazhi to the device's epoch seconds, e.g. 1500 s plus 3 gives "1503". It signs
     * the appkey, that timestamp, the secret and the token by joining their values in the order
     * MapUtils.sortMapByValue returns, then MD5-hashes the result. The secret goes into the hash
     * but is not put in the posted parameters.
     */
    public String getSign() {
        string = "";
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string = string + entry.getValue();
        }
        return MD5Utils.encode(string);
    }


    public void HuoDong() {

        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // Recomputes the timestamp from the same systemtimes, so it matches the value that went
        // into the signature.
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service-host.example/v1/me/activity", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                // Gson builds a new HuoDongModel from the raw JSON, replacing the field on each
                // response.
                huoDongModel = gson.fromJson(result, HuoDongModel.class);
                Log.e("验证哈哈", huoDongModel.getMsg());
                Log.e("验证哈哈", "" + huoDongModel.getCode());
                if (huoDongModel.getCode() == 10000) {


                }
            }
        });

    }
}
