/*
 * Shows the signed-in user's profile and lets each row be edited through a dialog or picker, which
 * posts the new value back to the server. Every request calls getSign first, and getSign also sets
 * systemtimes, which the caller then reads for the sent timestamp. Network callbacks only store
 * the parsed model, show a loading dialog and post numbered messages to handler; handler's cases
 * fill views, build and show pickers, or close the dialogs. Setup runs as a chain: onCreate loads
 * the profile, message 1 fills the UI and wires the rows (which requests the area list), and
 * message 2 builds the area picker and enables the marriage and birthday rows.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.AreaModel;
import com.rennenix.tt.demo.Bean.MerriageModel;
import com.rennenix.tt.demo.Bean.NullModel;
import com.rennenix.tt.demo.Bean.OtherModel;
import com.rennenix.tt.demo.Bean.PersonalDataModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Keeps each parsed response in a field, so handler cases and picker callbacks that run later can
 * read the most recent response of each kind.
 */
public class MyInformationActivity extends BaseActivity {
    private ImageView icon;
    private ImageView  maoboli;
    /**
     * data shows the one-line summary built in UpdataUi; sign shows the signature and opens
     * SignActivity when tapped.
     */
    private TextView id, data, name,sex,juzhudi,age,qq,weixin,
            height,money,merrage,educ,occup,birthday,weight,star,sign;
    /**
     * Row containers whose taps start the edit for the matching TextView.
     */
    private RelativeLayout  name_lin,sex_lin,juzhudi_lin,age_lin,height_lin,
            money_lin,merrage_lin,qq_lin, weixin_lin,educ_lin,occup_lin,birthday_lin,weight_lin,star_lin;
    /**
     * Token and Uid come from the MyLogin preferences, with an empty string when missing. Every
     * getSign call rewrites systemtimes, and each request reads it right afterwards, so the
     * timestamp that is sent matches the one that was signed.
     */
    private String Token, Uid, systemtimes,juzhudiString,sexString;
    private SharedPreferences sharedPreferences;

    /**
     * Each model is replaced by the latest response of its request. otherModel is shared by all
     * single-level pickers, so a picker always lists whatever the last GetData2 call returned.
     */
    private PersonalDataModel personalDataModel;
    private AreaModel areaModel;
    private OtherModel otherModel;
    private NullModel nullModel;
    /**
     * dialog covers the profile load and dialog2 covers profile updates; handler cases close them.
     */
    private LoadingDialog dialog,dialog2;

    /**
     * mArea stays null until the area list has arrived; the area row checks for this before
     * showing it.
     */
    private OptionsPickerView mArea, mHeightPickerView, mMoneyPickerView, mEducPickerView, mOccupPickerView, mWeightPickerView, mStarPickerView,
            mBrithdayPickerView, mMerragePickerView;
    private TimePickerView pvTime;


    /**
     * Area ids from the last area selection, joined as area1-area2 when sent.
     */
    private String area1, area2;
    /**
     * Accumulator that getSign resets and fills on every call.
     */
    private String string;

    private LinearLayout view;

    /**
     * 需要使用的消息队列
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 means the profile loaded, 2 the area list loaded, 3 to 8 the option
            // lists for height, salary, education, occupation, weight and star, 10 and 12 an
            // update result, and 11 a profile error. The handler is created as a field during
            // construction on the main thread, so these cases run on the main looper and may touch
            // views.
            switch (msg.what) {
                //初始化数据
                case 1:
                    // The loading dialog closes before the views are filled; SetLinener runs after
                    // UpdataUi, so the rows become editable only once the texts they compare
                    // against are set.
                    dialog.close();
                    UpdataUi();
                    SetLinener();
                    break;
                //地域 + 可以滑动的（婚姻状况）
                case 2:
                    // PickerView reads areaModel, which GetData has just stored. The marriage and
                    // birthday rows get their listeners only here, so they stay inert until the
                    // area list has loaded.
                    PickerView();

                    merrage_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMerragePickerView.show();
                        }
                    });

                    birthday_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pvTime.show();
                        }
                    });

                    break;
                //身高
                case 3:

                    // Each option case builds a fresh picker from the current otherModel on every
                    // tap and shows it at once.
                    PickerOtherView(mHeightPickerView,height,3).show();

                    break;
                //收入
                case 4:


                    PickerOtherView(mMoneyPickerView,money,4).show();
                    break;
                //学历
                case 5:

                    PickerOtherView(mEducPickerView,educ,5).show();

                    break;
                //职业
                case 6:
                    PickerOtherView(mOccupPickerView,occup,6).show();

                break;
                //体重
                case 7:
                    PickerOtherView(mWeightPickerView,weight,7).show();

                    break;
                //星座
                case 8:
                    PickerOtherView(mStarPickerView,star,8).show();

                    break;


                //修改成功
                case 10:

                    // On success only the dialog closes, because the TextView already shows the
                    // new value.
                    dialog2.close();

                    break;
                case 11:

                    // Reached when the profile load returned code 10003.
                    dialog.close();
                    ToastUtils.showShort(R.string.intent_wrong);
                    break;
                //修改错误
                case 12:
                    // Reached when an update returned code 10003.
                    dialog2.close();
                    ToastUtils.showShort(R.string.intent_wrong);
                    break;

            }
        }
    };

    /**
     * setNavigationBarColor exists only from API 21, so this method needs LOLLIPOP.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        view = (LinearLayout) findViewById(R.id.activity_my_information);
        // Pads the root's bottom by the height that ScreenUtils.getBottomStatusHeight reports.
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);

        // initView must run first, because every later step reads or wires the views it looks up.
        initView();
        sharedPreferences = getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");

        // Both dialogs must exist before PersonalData, because its callback calls dialog.show.
        dialog=new LoadingDialog(MyInformationActivity.this,"拼命加载中...");
        dialog2=new LoadingDialog(MyInformationActivity.this,"正在修改中...");

        PersonalData();


        /**
         * 婚姻状况和生日选择器
         */
        MarragePicker();
        initTimePicker();

        // Lets the height row work before the profile arrives; SetLinener later replaces this
        // listener with an identical one.
        height_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetData2("height", 1);

            }
        });


        // Opens SignActivity and finishes this one, so this screen is gone afterwards.
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(MyInformationActivity.this,SignActivity.class);
                startActivity(intent);
                finish();

            }
        });


        /**
         * QQ号
         */
        qq_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old text is captured before the dialog opens, so after setText the
                // comparison can see whether anything changed. Example: old "暂无", typed "12345"
                // gives UpdataPresonal("qq", "12345"); retyping the shown value sends nothing,
                // while an empty entry differs from "暂无" and is sent.
                final String qq_string = qq.getText().toString();
                final EditText inputServer = new EditText(MyInformationActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(MyInformationActivity.this);
                builder.setTitle("请输入QQ号").setView(inputServer).setNegativeButton("取消", null);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = inputServer.getText().toString();
                        //QQ号
                        qq.setText(input);
                        TextChangedListener(qq, 10, input, qq_string);
                    }
                });
                builder.show();

            }
        });


        /**
         * 微信
         */
        weixin_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the QQ row, with code 11, which TextChangedListener maps to the
                // "weixin" type.
                final String weixin_string = weixin.getText().toString();
                final EditText inputServer = new EditText(MyInformationActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(MyInformationActivity.this);
                builder.setTitle("请输入微信号").setView(inputServer).setNegativeButton("取消", null);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = inputServer.getText().toString();
                        //微信号
                        weixin.setText(input);
                        TextChangedListener(weixin, 11, input, weixin_string);
                    }
                });
                builder.show();

            }
        });


    }

    /**
     * 初始化
     */
    private void initView() {
        icon = (ImageView) findViewById(R.id.icon_me_information);
        maoboli = (ImageView) findViewById(R.id.maoboli_my_information);
        id = (TextView) findViewById(R.id.id_me_information);
        data = (TextView) findViewById(R.id.quanbu_update);
        sign = (TextView) findViewById(R.id.sign_update);
        name = (TextView) findViewById(R.id.name_me_information);

        sex = (TextView) findViewById(R.id.sex_me_information);
        juzhudi = (TextView) findViewById(R.id.juzhudi_me_information);
        age = (TextView) findViewById(R.id.age_me_information);
        height = (TextView) findViewById(R.id.height_me_information);
        money = (TextView) findViewById(R.id.money_me_information);
        merrage = (TextView) findViewById(R.id.merrage_me_information);
        qq = (TextView) findViewById(R.id.qq_me_information);
        weixin = (TextView) findViewById(R.id.iphone_me_information);
        educ = (TextView) findViewById(R.id.educ_me_information);
        occup = (TextView) findViewById(R.id.occup_me_information);
        birthday = (TextView) findViewById(R.id.birthday_me_information);
        weight = (TextView) findViewById(R.id.weight_me_information);
        height = (TextView) findViewById(R.id.height_me_information);
        star = (TextView) findViewById(R.id.star_me_information);


        name_lin = (RelativeLayout) findViewById(R.id.name_me_information_lin);
        sex_lin = (RelativeLayout) findViewById(R.id.sex_me_information_lin);
        juzhudi_lin = (RelativeLayout) findViewById(R.id.juzhudi_me_information_lin);
        age_lin = (RelativeLayout) findViewById(R.id.age_me_information_lin);
        height_lin = (RelativeLayout) findViewById(R.id.height_me_information_lin);
        money_lin = (RelativeLayout) findViewById(R.id.money_me_information_lin);
        merrage_lin = (RelativeLayout) findViewById(R.id.merrage_me_information_lin);
        qq_lin = (RelativeLayout) findViewById(R.id.qq_me_information_lin);
        weixin_lin = (RelativeLayout) findViewById(R.id.iphone_me_information_lin);
        educ_lin = (RelativeLayout) findViewById(R.id.educ_me_information_lin);
        occup_lin = (RelativeLayout) findViewById(R.id.occup_me_information_lin);
        birthday_lin = (RelativeLayout) findViewById(R.id.birthday_me_information_lin);
        weight_lin = (RelativeLayout) findViewById(R.id.weight_me_information_lin);
        height_lin = (RelativeLayout) findViewById(R.id.height_me_information_lin);
        star_lin = (RelativeLayout) findViewById(R.id.star_me_information_lin);


    }

    /**
     * 返回
     */
    public void BackClick_Information(View view) {
        finish();
    }


    /**
     * 生成请求签名
     */
    public String getSign() {
        // Takes the current time in whole seconds, adds the offset Myapp.chazhi and stores the raw
        // seconds in systemtimes for the caller. Example: 1000 seconds and an offset of 5 give
        // timestamp "1005".
        string = "";
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);

        // Orders the entries with MapUtils.sortMapByValue and concatenates only their values in
        // that order before hashing with MD5Utils. The secret goes into the hash but is never put
        // in a request map.
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string += entry.getValue();
        }
        return MD5Utils.encode(string);
    }

    /**
     * Loads the profile by posting appkey, timestamp, sign and uid, then parses the reply into
     * personalDataModel. getSign must run before the map is built, because it sets systemtimes.
     */
    public void PersonalData() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        maps.put("sign", sign);
        maps.put("uid", Uid);

        final BaseXutils xutils = new BaseXutils();

        xutils.post("http://api.service.example/v1/me/personal_data", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                personalDataModel = gson.fromJson(result, PersonalDataModel.class);
                Log.e("验证哈哈", result);
                Log.e("验证哈哈", personalDataModel.getMsg());
                Log.e("验证哈哈", personalDataModel.getCode() + "");


                // The loading dialog appears only once the response is in. Message 1 or 11 closes
                // it, and any other code closes it right away.
                dialog.show();

                if (personalDataModel.getCode() == 10000) {
                    // 10000 means success and 10003 the error case; both reach handler after about
                    // 100 ms.
                    handler.sendEmptyMessageDelayed(1, 100);
                } else if (personalDataModel.getCode() == 10003) {
                    handler.sendEmptyMessageDelayed(11, 100);
                } else {
                    dialog.close();
                }

            }
        });

    }

    /**
     * Fetches an option list into areaModel; the only caller passes "area". On code 10000 it
     * triggers handler case 2, and other codes do nothing.
     */
    public void GetData(String type, final int i) {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("type", type);

        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/me/select_ahseows", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                areaModel = gson.fromJson(result, AreaModel.class);
                Log.e("验证哈哈", areaModel.getMsg());
                Log.e("验证哈哈", areaModel.getCode() + "");

                if (areaModel.getCode() == 10000) {
                    // sendEmptyMessageAtTime takes an absolute uptime in milliseconds; 100 ms is
                    // already past, so the message runs as soon as the main loop reaches it.
                    handler.sendEmptyMessageAtTime(2, 100);
                }
            }
        });
    }

    /**
     * Uses the same endpoint as GetData but parses into OtherModel. The index i picks which
     * handler case builds the picker for the reply.
     */
    public void GetData2(String type, final int i) {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("type", type);

        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/me/select_ahseows", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                otherModel = gson.fromJson(result, OtherModel.class);
                Log.e("验证哈哈", otherModel.getMsg());
                Log.e("验证哈哈", otherModel.getCode() + "");

                if (otherModel.getCode() == 10000) {
                    // Maps index i to message i + 2. Example: the salary row calls
                    // GetData2("salary", 2), which posts 4, and case 4 shows the salary picker on
                    // money.
                    switch (i) {
                        case 1:
                            handler.sendEmptyMessageAtTime(3, 100);
                            break;
                        case 2:
                            handler.sendEmptyMessageAtTime(4, 100);
                            break;
                        case 3:
                            handler.sendEmptyMessageAtTime(5, 100);
                            break;
                        case 4:
                            handler.sendEmptyMessageAtTime(6, 100);
                            break;
                        case 5:
                            handler.sendEmptyMessageAtTime(7, 100);
                            break;
                        case 6:
                            handler.sendEmptyMessageAtTime(8, 100);
                            break;
                    }

                }
            }
        });
    }


    //更新UI
    public void UpdataUi() {

        //头像
        Glide.with(MyInformationActivity.this).load(personalDataModel.getData().getHead()).into(icon);
        //毛玻璃
        Glide.with(MyInformationActivity.this).load(personalDataModel.getData().getHead())
                .crossFade(1000) //淡入淡出1000毫秒
                .bitmapTransform(new BlurTransformation(this, 15, 3))
                .into(maoboli);


        // Every field below falls back to a fixed placeholder when null, so the comparison texts
        // used later are never null.
        id.setText("ID：" + personalDataModel.getData().getId());

        // A missing area shows 北京市 both in the summary and in the area row.
        if(personalDataModel.getData().getArea()==null){
            juzhudiString="北京市";
        }else{
            juzhudiString =  personalDataModel.getData().getArea();
        }


        // Only "1" shows 男; any other value shows 女.
        if (personalDataModel.getData().getSex().equals("1")) {
           sexString="男";
        } else {
            sexString="女";
        }
        // Builds the summary line, for example sex "1", age 25 and height 170 give 男,25岁,170cm
        // plus the area; a null height shows 150.
        data.setText(sexString+","+
                personalDataModel.getData().getAge()+"岁,"+
                (personalDataModel.getData().getHeight()==null?"150":personalDataModel.getData().getHeight())+"cm,"+juzhudiString);
        // A null signature shows the placeholder prompt instead.
        if(personalDataModel.getData().getSignature()==null){
            sign.setText("正在构思一个伟大的签名...");
        }else{
            sign.setText(personalDataModel.getData().getSignature());
        }

        name.setText(personalDataModel.getData().getNickname());
        sex.setText(sexString);
        age.setText(personalDataModel.getData().getAge() + "岁");

        juzhudi.setText(juzhudiString);

        // The height row uses the same 150 fallback as the summary.
        if(personalDataModel.getData().getHeight()==null){
            height.setText("150cm");
        }else{
            height.setText(personalDataModel.getData().getHeight() + "cm");
        }

        if(personalDataModel.getData().getSalary()==null){
            money.setText("小于2000");
        }else{
            money.setText(personalDataModel.getData().getSalary());
        }


        // Null and "0" both show 未婚, and any other value shows 已婚, matching ids 0 and 1 in
        // MarragePicker.
        String merrageString;
        if(personalDataModel.getData().getMarriage()==null){
            merrageString="未婚";
        }else{
            if(personalDataModel.getData().getMarriage().equals("0")){
                merrageString="未婚";
            }else{
                merrageString="已婚";
            }
        }
        merrage.setText(merrageString);

        // 暂无 is the placeholder that the QQ and WeChat dialogs compare typed input against.
        if(personalDataModel.getData().getQq()==null){
            qq.setText("暂无");
        }else{
            qq.setText(personalDataModel.getData().getQq());
        }

        if(personalDataModel.getData().getWeixin()==null){
            weixin.setText("暂无");
        }else{
            weixin.setText(personalDataModel.getData().getWeixin());
        }

        if(personalDataModel.getData().getEduc()==null){
            educ.setText("初中及以下");
        }else{
            educ.setText(personalDataModel.getData().getEduc());
        }

        if(personalDataModel.getData().getOccup()==null){
            occup.setText("在校学生");
        }else{
            occup.setText(personalDataModel.getData().getOccup());
        }

        if(personalDataModel.getData().getBirthday()==null){
            birthday.setText("未填写");
        }else{
            birthday.setText(personalDataModel.getData().getBirthday());
        }


        if(personalDataModel.getData().getWeight()==null){
            weight.setText("未填写");
        }else{
            weight.setText(personalDataModel.getData().getWeight());
        }

        if(personalDataModel.getData().getStar()==null){
            star.setText("未填写");
        }else{
            star.setText(personalDataModel.getData().getStar());
        }


    }


    //设置各项点击监听
    public void SetLinener() {
        // Name, sex and age only show a toast and can't be edited here. AreaListener starts the
        // area fetch, and each remaining row calls GetData2 with its server type key and the index
        // that GetData2 maps to messages 3 to 8.
        ViewClickListener(name_lin, 1);
        ViewClickListener(sex_lin, 2);
        ViewClickListener(age_lin, 3);
        AreaListener();

        height_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetData2("height", 1);

            }
        });

        money_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetData2("salary", 2);

            }
        });
        educ_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetData2("educ", 3);

            }
        });

        occup_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetData2("occup", 4);

            }
        });

        weight_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetData2("weight", 5);

            }
        });

        star_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetData2("star", 6);

            }
        });

    }

    public void AreaListener() {
        // Sent once per profile load. The row's listener is set immediately, but it does nothing
        // until PickerView has set mArea.
        GetData("area", 1);
        juzhudi_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //地区列表到了才有选择器
                if (mArea != null) {
                    mArea.show();
                }
            }
        });
    }

    /**
     * Codes 1 to 3 pick which string resource to show in a toast; any other code makes the tap do
     * nothing.
     */
    public void ViewClickListener(View view, final int i) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == 1) {

                    ToastUtils.showShort(R.string.update_name);
                }
                if (i == 2) {
                    ToastUtils.showShort(R.string.update_sex);
                }

                if (i == 3) {

                    ToastUtils.showShort(R.string.update_age);
                }
            }
        });
    }


    /**
     * Builds a one-level picker from otherModel. Java passes the picker reference by value, so
     * reassigning view leaves the caller's field as it was, and only the returned picker is shown.
     * j is the handler code, 3 to 8.
     */
    private OptionsPickerView PickerOtherView(OptionsPickerView view, final TextView textView, final int j) {

            //初始值
            String string = textView.getText().toString().trim();
            // The labels are copied from otherModel in order, so index options1 in mItems matches
            // the same index in otherModel.getData(); the id lookup below depends on that.
            ArrayList<OtherModel.DataBean> mItems = new ArrayList<>();

            for (int i = 0; i < otherModel.getData().size(); i++) {
                mItems.add(new OtherModel.DataBean(otherModel.getData().get(i).getSelect()));
            }

            // On selection the text is set first and then compared with the string captured when
            // the picker was built, so choosing the value already shown sends no update.
            view =

                    new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            //返回的分别是三个级别的选中位置
                            String tx = mItems.get(options1).getPickerViewText();
                            textView.setText(tx);
                            String id = otherModel.getData().get(options1).getId();
                            // Maps handler codes 3 to 8 to TextChangedListener codes 2 to 7, for
                            // example 4 (salary) to 3, which posts salary_id with the chosen id.
                            switch (j) {
                                case 3:
                                    //身高
                                    TextChangedListener(height, 2, id, string);
                                    break;
                                case 4:
                                    //收入
                                    TextChangedListener(money, 3, id, string);
                                    break;
                                case 5:
                                    //学历
                                    TextChangedListener(educ, 4, id, string);
                                    break;
                                case 6:
                                    //职业
                                    TextChangedListener(occup, 5, id, string);
                                    break;
                                case 7:
                                    //体重
                                    TextChangedListener(weight, 6, id, string);
                                    break;
                                case 8:
                                    //星座
                                    TextChangedListener(star, 7, id, string);
                                    break;


                            }
                        }
                    })
                            .setContentTextSize(20)
                            .setDividerColor(Color.BLACK)
                            .setSelectOptions(0, 1)
                            .setBgColor(Color.WHITE)
                            .setTitleBgColor(Color.WHITE)
                            .setTitleColor(Color.BLACK)
                            .setCancelColor(Color.BLACK)
                            .setSubmitColor(Color.BLACK)
                            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                            .isCenterLabel(false)
                            .build();


            // A single list makes a one-level picker.
            view.setPicker(mItems);//一级选择器

        return view;
    }

    //地区省份
    private void PickerView() {
        //初始值
        String string = juzhudi.getText().toString();


        // mItems holds the top-level areas and area2Items holds their child names, kept parallel
        // so that options2 indexes the children of options1.
        ArrayList<AreaModel.DataBean> mItems = new ArrayList<>();

        ArrayList<ArrayList<String>> area2Items = new ArrayList<>();

        // Each top-level entry gets a child list, even an empty one, so both lists stay the same
        // length.
        for (int i = 0; i < areaModel.getData().size(); i++) {

            mItems.add(new AreaModel.DataBean(
                    areaModel.getData().get(i).getArea()));

            ArrayList<String> options2Items_01 = new ArrayList<>();

            for (int j = 0; j < areaModel.getData().get(i).getOptions().size(); j++) {
                options2Items_01.add(areaModel.getData().get(i).getOptions().get(j).getArea());
            }

            area2Items.add(options2Items_01);
        }


        mArea =

                new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String tx = mItems.get(options1).getPickerViewText()
                                + "  "
                                + area2Items.get(options1).get(options2);


                        // Ids come from areaModel at the same indexes as the labels. Example: ids
                        // 3 and 45 are sent as "3-45".
                        area1 = areaModel.getData().get(options1).getArea_id();
                        area2 = areaModel.getData().get(options1).getOptions().get(options2).getArea_id();

                        // The shown text is "parent  child" with two spaces. It is compared with
                        // the area text captured when this picker was built, so a repeat pick
                        // sends nothing.
                        juzhudi.setText(tx);

                        TextChangedListener(juzhudi,1,area1+"-"+area2,string);


                    }
                })
                        .setContentTextSize(20)
                        .setDividerColor(Color.BLACK)
                        .setSelectOptions(0, 1)
                        .setBgColor(Color.WHITE)
                        .setTitleBgColor(Color.WHITE)
                        .setTitleColor(Color.BLACK)
                        .setCancelColor(Color.BLACK)
                        .setSubmitColor(Color.BLACK)
                        .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                        .isCenterLabel(false)
                        .build();


        // Two lists make a two-level picker.
        mArea.setPicker(mItems, area2Items);//二级选择器
    }


    /**
     * Offers two fixed options whose list index is the id sent to the server: 0 for 未婚, 1 for 已婚.
     */
    public void MarragePicker() {

        //初始值
        String string=merrage.getText().toString();

        ArrayList<MerriageModel> mItems = new ArrayList<>();
        mItems.add(new MerriageModel(0, "未婚"));
        mItems.add(new MerriageModel(1, "已婚"));
        mMerragePickerView =

                new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {


                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // Unlike the other pickers, the comparison runs before setText: the view
                        // still shows the old value, so an update goes out only when the new label
                        // differs.
                        String tx = mItems.get(options1).getPickerViewText();
                        //婚姻状态
                        String merrage_id = options1 + "";

                        //此时显示的还是原来的婚姻状况，与新选的不同才修改
                        TextChangedListener(merrage,8,merrage_id,tx);

                        // Updated last, so the next comparison sees this choice.
                        merrage.setText(tx);
                    }
                })
                        .setContentTextSize(20)
                        .setDividerColor(Color.BLACK)
                        .setSelectOptions(0, 0)
                        .setBgColor(Color.WHITE)
                        .setTitleBgColor(Color.WHITE)
                        .setTitleColor(Color.BLACK)
                        .setCancelColor(Color.BLACK)
                        .setSubmitColor(Color.BLACK)
                        .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                        .isCenterLabel(false)
                        .build();


        mMerragePickerView.setPicker(mItems);

    }


    private void initTimePicker() {


        //初始值
        String string=birthday.getText().toString();

        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based: 0 is the first month and 11 the last.
        startDate.set(1969, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2000, 11, 28);
        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            // Compares the still-shown old date with the newly formatted one before updating the
            // view, so picking the day already shown sends nothing.
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                //此时显示的还是原来的日期，与新选的不同才修改
                TextChangedListener(birthday,9,getTime(date),getTime(date));
                birthday.setText(getTime(date));
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setLabel("年","月","日","","","")
                .setDividerColor(Color.BLACK)
                .setTitleColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate,endDate)//起始终止年月日设定
                .build();


    }

    private String getTime(Date date) {
        // Formats dates as yyyy-MM-dd, the same text that is shown and sent as birthday.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    //监听内容是否改变
    public void TextChangedListener(TextView text,int i,String contend,String before) {
        // Sends nothing when the view's text equals before; callers decide whether the view
        // already holds the new value or still the old one.
        if(!(text.getText().toString().equals(before))){
            // Maps each code to the server's type key: 1 area_id, 2 to 7 the option ids, 8
            // marriage, 9 birthday, 10 qq, 11 weixin; unknown codes send nothing.
            switch (i){
                case 1:

                    UpdataPresonal("area_id",contend);

                    break;
                //身高
                case 2:

                    UpdataPresonal("height_id",contend);

                    break;
                //收入
                case 3:


                    UpdataPresonal("salary_id",contend);
                    break;
                //学历
                case 4:
                    UpdataPresonal("educ_id",contend);
                    break;
                //职业
                case 5:
                    UpdataPresonal("occup_id",contend);
                    break;
                //体重
                case 6:
                    UpdataPresonal("weight_id",contend);
                    break;
                //星座
                case 7:
                    UpdataPresonal("star_id",contend);
                    break;
                //婚姻状态
                case 8:
                    UpdataPresonal("marriage",contend);
                    break;
                //出生日期
                case 9:
                    UpdataPresonal("birthday",contend);
                    break;
                //QQ号
                case 10:

                    UpdataPresonal("qq",contend);

                    break;
                //微信号
                case 11:

                    UpdataPresonal("weixin",contend);

                    break;
            }
        }
    }

    //修改个人信息
    public void UpdataPresonal(String type,String param){
        // Posts one changed field as type and param, signed like every other request.
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("type", type);
        // param is an id from a picker, the marriage index, a yyyy-MM-dd date, or raw QQ or WeChat
        // text.
        maps.put("param",param);

        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/me/update_personal_data", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
               Gson gson=new Gson();
                nullModel=gson.fromJson(result, NullModel.class);

                Log.e("我成功了",nullModel.getMsg());
                Log.e("我成功了",nullModel.getCode()+"");

                // The update dialog appears only once the reply is in. Message 10 or 12 closes it,
                // and any other code closes it right away.
                dialog2.show();

                // Success doesn't refresh personalDataModel; only the TextView reflects the
                // change.
                if(nullModel.getCode()==10000){
                    handler.sendEmptyMessageDelayed(10,100);
                }else if(nullModel.getCode()==10003){
                    handler.sendEmptyMessageDelayed(12,100);
                }else{
                    dialog2.close();
                }
            }
        });

    }

}
