/*
 * Acts as a launch-time router. It records in the MyLogin preferences that the app has been
 * opened, then requests storage, camera and microphone permissions. One second after the
 * permission result it opens MainActivity, FirstActivity or SplashActivity, depending on the saved
 * login data. Name, password, token and uid are all read from preferences in onCreate, before the
 * permission callback runs. When a saved login exists it also posts a signed request through
 * BaoCun, whose timestamp depends on getSign having run first and stored the base time in
 * systemtimes.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.NullModel;
import com.rennenix.tt.demo.MainActivity;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PanduanActivity extends BaseActivity {

    /**
     * Value of the Frist preference before onCreate overwrites it, so it is empty only when the
     * key had never been written in these preferences.
     */
    private String frist;
    private NullModel nullModel;
    private String Token;
    /**
     * Second-resolution system time as text; getSign writes it and BaoCun reuses it, so the
     * request and the signature carry the same timestamp.
     */
    private String systemtimes;
    /**
     * Concatenation buffer for getSign, reset to empty at the start of each call.
     */
    private String string;
    private String name;
    private String pwd;
    private String Uid;
    private SharedPreferences sharedPreferences;
    private RelativeLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panduan);
        view = (RelativeLayout) findViewById(R.id.activity_panduan);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        // Read before the write below so that frist still reflects earlier launches; swapping
        // these steps would make every launch look like a repeat one.
        frist = sharedPreferences.getString("Frist", "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Frist","第一次");
        // commit writes synchronously, so the flag is stored before the routing timer can finish
        // this activity.
        editor.commit();
        name = sharedPreferences.getString("USER_NAME", "");
        pwd = sharedPreferences.getString("USER_PWD", "");
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        // Request code 100 tags this request; both the grant path and the denial path end in the
        // listener's onSucceed, so navigation happens whatever the user decides.
        AndPermission.with(this)
                .requestCode(100)
                .permission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA",
                        "android.permission.RECORD_AUDIO")
                .callback(listener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Called by the permission library when the user should be told why the
                        // permissions are wanted; shows the library's own rationale dialog.
                        AndPermission.rationaleDialog(PanduanActivity.this, rationale).show();
                    }
                })
                .start();
        // Debug logging of the stored user name only; nothing below reads b.
        Boolean b=name!="";
        Log.e("AAA",b+"");
        Log.e("AAA",name);

    }

    /**
     * Permission result handler; onFailed forwards to onSucceed, so the routing below runs after a
     * grant and after a denial alike.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。
            Timer timer = new Timer();
            // After a 1000 ms delay the task runs on the Timer's own thread, not the main thread.
            // It starts one target screen, finishes this activity and cancels the timer so its
            // thread ends.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If both the saved name and password are non-empty, it goes to MainActivity.
                    // Otherwise a non-empty frist goes to FirstActivity, and an empty one (first
                    // launch) goes to SplashActivity. Example: no saved login and Frist already
                    // stored leads to FirstActivity.
                    if (!name.equals("") && !pwd.equals("")) {
                        Intent intentlm = new Intent(PanduanActivity.this, MainActivity.class);
                        startActivity(intentlm);
                        // Only launches with a saved login send the BaoCun request.
                        BaoCun();
                    } else {
                        if (!frist.equals("")){
                            Intent intentlm = new Intent(PanduanActivity.this, FirstActivity.class);
                            startActivity(intentlm);
                        }else {
                            Intent intentlm = new Intent(PanduanActivity.this, SplashActivity.class);
                            startActivity(intentlm);
                        }
                    }
                    finish();
                    timer.cancel();
                }
            }, 1000);
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调：照常进入，用到相机和存储时再由系统拒绝。
            onSucceed(requestCode, deniedPermissions);
        }
    };

    /**
     * Posts appkey, offset timestamp, signature, uid and open_ver. getSign must run first because
     * it fills systemtimes, which the timestamp line parses. The reply is parsed into nullModel
     * and only logged; code 10000 adds one more log line and changes no state.
     */
    private void BaoCun() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("open_ver", "1.00");
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.example/v1/me/user_open", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                nullModel = gson.fromJson(result, NullModel.class);
                Log.e("验dgs ", nullModel.getMsg());
                Log.e("验sdfs哈哈", nullModel.getCode() + "");
                if (nullModel.getCode() == 10000) {
                    Log.e("验dgs ", "请求成功");
                }
            }
        });
    }

    /**
     * Builds the request signature. Appkey, the offset timestamp, secret and token are put in a
     * map and reordered by MapUtils.sortMapByValue. Their values are concatenated in that order
     * and passed to MD5Utils.encode. Example: a clock of 1700000000 s with Myapp.chazhi 3 gives a
     * timestamp value of "1700000003".
     */
    public String getSign() {
        string = "";
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        Log.e("差值",DuiDuiUrl.appkey);
        Log.e("差值",(Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);    //按Value进行排序
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string = string + entry.getValue();
        }
        return MD5Utils.encode(string);
    }
}
