/*
 * Lets the user edit a signature text, save it to the server, and then return to
 * MyInformationActivity. onCreate reads Token and Uid from the "MyLogin" preferences and wires the
 * save button. A click checks the trimmed text and calls BaoCun, which signs the request through
 * getSign and posts it with BaseXutils. The callback parses a NullModel, and on code 10000 message
 * 1 in handler closes the dialog, opens MyInformationActivity and finishes.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.NullModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class SignActivity extends BaseActivity{
    private EditText et_sign;
    private TextView baocun;
    private LoadingDialog dialog;
    private String Token, Uid;
    private SharedPreferences sharedPreferences;
    /**
     * Reset to empty on each getSign call; it collects the joined values before they are hashed.
     */
    private String signStr;
    /**
     * Seconds since the epoch as text. getSign sets it and BaoCun reuses it, so the posted
     * timestamp equals the signed one.
     */
    private String systemtimes;
    private NullModel nullModel;
    private LinearLayout view;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initView();
        view = (LinearLayout) findViewById(R.id.activity_sign);
        // The bottom padding equals ScreenUtils.getBottomStatusHeight, which keeps content above
        // the navigation bar. setNavigationBarColor needs API 21, which is why the method carries
        // RequiresApi.
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        sharedPreferences = getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        dialog = new LoadingDialog(this, "签名保存中...");

        baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = et_sign.getText().toString().trim();
                // Blank or whitespace-only input is ignored: no request is sent and no toast
                // appears.
                if (!str.isEmpty()){
                    // Length is counted after trimming. 149 characters are saved; 150 or more show
                    // the sign_to_long toast.
                    if (str.length() < 150){
                        BaoCun(str);
                    }else {
                        ToastUtils.showShort(R.string.sign_to_long);
                    }
                }
            }
        });
    }

    private void initView() {
        baocun = (TextView) findViewById(R.id.baocun_sign);
        et_sign = (EditText) findViewById(R.id.edittext_sign);
    }



    private void BaoCun(String str) {
        // This must run before the timestamp entry is built, because getSign sets systemtimes and
        // parseInt fails on a null value. Example: with currentTimeMillis 12,345 and Myapp.chazhi
        // 3, both the signed and the sent timestamp are "15".
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("type", "signature");
        maps.put("param", str);
        BaseXutils xutils = new BaseXutils();
        xutils.post(DuiDuiUrl.Update_Personal_Data_Url, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                nullModel = gson.fromJson(result, NullModel.class);
                Log.e("验dgs ", nullModel.getMsg());
                Log.e("验sdfs哈哈", nullModel.getCode() + "");
                dialog.show();
                // On code 10000 the dialog stays visible for about 500 ms before message 1 closes
                // it and leaves the screen; any other code closes it at once and shows the reason.
                if (nullModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    dialog.close();
                    ToastUtils.showShort(nullModel.getMsg());
                }
            }
        });
    }


    /**
     * The handler is created while the activity is constructed, so message 1 is handled on that
     * thread's looper, where the UI calls below belong.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog.close();
                    Intent intent = new Intent(SignActivity.this, MyInformationActivity.class);
                    startActivity(intent);
                    finish();
                    break;

            }

            }
        };


    /**
     * Builds the request signature. The appkey, adjusted timestamp, DuiDuiUrl.secret and Token go
     * into a map, which is ordered by MapUtils.sortMapByValue. The values are then joined with no
     * separator and passed to MD5Utils.encode. The secret and the token feed the hash, but BaoCun
     * never sends them as fields.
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
     * Takes the same route as a successful save but sends nothing.
     */
    public void BackClick_Sign(View view){
        Intent intent = new Intent(this, MyInformationActivity.class);
        startActivity(intent);
        finish();
    }
}
