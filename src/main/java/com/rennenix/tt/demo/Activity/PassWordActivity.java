/*
 * Lets the user change the account password. The finish button checks three fields and posts a
 * signed update request only when all are filled and the two new entries match. Token, uid and the
 * displayed ID come from the MyLogin preferences in onCreate. The server's reply code becomes a
 * delayed handler message, which closes the loading dialog and shows a result message. The screen
 * finishes only in the success case.
 */
package com.rennenix.tt.demo.Activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.SendTelModel;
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

public class PassWordActivity extends BaseActivity {

    private EditText mYuanPwd;
    private EditText mXinPwd;
    private EditText mXinPwd2;
    private LoadingDialog dialog;


    /**
     * Trimmed field values captured by WanChengClick_PassWord and read later by Update_Pwd for the
     * pwd and newpwd parameters.
     */
    private String mYuanString;
    private String mXinString;
    private String mXinString2;
    private TextView textView;
    private SendTelModel sendTelModel;
    /**
     * Set by getSign and parsed again in Update_Pwd, so the signed timestamp and the sent
     * timestamp agree.
     */
    private String systemtimes;
    private String string;
    private String Token;
    private String Uid;
    private SharedPreferences sharedPreferences;
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word);
        view = (LinearLayout) findViewById(R.id.activity_pass_word);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        initView();
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        String idString = sharedPreferences.getString("ID", "");
        textView.setText(idString);
        // The dialog is created here but only shown once a server reply has arrived.
        dialog = new LoadingDialog(this, "密码修改中...");
    }

    private void initView() {
        mYuanPwd = (EditText) findViewById(R.id.yuanpwd_password);
        mXinPwd = (EditText) findViewById(R.id.xinpwd_password);
        mXinPwd2 = (EditText) findViewById(R.id.xinpwd2_password);
        textView = (TextView) findViewById(R.id.id_pass_word);
    }

    public void BackClick_PassWord(View view) {
        finish();
    }

    /**
     * Validates the trimmed inputs; the conditions are disjoint, so exactly one message or action
     * results. An empty old password gives old_pwd_null whatever the rest holds. With it filled:
     * both new fields empty gives new_pwd_null, only the first new field gives new_pwd_again, only
     * the repeat gives new_pwd, and two different values give new_pwd_tong. Two equal values call
     * Update_Pwd.
     */
    public void WanChengClick_PassWord(View view) {
        mYuanString = mYuanPwd.getText().toString().trim();
        mXinString = mXinPwd.getText().toString().trim();
        mXinString2 = mXinPwd2.getText().toString().trim();
        if (TextUtils.isEmpty(mYuanString)) {
            ToastUtils.showShort(R.string.old_pwd_null);
        }
        if (!TextUtils.isEmpty(mYuanString) && TextUtils.isEmpty(mXinString) && TextUtils.isEmpty(mXinString2)) {
            ToastUtils.showShort(R.string.new_pwd_null);
        }
        if (!TextUtils.isEmpty(mYuanString) && !TextUtils.isEmpty(mXinString) && TextUtils.isEmpty(mXinString2)) {
            ToastUtils.showShort(R.string.new_pwd_again);
        }
        if (!TextUtils.isEmpty(mYuanString) && TextUtils.isEmpty(mXinString) && !TextUtils.isEmpty(mXinString2)) {
            ToastUtils.showShort(R.string.new_pwd);
        }
        if (!TextUtils.isEmpty(mYuanString) && !TextUtils.isEmpty(mXinString) && !TextUtils.isEmpty(mXinString2)) {
            // Compares the trimmed strings, so "abc " and "abc" count as equal.
            if (!mXinString.equals(mXinString2)){
                ToastUtils.showShort(R.string.new_pwd_tong);
            }else {
                Update_Pwd();
            }
        }
    }

    /**
     * Puts appkey, the offset timestamp, secret and token in a map and orders them with
     * MapUtils.sortMapByValue. It joins their values in that order and hashes the result with
     * MD5Utils.encode. It also stores the base seconds in systemtimes for Update_Pwd.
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

        Map<String, String> resultMap = MapUtils.sortMapByValue(map);    //按Value进行排序
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string = string + entry.getValue();
        }
        return MD5Utils.encode(string);
    }

    /**
     * getSign must run before the timestamp line because it sets systemtimes. The sent timestamp
     * is that value plus Myapp.chazhi, for example 1700000000 with chazhi -2 sends "1699999998".
     * The old and new passwords go as pwd and newpwd, together with uid.
     */
    public void Update_Pwd() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("pwd", mYuanString);
        maps.put("newpwd", mXinString);
        BaseXutils xutils = new BaseXutils();
        xutils.post(DuiDuiUrl.UpdatepwdUrl, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                sendTelModel = gson.fromJson(result, SendTelModel.class);
                // The loading dialog appears only now, after the reply, and stays up for the 500
                // ms delay until the handler closes it.
                dialog.show();
                Log.e("验证哈哈", sendTelModel.getMsg());
                Log.e("验证哈哈", sendTelModel.getCode() + "");
                // Codes 10000, 20002, 20011 and 10003 map to handler messages 1 to 4; any other
                // code just closes the dialog and shows no message.
                if (sendTelModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else if (sendTelModel.getCode() == 20002) {
                    handler.sendEmptyMessageDelayed(2, 500);
                } else if (sendTelModel.getCode() == 20011) {
                    handler.sendEmptyMessageDelayed(3,500);
                } else if (sendTelModel.getCode() == 10003) {
                    handler.sendEmptyMessageDelayed(4,500);
                } else {
                    dialog.close();
                }

            }
        });
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages are
     * handled there. Each case closes the dialog and shows its string; case 1 also finishes the
     * screen. Other what values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog.close();
                    ToastUtils.showShort(R.string.update_pwd_success);
                    finish();
                    break;
                case 2:
                    dialog.close();
                    ToastUtils.showShort(R.string.old_pwd_wrong);
                    break;
                case 3:
                    dialog.close();
                    ToastUtils.showShort(R.string.pwd_wrong);
                    break;
                case 4:
                    dialog.close();
                    ToastUtils.showShort(R.string.intent_wrong);
                    break;
            }
        }
    };

}
