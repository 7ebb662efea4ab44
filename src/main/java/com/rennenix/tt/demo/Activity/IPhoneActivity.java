/*
 * Phone verification screen: the user types a number, asks for a code, then submits the code to
 * bind the number to the stored account. Each request signs its parameters with getSign, which
 * also stores the timestamp the request then sends. Server result codes become Handler messages,
 * and the handler closes the loading dialog and shows a toast. On success it saves the number
 * under the iPhone key in the MyLogin preferences and closes the screen, and a saved number makes
 * onCreate show the verified state on later visits.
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
import com.rennenix.tt.demo.Utils.CountDownTimerUtils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPhoneActivity extends BaseActivity {
    private LoadingDialog dialog;
    private EditText mNumber;
    private EditText mYanzhengma;
    private String mNumString;
    private String mYanString;
    private SendTelModel sendTelModel;
    private TextView button;
    private SharedPreferences sharedPreferences;
    private String Uid;
    private String Token;
    private String string;
    private String systemtimes;
    private LinearLayout view;
    private TextView shouji;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iphone);
        view = (LinearLayout) findViewById(R.id.activity_iphone);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        initView();
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        String iphone = sharedPreferences.getString("iPhone", "");
        // A stored number means an earlier verification succeeded (handler case 2 writes it), so
        // the zhanghao and tishi views are hidden and shouji says the phone is verified.
        if (!iphone.equals("")) {
            findViewById(R.id.zhanghao).setVisibility(View.INVISIBLE);
            shouji = (TextView) findViewById(R.id.shouji);
            shouji.setText("您已经成功验证了手机");
            findViewById(R.id.tishi).setVisibility(View.INVISIBLE);
        }
        Uid = sharedPreferences.getString("Uid", "");
        // The dialog is created once here and is shown only after an auth_tel response arrives.
        dialog = new LoadingDialog(this, "手机认证中...");
    }

    private void initView() {
        mNumber = (EditText) findViewById(R.id.number_iphone);
        mYanzhengma = (EditText) findViewById(R.id.yanzhengma_iphone);
        button = (TextView) findViewById(R.id.button);

    }

    public void BackClick_Iphoto(View view) {
        finish();
    }

    //验证码
    public void YanZhengMa_Iphone(View view) {
        // Trimmed so leading or trailing spaces don't fail the 11-digit pattern.
        mNumString = mNumber.getText().toString().trim();
        boolean result = isPhone(mNumString);
        if (TextUtils.isEmpty(mNumString)) {
            ToastUtils.showShort(R.string.intput_number);
        } else if (!TextUtils.isEmpty(mNumString) && !result) {
            ToastUtils.showShort(R.string.intput_true_number);
        } else {
            // Builds a CountDownTimerUtils for the button with 100,000 ms total and 1,000 ms steps
            // and starts it before the request is sent, so it runs whatever the server answers.
            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(button, 100000, 1000);
            mCountDownTimerUtils.start();

            getYanZheng();
        }
    }

    public void YanZheng_Iphone(View view) {

        mYanString = mYanzhengma.getText().toString().trim();
        // The number is read again, so the tel sent with the code is whatever the field holds now,
        // not necessarily the value used to request the code.
        mNumString = mNumber.getText().toString().trim();
        boolean result = isNumeric(mYanString);
        // Emptiness is tested first because isNumeric's [0-9]* also matches an empty string.
        if (TextUtils.isEmpty(mYanString)) {
            ToastUtils.showShort("请输入验证码");
        } else if (!TextUtils.isEmpty(mYanString) && !result) {
            ToastUtils.showShort("验证码格式不对");
        } else {
            ToYanZheng();
        }
    }


    /**
     * 方法功能:正则手机是否正确
     *
     * @param inputText 手机号码
     * @return boolean true 为手机号码有效 ，false 表示手机号码不正确
     */
    public static boolean isPhone(String inputText) {
        // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18: "13812345678" matches,
        // while a 10-digit number or one starting with 16 does not.
        Pattern p = Pattern
                .compile("^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    /**
     * 方法功能:正则验证码是数字
     *
     * @param str 验证码
     * @return boolean true 为纯数字 ，false 表示有非法字符
     */
    public static boolean isNumeric(String str) {
        // matches() requires the whole string to be digits, so "123a" fails and "" passes.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    //获取验证码
    public void getYanZheng() {

        // getSign runs first because it sets systemtimes, which the timestamp below parses.
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", "" + Uid);
        maps.put("tel", mNumString);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service-host.example/v1/me/send_tel_code", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                sendTelModel = gson.fromJson(result, SendTelModel.class);
                Log.e("哈哈哈", sendTelModel.getMsg());
                Log.e("哈哈哈", "" + sendTelModel.getCode());
                // Success only queues message 1, which shows the code-sent toast one second later.
                // Codes 20007, 20008 and 20009 toast at once, and any other code does nothing.
                if (sendTelModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
                if (sendTelModel.getCode() == 20008) {
                    ToastUtils.showShort("您已经绑定过此账户");
                }
                if (sendTelModel.getCode() == 20009) {
                    ToastUtils.showShort("该手机号已与其他用户绑定");
                }
                if (sendTelModel.getCode()==20007){
                    ToastUtils.showShort("您的请求过于频繁");
                }
            }
        });
    }

    //验证验证码
    public void ToYanZheng() {

        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("tel", mNumString);
        maps.put("code", mYanString);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service-host.example/v1/me/auth_tel", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                sendTelModel = gson.fromJson(result, SendTelModel.class);
                Log.e("验证哈哈", sendTelModel.getMsg());
                Log.e("验证哈哈", "" + sendTelModel.getCode());
                // The dialog opens only once the reply is in, and every branch below closes it,
                // either directly or through the handler message it schedules.
                dialog.show();
                // Codes map to handler messages: 10000 to 2 after 100 ms; 10003 to 3, 20002 to 5,
                // 20003 to 6, 20001 to 7 and 20004 to 8, each after 1000 ms.
                if (sendTelModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(2, 100);

                } else if (sendTelModel.getCode() == 10003) {
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else if (sendTelModel.getCode() == 20002) {
                    handler.sendEmptyMessageDelayed(5, 1000);
                } else if (sendTelModel.getCode()==20003){
                    handler.sendEmptyMessageDelayed(6,1000);
                } else if (sendTelModel.getCode()==20001){
                    handler.sendEmptyMessageDelayed(7,1000);
                } else if (sendTelModel.getCode()==20004){
                    handler.sendEmptyMessageDelayed(8,1000);
                } else {
                    dialog.close();
                }


            }
        });
    }

    /**
     * A Handler built without a Looper argument binds to the thread creating it, here the main
     * thread constructing the activity, so the toasts and dialog calls run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showShort(R.string.yanzheng_send);
                    break;
                // Success path: saves the verified number so onCreate can show the verified state
                // next time, then closes the screen.
                case 2:
                    dialog.close();
                    ToastUtils.showShort(R.string.yanzheng_success);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("iPhone", mNumString);
                    // commit writes synchronously, so the number is stored before finish runs.
                    editor.commit();
                    finish();
                    break;
                case 3:
                    dialog.close();
                    ToastUtils.showShort(R.string.intent_wrong);
                    break;
                case 4:
                    dialog.close();
                    ToastUtils.showShort(R.string.yanzheng_guoqi);
                    break;
                case 5:
                    dialog.close();
                    ToastUtils.showShort(R.string.yanzheng_wrong);
                    break;
                case 6:
                    dialog.close();
                    ToastUtils.showShort(R.string.data_wrong);
                    break;
                case 7:
                    dialog.close();
                    ToastUtils.showShort(R.string.canshu_not_null);
                    break;
                case 8:
                    dialog.close();
                    ToastUtils.showShort(R.string.number_wrong);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Device epoch seconds plus Myapp.chazhi form the timestamp, e.g. 1500 s and an offset of 3
     * give "1503". The appkey, timestamp, secret and token values are joined in the order
     * MapUtils.sortMapByValue returns, then MD5-hashed. Storing systemtimes here lets getYanZheng
     * and ToYanZheng send the same timestamp they signed.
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
}
