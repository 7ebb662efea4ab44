/*
 * Shows another user's profile. onCreate reads the login values from the "MyLogin" preferences and
 * the target user's id and type from the launching Intent, shows a loading dialog and calls
 * getData. getData posts a signed request and parses the JSON reply into userInfoModel, then the
 * network callback posts message 1 (code 10000) or 2 (code 10003) to handler. Case 1 fills every
 * view and only then attaches the follow, greet, chat and album listeners, so none of them can
 * read userInfoModel before it is set. getSign must run before each request is built, because it
 * sets systemtimes, which the request timestamp is parsed from.
 */
package com.rennenix.tt.demo.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.NullModel;
import com.rennenix.tt.demo.Bean.UserInfoModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.SharedPreferencesUtils;
import com.rennenix.tt.demo.custom.ReboundScrollView;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class InformationActivity extends BaseActivity {
    /**
     * Token, Uid and VIP come from the "MyLogin" preferences and default to "" when missing;
     * string collects the values that getSign hashes; user_id and user_type identify the profile
     * being viewed.
     */
    private String Token, Uid, string, user_id, user_type, VIP;
    /**
     * Epoch seconds as text, written by getSign and read back by the caller, so the request's
     * timestamp matches the one that was signed.
     */
    private String systemtimes;
    private UserInfoModel userInfoModel;
    private NullModel nullModel;
    private String nickname, head_thumb;
    private RelativeLayout view;

    private ImageView icon, dazhaohu;
    private TextView title;
    private TextView id, name, local, fujin, time, mudi, guannian, ganshenme, mldidian, xiangce, guanzhu, lianxi;
    private TextView nicheng, sex, age, juzhudi, height, height2, money, money2, hunyin, qq, weixin, shouji, xueli, xueli2, zhiye, shengri, tizhong;
    private TextView xingzuo, juzhudi2;
    private CheckBox guanzhu_I, send;
    /**
     * Mirrors the checked state of guanzhu_I so that a click on the follow row knows which way to
     * toggle.
     */
    private Boolean isGuanzhu = false;
    private LinearLayout xiangce_lin, guanzhu_lin, lianxi_lin;
    private ReboundScrollView scrollView;

    private SharedPreferences sharedPreferences;
    private LoadingDialog dialog;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views. what 1 means
     * the profile loaded and what 2 means the server answered 10003; both close the loading dialog
     * first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialog.close();
                    Glide.with(InformationActivity.this).load(userInfoModel.getData().getHead_thumb()).into(icon);
                    title.setText(userInfoModel.getData().getNickname());
                    id.setText("ID:" + userInfoModel.getData().getId());
                    name.setText("昵称:" + userInfoModel.getData().getNickname());
                    local.setText("所在地:" + userInfoModel.getData().getArea());
                    // Distance is shown as reported, followed by the "km以内" suffix; for example, 3
                    // becomes "3km以内".
                    fujin.setText(userInfoModel.getData().getDistance()+"km以内");
                    guanzhu.setText("关注:" + userInfoModel.getData().getFollow_num());
                    time.setText(userInfoModel.getData().getUptime());
                    mudi.setText(userInfoModel.getData().getZone_objective());
                    guannian.setText(userInfoModel.getData().getZone_love());
                    ganshenme.setText(userInfoModel.getData().getZone_hope());
                    mldidian.setText(userInfoModel.getData().getZone_place());
                    nicheng.setText(userInfoModel.getData().getNickname());
                    // Only the exact value "1" shows 男; any other value shows 女.
                    if (userInfoModel.getData().getSex().equals("1")) {
                        sex.setText("男");
                    } else {
                        sex.setText("女");
                    }
                    age.setText(userInfoModel.getData().getAge() + "岁");
                    juzhudi.setText(userInfoModel.getData().getArea() + "市");
                    height.setText(userInfoModel.getData().getHeight() + "cm");
                    money.setText(userInfoModel.getData().getSalary());
                    // A null marriage value shows 未填写, "1" shows 已婚, and any other value shows 未婚.
                    if (userInfoModel.getData().getMarriage() != null) {
                        if (userInfoModel.getData().getMarriage().equals("1")) {
                            hunyin.setText("已婚");
                        } else {
                            hunyin.setText("未婚");
                        }
                    } else {
                        hunyin.setText("未填写");
                    }
                    // Only the exact value "0" counts as non-VIP; for such users the three contact
                    // fields show a notice instead of the data.
                    if(VIP.equals("0")){
                        weixin.setText("仅对钻石VIP开放");
                        qq.setText("仅对钻石VIP开放");
                        shouji.setText("仅对钻石VIP开放");
                    }else {
                        // The "" + prefix turns each value into text before setText.
                        weixin.setText("" + userInfoModel.getData().getWeixin());
                        qq.setText("" + userInfoModel.getData().getQq());
                        shouji.setText("" + userInfoModel.getData().getTel());
                    }
                    xueli.setText(userInfoModel.getData().getEduc());
                    zhiye.setText(userInfoModel.getData().getOccup());
                    shengri.setText(userInfoModel.getData().getBirthday());
                    tizhong.setText(userInfoModel.getData().getWeight());
                    xingzuo.setText(userInfoModel.getData().getStar());
                    // Listeners are attached only here because they read userInfoModel. Checking
                    // sends a "follow" request and shows the count plus one locally; unchecking
                    // sends "exitfollow" and shows the server count again. For example, with
                    // follow_num 12, checking shows 关注:13 and unchecking shows 关注:12. The count
                    // shown is computed locally and is never re-fetched.
                    guanzhu_I.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                Guanzhu("follow");
                                guanzhu.setText("关注:" + (userInfoModel.getData().getFollow_num()+1));
                                isGuanzhu=true;
                            } else {
                                Guanzhu("exitfollow");
                                guanzhu.setText("关注:" + userInfoModel.getData().getFollow_num());
                                isGuanzhu=false;
                            }
                        }
                    });
                    // A click on the row flips the checkbox. setChecked fires the listener above
                    // only when the state really changes, so each click sends one request; the
                    // text and isGuanzhu are set here and again in that listener to the same
                    // values.
                    guanzhu_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!isGuanzhu){
                                guanzhu.setText("关注:" + (userInfoModel.getData().getFollow_num()+1));
                                guanzhu_I.setChecked(true);
                                isGuanzhu=true;
                            }else {
                                guanzhu.setText("关注:" + userInfoModel.getData().getFollow_num());
                                guanzhu_I.setChecked(false);
                                isGuanzhu=false;
                            }
                        }
                    });
                    // Once checked, send shows a toast and is disabled, so it cannot be unchecked.
                    // No request is made here.
                    send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                send.setChecked(true);
                                Toast.makeText(InformationActivity.this, "打招呼成功", Toast.LENGTH_SHORT).show();
                                send.setEnabled(false);
                            }
                        }
                    });
                    // For non-VIP users the greet icon opens the upgrade dialog for messaging
                    // (type 1); other users go straight to chat.
                    dazhaohu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (VIP.equals("0")) {
                                setAlertDialog(1);
                            } else {
                                ToChatActivity();
                            }
                        }
                    });
                    // For non-VIP users the album row opens the upgrade dialog for albums (type
                    // 0); other users open UserPhotoActivity with the viewed user's id and type.
                    xiangce_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (VIP.equals("0")) {
                                setAlertDialog(0);
                            } else {
                                Intent intent =new Intent(InformationActivity.this,UserPhotoActivity.class);
                                intent.putExtra("user_id",userInfoModel.getData().getUser_id());
                                intent.putExtra("user_type",userInfoModel.getData().getUser_type());
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                // The callback sends this case only for code 10003. It closes the loader itself
                // for other non-success codes and leaves the views empty.
                case 2:
                    dialog.close();
                    Toast.makeText(InformationActivity.this, "网络请求失败！请检查您的网络设置", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * setNavigationBarColor needs API 21, which is why the method carries this annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // initView runs right after setContentView; the lookups need the inflated layout.
        initView();
        view = (RelativeLayout) findViewById(R.id.activity_information);
        // Pads the root layout's bottom by the value that ScreenUtils.getBottomStatusHeight
        // returns for this activity.
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        //获取Token,Uid
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        VIP = sharedPreferences.getString("VIP", "");
        nickname = sharedPreferences.getString("nickname", "");
        head_thumb = sharedPreferences.getString("head_thumb", "");

        Intent intent = getIntent();
        // Both extras are passed unchanged to the profile request.
        user_id = intent.getStringExtra("user_id");
        user_type = intent.getStringExtra("user_type");
        // The dialog stays up until handler case 1 or 2, or the non-success branch of the
        // callback, closes it.
        dialog = new LoadingDialog(this, "玩命加载中..");
        dialog.show();
        getData(user_id, user_type);
        // Only lianxi_lin gets the shared listener, with type 2.
        setOnClickListener(lianxi_lin, 2);
    }

    /**
     * type is read inside the click listener. Type 2 scrolls to the fixed offset y = 3600 px; any
     * other type does nothing.
     */
    private void setOnClickListener(View view, int type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    // scrollTo sets an absolute position, so repeated clicks land on the same
                    // spot.
                    scrollView.scrollTo(0, 3600);
                }
            }
        });
    }

    /**
     * Public with a single View parameter, which is the signature a layout's android:onClick
     * attribute can call.
     */
    public void BackClick_Infor(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面已关闭，不再处理还没到时的消息
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every view is looked up once here and then reused by handler and the listeners.
     */
    private void initView() {
        icon = (ImageView) findViewById(R.id.icon_information);
        title = (TextView) findViewById(R.id.title_infotmation);
        id = (TextView) findViewById(R.id.id_information);
        name = (TextView) findViewById(R.id.name_information);
        local = (TextView) findViewById(R.id.local_information);
        fujin = (TextView) findViewById(R.id.fujin_information);
        xiangce = (TextView) findViewById(R.id.xiangce_infotmation);
        guanzhu = (TextView) findViewById(R.id.guanzhu_infotmation);
        lianxi = (TextView) findViewById(R.id.lianxi_infotmation);
        xiangce_lin = (LinearLayout) findViewById(R.id.xiangce_lin_information);
        guanzhu_lin = (LinearLayout) findViewById(R.id.guanzhu_lin_information);
        lianxi_lin = (LinearLayout) findViewById(R.id.lianxi_lin_information);

        time = (TextView) findViewById(R.id.time_infotmation);
        mudi = (TextView) findViewById(R.id.mudi_infotmation);
        guannian = (TextView) findViewById(R.id.guandian_infotmation);
        ganshenme = (TextView) findViewById(R.id.ganshenme_infotmation);
        mldidian = (TextView) findViewById(R.id.mldidian_infotmation);

        nicheng = (TextView) findViewById(R.id.nicheng_infotmation);
        sex = (TextView) findViewById(R.id.sex_infotmation);
        age = (TextView) findViewById(R.id.age_infotmation);
        height = (TextView) findViewById(R.id.height_infotmation);
        juzhudi = (TextView) findViewById(R.id.juzhudi_infotmation);
        money = (TextView) findViewById(R.id.money_infotmation);
        hunyin = (TextView) findViewById(R.id.hunyin_infotmation);

        qq = (TextView) findViewById(R.id.qq_infotmation);
        shouji = (TextView) findViewById(R.id.shouji_infotmation);
        weixin = (TextView) findViewById(R.id.weixin_infotmation);

        xueli = (TextView) findViewById(R.id.xueli_infotmation);
        zhiye = (TextView) findViewById(R.id.zhiye_infotmation);
        shengri = (TextView) findViewById(R.id.shengri_infotmation);
        tizhong = (TextView) findViewById(R.id.tizhong_infotmation);
        xingzuo = (TextView) findViewById(R.id.xingzuo_infotmation);
        guanzhu_I = (CheckBox) findViewById(R.id.guanzhu2_information);
        send = (CheckBox) findViewById(R.id.send_information);

        dazhaohu = (ImageView) findViewById(R.id.dazhaohu_information);

        scrollView = (ReboundScrollView) findViewById(R.id.sctollview_information);
    }

    //获取用户个人信息
    private void getData(final String user_id, final String user_type) {
        // getSign has to come first: it sets systemtimes, which the next line parses. The
        // timestamp sent is those seconds plus Myapp.chazhi, the same sum that was signed.
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("user_id", user_id);
        maps.put("user_type", user_type);
        BaseXutils xutils = new BaseXutils();
        // The reply is handled in onResponse; only the parsed code decides which message, if any,
        // reaches handler.
        xutils.post("http://api.datingapp.example/v1/index/userinfo", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                userInfoModel = gson.fromJson(result, UserInfoModel.class);
                Log.e("消息 ", userInfoModel.getMsg());

                Log.e("消息", "" + userInfoModel.getCode());
                // Success posts message 1 after 100 ms and code 10003 posts message 2. Any other
                // code only closes the dialog, so the profile stays blank and no listeners are
                // attached.
                if (userInfoModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(1, 100);
                } else if (userInfoModel.getCode() == 10003) {
                    handler.sendEmptyMessageDelayed(2, 100);
                } else {
                    dialog.close();
                }
            }
        });
    }

    //生成签名
    public String getSign() {
        // Builds the signature from four values: the app key, the adjusted timestamp, the secret
        // and the login token. It joins only the values, not the keys, in the order
        // MapUtils.sortMapByValue returns, and MD5-encodes the joined string. For example, if the
        // sorted values were "a", "b", "c" and "d", the hashed input would be "abcd". string is
        // reset first because it is a field shared across calls.
        string = "";
        // Whole seconds since the epoch; the caller parses them back with Integer.parseInt.
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);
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

    //关注
    private void Guanzhu(String type) {
        // Uses the same signing order as getData. It reads the user id and type from
        // userInfoModel, so it is only reachable from listeners attached after a successful load.
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("user_id", userInfoModel.getData().getUser_id());
        maps.put("user_type", userInfoModel.getData().getUser_type());
        maps.put("type", type);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.datingapp.example/v1/index/follow_exit", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                nullModel = gson.fromJson(result, NullModel.class);
                Log.e("关注 ", nullModel.getMsg());

                Log.e("关注", "" + nullModel.getCode());
                // On code 10000 a message with what 3 is posted; the reply is only logged
                // otherwise.
                if (nullModel.getCode() == 10000) {
                    handler.sendEmptyMessageAtTime(3, 1000);
                }
            }
        });
    }

    /**
     * i selects the dialog title: 0 is for the album and 1 is for messaging. Any other value
     * leaves the title null. The positive button opens KaiTongVipActivity and the negative button
     * just dismisses the dialog.
     */
    public void setAlertDialog(final int i) {
        String string = null;
        if (i == 0) {
            string = "您没有开通VIP，不可以查看相册";
        }
        if (i == 1) {
            string = "您没有开通VIP，不可以给用户发送信息";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(string).setNegativeButton("取消", null);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(InformationActivity.this, KaiTongVipActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    //跳转到聊天页面
    private void ToChatActivity() {
        // Saves the logged-in user's own nickname and avatar, read from "MyLogin" in onCreate,
        // through SharedPreferencesUtils before chat opens.
        SharedPreferencesUtils.setParam(this, "nickname", nickname);
        SharedPreferencesUtils.setParam(this, "head_thumb", head_thumb);
        Intent intent = new Intent(this, ChatActivity.class);
        Bundle args = new Bundle();
        // The chat screen receives chatType 1 and the viewed user's id, nickname and avatar,
        // bundled under the "conversation" extra.
        args.putInt("chatType", 1);
        args.putString("userId", userInfoModel.getData().getUser_id());
        args.putString("nickname", userInfoModel.getData().getNickname());
        args.putString("avatar", userInfoModel.getData().getHead_thumb());
        args.putString("type", "0");
        intent.putExtra("conversation", args);
        startActivity(intent);
    }
}
