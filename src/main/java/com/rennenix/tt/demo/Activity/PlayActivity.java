/*
 * Runs a VIP purchase screen that asks the server for two payment orders, one with pay_type
 * "alipay" and one with "wx", as soon as it opens, and then lets the user pay with either. Each
 * request is signed by getSign, which also sets the systemtimes field that the request's timestamp
 * is built from, so the sign and the timestamp agree. Server replies and the Alipay result are
 * passed to mHandler by message code: 4 stores the Alipay order string, 5 stores the WeChat order
 * data and enables the WeChat button, and 1 handles the Alipay outcome.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.AliPayModel;
import com.rennenix.tt.demo.Bean.AliResultModel;
import com.rennenix.tt.demo.Bean.WxPayModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.PayResult;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class PlayActivity extends BaseActivity {
    private IWXAPI iwxapi;
    /**
     * Static reference to the live activity; it is set in onCreate and cleared in onDestroy.
     */
    public static PlayActivity instance = null;
    private String orderInfo;
    private AliResultModel aliResultModel;
    private SharedPreferences sharedPreferences;
    private String Uid;
    private String Token;
    /**
     * Current time in seconds as text, written by getSign and read right after it by both order
     * requests.
     */
    private String systemtimes;
    private String string;
    private String vip_id;
    private AliPayModel aliPayModel;
    private WxPayModel wxPayModel;
    private TextView yuefen;
    private String vip_type_desc;
    private TextView money;
    private String moneyStr;
    private LinearLayout view;
    /**
     * The three public fields below are filled only when message 5 arrives and stay null until
     * then.
     */
    public String out_trade_no;
    public String pay_amount;
    public String create_at;

    /**
     * Needed because setNavigationBarColor below exists only from Lollipop on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        view = findViewById(R.id.activity_play);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        initView();
        regWX();
        instance = this;
        // Token and Uid must be read before the order requests below, since getSign puts Token
        // into the signature and the requests send Uid.
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        Intent intent = getIntent();
        vip_id = intent.getStringExtra("vip_id");
        moneyStr = intent.getStringExtra("money");
        vip_type_desc = intent.getStringExtra("vip_type_desc");
        // Both requests start here; their replies can arrive in any order, and each one only fills
        // its own model field.
        GetWChatInfo();
        GetAliInfo();
        yuefen.setText("钻石VIP  " + vip_type_desc);
        money.setText(moneyStr + "元");
    }

    private void initView() {
        yuefen = findViewById(R.id.jifu_play);
        money = findViewById(R.id.money_play);
    }

    /**
     * Created on the UI thread without an explicit Looper, so handleMessage runs on the UI thread
     * and can touch views and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Result string posted by the payment thread in EasyPlay.
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Gson gson = new Gson();
                        aliResultModel = gson.fromJson(payResult.getResult(), AliResultModel.class);
                        Intent intent = new Intent(PlayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("trade_no", aliResultModel.getAlipay_trade_app_pay_response().getTrade_no());
                        intent.putExtra("timestamp", aliResultModel.getAlipay_trade_app_pay_response().getTimestamp());
                        intent.putExtra("total_amount", aliResultModel.getAlipay_trade_app_pay_response().getTotal_amount());
                        intent.putExtra("type", "支付宝");
                        startActivity(intent);
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showShort("支付结果确认中");

                        } else {
                            // 其他值判断为支付失败
                            ToastUtils.showShort("支付失败");

                        }
                    }
                    break;
                case 4:
                    // Once this is set, a tap on the Easy button starts the Alipay payment.
                    orderInfo = aliPayModel.getData().getPay_token();
                    break;
                case 5:
                    out_trade_no = wxPayModel.getData().getOut_trade_no();
                    pay_amount = wxPayModel.getData().getPay_amount();
                    create_at = wxPayModel.getData().getCreate_at();
                    // The click listener is attached only after a successful WeChat order reply,
                    // so WeChatPlay always has wxPayModel data.
                    findViewById(R.id.WeChat).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WeChatPlay();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    public void PlayClick(View view) {
        switch (view.getId()) {
            case R.id.Easy:
                // Taps made before message 4 has arrived are ignored.
                if (orderInfo != null) {
                    EasyPlay(orderInfo);
                }
                break;
        }
    }

    private void EasyPlay(final String orderInfo) {
        // PayTask.pay blocks until the payment flow ends, so it runs on its own thread and its
        // result goes back to mHandler as message 1.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PlayActivity.this);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        //启动线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void regWX() {
        iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * 微信支付
     */
    private void WeChatPlay() {
        // Copies the server-issued pay_token fields into the SDK request; timeStamp is numeric in
        // the model and is converted to text here.
        PayReq request = new PayReq();
        request.appId = wxPayModel.getData().getPay_token().getAppid();
        request.partnerId = wxPayModel.getData().getPay_token().getPartnerid();
        request.prepayId = wxPayModel.getData().getPay_token().getPrepayid();
        request.packageValue = wxPayModel.getData().getPay_token().getPackageX();
        request.nonceStr = wxPayModel.getData().getPay_token().getNoncestr();
        request.timeStamp = String.valueOf(wxPayModel.getData().getPay_token().getTimestamp());
        request.sign = wxPayModel.getData().getPay_token().getSign();
        // Hands the request to WeChat; the payment outcome is not handled in this activity.
        iwxapi.sendReq(request);

    }

    public void BackClick_Play(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this activity, so a newer
        // instance that is already showing keeps it.
        if (instance == this) instance = null;
    }

    public void KeFu_Play(View view) {
        Toast.makeText(this, "联系客服",Toast.LENGTH_SHORT).show();
    }


    private void GetAliInfo(){
        // getSign must run first because it sets systemtimes, which the timestamp below is parsed
        // from.
        String sign = getSign();
        Map<String,String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // Uses the same seconds value plus Myapp.chazhi as the signature, e.g. 1000 with chazhi -3
        // sends "997".
        maps.put("timestamp",""+(Integer.parseInt(systemtimes) +Myapp.chazhi));
        maps.put("sign",sign);
        maps.put("uid",Uid);
        maps.put("vip_id",vip_id);
        maps.put("pay_type","alipay");
        BaseXutils xutils = new BaseXutils();
        xutils.post("https://api.demo.example/v1/pay/create", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                aliPayModel = gson.fromJson(result,AliPayModel.class);
                Log.e("验dgs ",aliPayModel.getMsg());
                Log.e("验sdfs哈哈",""+ aliPayModel.getCode());
                // Only code 10000 is treated as success; for any other code aliPayModel is still
                // set, but no message is sent, so the Alipay button stays inactive.
                if(aliPayModel.getCode()==10000){
                    // The argument 1000 is an absolute uptime in milliseconds, not a delay.
                    mHandler.sendEmptyMessageAtTime(4,1000);
                }
            }
        });
    }


    private void GetWChatInfo(){
        String sign = getSign();
        Map<String,String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp",""+(Integer.parseInt(systemtimes) +Myapp.chazhi));
        maps.put("sign",sign);
        maps.put("uid",Uid);
        maps.put("vip_id",vip_id);
        maps.put("pay_type","wx");
        BaseXutils xutils = new BaseXutils();
        xutils.post("https://api.demo.example/v1/pay/create", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                wxPayModel = gson.fromJson(result,WxPayModel.class);
                Log.e("验dgs ",wxPayModel.getMsg());
                Log.e("验sdfs哈哈",""+ wxPayModel.getCode());
                // Only code 10000 enables the WeChat button through message 5.
                if(wxPayModel.getCode()==10000){
                    mHandler.sendEmptyMessageAtTime(5,1000);
                }
            }
        });
    }

    public String getSign(){
        string = "";
        // Whole seconds since the epoch; the server offset Myapp.chazhi is added to this value,
        // both here and in the request.
        long time=System.currentTimeMillis()/1000;//秒
        systemtimes = String.valueOf(time);
        Map<String,String> map = new HashMap<>();
        map.put("appkey",DuiDuiUrl.appkey);
        map.put("timestamp",""+(Integer.parseInt(systemtimes)+Myapp.chazhi));
        map.put("secret",DuiDuiUrl.secret);
        map.put("token",Token);
        // Only the four values are joined, not the keys, in the order that MapUtils.sortMapByValue
        // returns them; each side must join them in the same order for the MD5 digests to match.
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string = string + entry.getValue();
        }
        // The result depends on appkey, the adjusted timestamp, secret and Token, so signing again
        // in a later second gives a different value.
        return MD5Utils.encode(string);
    }

}
