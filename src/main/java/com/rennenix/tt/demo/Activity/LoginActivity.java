/*
 * Signs a user in against the app's server and then against the Hyphenate chat service, and saves
 * the session. LoginClick checks the typed name, password and network before ToYanzheng posts a
 * signed request through BaseXutils and parses the reply into checkLoginModel. Code 10000 leads to
 * LoginHuanxin, which logs into EMClient with the returned uid. Results reach the UI through the
 * handler: message 1 writes the session to the "MyLogin" preferences and opens MainActivity, while
 * messages 3 to 6 close the loading dialog with an error toast.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.CheckLoginModel;
import com.rennenix.tt.demo.MainActivity;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.HelperUtils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {


    private EditText mPwd;
    private EditText mName;
    /**
     * Reused by every ToYanzheng call; its three keys are overwritten each time, so it never
     * grows.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Reset to empty on each attempt before the signature values are appended.
     */
    private String string = "";
    private String systemtimes;
    private String name;
    private String pwd;
    private CheckLoginModel checkLoginModel;
    private LoadingDialog dialog;
    private Handler handler;
    private SharedPreferences sharedPreferences;
    private RelativeLayout view;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        view = findViewById(R.id.activity_login);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        initView();
        sharedPreferences = getSharedPreferences("MyLogin", MODE_APPEND);
        dialog=new LoadingDialog(this,"正在登录中...");
        // Built here on the main thread, so the network and chat callbacks can post to it and have
        // dialog and preference work run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        dialog.close();
                        // Saves the session: the name, an MD5 digest of the password, and the
                        // token, uid, VIP flag, id, avatar and nickname from the response;
                        // KaiTongVipActivity reads Token and Uid back from these preferences.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("USER_NAME", name);
                        editor.putString("USER_PWD", MD5Utils.encode(pwd));//只存摘要，不存明文密码
                        editor.putString("Token", checkLoginModel.getData().getToken());
                        editor.putString("Uid", checkLoginModel.getData().getUid());
                        editor.putString("VIP", checkLoginModel.getData().getVip () + "");
                        editor.putString("ID", checkLoginModel.getData().getId() + "");
                        editor.putString("head_thumb", checkLoginModel.getData().getHead_thumb());
                        editor.putString("nickname", checkLoginModel.getData().getNickname());
                        Log.e("VIP", checkLoginModel.getData().getVip() + "");
                        // commit writes synchronously, so the values are stored before
                        // MainActivity starts.
                        editor.commit();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Closes FirstActivity through its static instance as well as this screen,
                        // so back does not return to the login flow.
                        FirstActivity.instance.finish();
                        finish();
                        break;
                    // Cases 3 to 6 match server codes 10001, 20001, 20002 and 20003; each only
                    // closes the dialog and shows the same error toast.
                    case 3:
                        dialog.close();
                        ToastUtils.showShort("系统错误");
                        break;
                    case 4:
                        dialog.close();
                        ToastUtils.showShort("系统错误");
                        break;
                    case 5:
                        dialog.close();
                        ToastUtils.showShort("系统错误");
                        break;
                    case 6:
                        dialog.close();
                        ToastUtils.showShort("系统错误");
                        break;
                }
            }
        };


    }


    private void initView() {
        mName = findViewById(R.id.name_login);
        mPwd = findViewById(R.id.pwd_login);
    }

    public void LoginClick(View view) {
        name = mName.getText().toString().trim();
        pwd = mPwd.getText().toString().trim();
        // The four checks cover every empty and non-empty combination and exclude each other, so
        // exactly one branch runs.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("账号密码都不能为空");
        }
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("账号不能为空");
        }
        if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("密码不能为空");
        }
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            // Names longer than 10 characters are refused before any network use; an 11-character
            // name only gets a toast.
            if (name.length()>10){
                ToastUtils.showShort("昵称过长");
            }else {
                if (!HelperUtils.isNetworkAvailable(this)){
                    ToastUtils.showShort("网络连接不给力，请检查网络设置");
                }else {
                    ToYanzheng();
                }

            }
           

        }
    }

    public void Backclick_Login(View view) {
        finish();
    }

    public void RegisterClick_Login(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Signs the login request without a token: appkey, secret and timestamp are ordered by
     * MapUtils.sortMapByValue, their values joined and hashed with MD5Utils.encode. The request
     * carries appkey, the same timestamp, the sign, and the name and password as typed.
     */
    private void ToYanzheng() {
        {
            string = "";
            long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
            systemtimes = String.valueOf(time);
            map.put("appkey", DuiDuiUrl.appkey);
            map.put("secret", DuiDuiUrl.secret);
            map.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
            Map<String, String> resultMap = MapUtils.sortMapByValue(map);
            for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                string += entry.getValue();
            }
            Log.e("差值", MD5Utils.encode(string));
            Map<String, String> maps = new HashMap<>();
            maps.put("appkey", DuiDuiUrl.appkey);
            // Recomputed from the same systemtimes, so it equals the timestamp that went into the
            // sign.
            maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
            maps.put("sign", MD5Utils.encode(string));
            maps.put("username", name);
            maps.put("pwd", pwd);
            BaseXutils xutils = new BaseXutils();
            xutils.post(DuiDuiUrl.LoginUrl, maps, new BaseXutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    Gson gson = new Gson();
                    checkLoginModel = gson.fromJson(result, CheckLoginModel.class);
                    Log.e("哈哈哈", checkLoginModel.getMsg());
                    // The dialog is shown only once a response arrives; for code 10000 it stays up
                    // until the chat login ends, and for the error codes it shows for 500 ms
                    // before the handler closes it. Any other code leaves the screen unchanged.
                    if (checkLoginModel.getCode() == 10000) {
                        dialog.show();
                        LoginHuanxin();

                    }
                    if (checkLoginModel.getCode() == 10001) {
                        dialog.show();
                        handler.sendEmptyMessageDelayed(3, 500);

                    }
                    if (checkLoginModel.getCode() == 20001) {
                        dialog.show();
                        handler.sendEmptyMessageDelayed(4, 500);

                    }
                    if (checkLoginModel.getCode() == 20002) {
                        dialog.show();
                        handler.sendEmptyMessageDelayed(5, 500);

                    }
                    if (checkLoginModel.getCode() == 20003) {
                        dialog.show();
                        handler.sendEmptyMessageDelayed(6, 500);

                    }
                }
            });
        }
    }

    private void LoginHuanxin() {
        // Logs into EMClient with the server's uid and the MD5 digest of the password, the same
        // digest stored in preferences.
        EMClient.getInstance().login(checkLoginModel.getData().getUid(),MD5Utils.encode(pwd), new EMCallBack() {
            @Override
            public void onSuccess() {
                 // Sent through the handler, 500 ms later, so the session is saved and
                 // MainActivity started on the UI thread.
                 handler.sendEmptyMessageDelayed(1, 500);

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String error) {
                // Switched to the UI thread because the dialog and Toast must be touched there.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.close();
                        Toast.makeText(getApplicationContext(), "登录失败，请重试", Toast.LENGTH_SHORT).show();
                        Log.e("记得记得", "登录失败" + code + "'" + error);
                    }
                });

            }
        });
    }

}
