/*
 * Collects feedback text and a mobile number, validates them on the send button and posts them
 * with a signed request. SendClick_Opinion stores the trimmed inputs in the opinion and number
 * fields, which Feedback then sends as opinion and contact. The reply is parsed into sendTelModel
 * and handled through the handler after 500 ms. Message 1 reports success, clears both fields and
 * closes the screen; message 2 shows the network error toast.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpinionActivity extends BaseActivity {

    private EditText mOpinion_Et;  //意见
    private EditText mNumber_Et; //手机号
    private SendTelModel sendTelModel;
    private String Token;
    private String Uid;
    private SharedPreferences sharedPreferences;
    private String string;
    private String systemtimes;
    private LoadingDialog dialog;
    private String opinion, number;
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        view= (LinearLayout) findViewById(R.id.activity_opinion);
        view.setPadding(0,0,0,ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        initView();
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        dialog=new LoadingDialog(this,"意见提交中...");
    }

    private void initView() {
        mOpinion_Et = (EditText) findViewById(R.id.question_opinion);
        mNumber_Et = (EditText) findViewById(R.id.number_opinion);
    }

    public void BackClick_Opinoin(View view) {
        finish();
    }

    /**
     * The four emptiness checks are mutually exclusive, so exactly one branch runs. Only when both
     * fields are filled does it go on to the number check and then the length limit, and only then
     * is Feedback called.
     */
    public void SendClick_Opinion(View view) {
        opinion = mOpinion_Et.getText().toString().trim();
        number = mNumber_Et.getText().toString().trim();
        // Computed before the emptiness checks but used only when both fields are filled.
        boolean result = isPhone(number);
        if (TextUtils.isEmpty(opinion) && TextUtils.isEmpty(number)) {
            ToastUtils.showShort(R.string.opinion_and_iphone_null);
        }
        if (!TextUtils.isEmpty(opinion) && TextUtils.isEmpty(number)) {
            ToastUtils.showShort(R.string.iphone_null);
        }
        if (TextUtils.isEmpty(opinion) && !TextUtils.isEmpty(number)) {
            ToastUtils.showShort(R.string.opinion_null);
        }
        if (!TextUtils.isEmpty(opinion) && !TextUtils.isEmpty(number)) {
            if (!result) {
                ToastUtils.showShort(R.string.intput_true_number);
            } else {
                // An opinion of 150 characters is still accepted; 151 or more is rejected.
                if (opinion.length()>150){
                    ToastUtils.showShort(R.string.opinion_to_long);
                } else {
                    Feedback();
                }
            }
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isPhone(String inputText) {
        // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. For example, 13812345678
        // matches, while 16812345678 and the 10-digit 1381234567 do not. matches() tests the whole
        // input, so spaces or a +86 prefix also fail.
        Pattern p = Pattern.compile("^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }


    /**
     * Same signing scheme as the photo screens. Because it also sets systemtimes, Feedback must
     * call it before reading that field for the timestamp parameter.
     */
    public String getSign() {
        string = "";
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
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

    public void Feedback() {
        final String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("opinion", opinion);
        // In this class Feedback is only reached from SendClick_Opinion after validation, so
        // number has already passed isPhone here.
        maps.put("contact", number);
        BaseXutils xUtils = new BaseXutils();
        xUtils.post(DuiDuiUrl.OpinionUrl, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                sendTelModel = gson.fromJson(result, SendTelModel.class);
                Log.e("验证哈哈", sendTelModel.getMsg());
                Log.e("验证哈哈", "" + sendTelModel.getCode());
                // Shown on every response; both handler cases close it, and any other code closes
                // it at once.
                dialog.show();
                if (sendTelModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else if (sendTelModel.getCode() == 10003) {
                    handler.sendEmptyMessageDelayed(2, 500);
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
                // On success the dialog stays visible for the 500 ms delay, then the screen
                // closes.
                case 1:
                    dialog.close();
                    ToastUtils.showShort(R.string.opinion_success);
                    mNumber_Et.setText("");
                    mOpinion_Et.setText("");
                    finish();
                    break;
                case 2:
                    dialog.close();
                    ToastUtils.showShort(R.string.intent_wrong);
                    break;
                default:
                    break;
            }
        }
    };

}
