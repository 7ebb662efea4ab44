/*
 * Lets the user set five friend-search criteria (age, height, area, education, salary) and submit
 * them to the server. On creation it reads Token and Uid from the "MyLogin" preferences, requests
 * the saved criteria (friends_defined) to fill the labels and ids, and requests the option lists
 * (friends_where) to build one wheel picker per row. Each network callback stores its parsed model
 * in a field and posts a message to the shared Handler, which does the UI work: 1 builds the
 * pickers, 2 closes and finishes after a save, 3 fills the saved values. Every request is signed
 * by getSign, which must run first because it sets systemtimes.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.FriendsModel;
import com.rennenix.tt.demo.Bean.MorenFindModel;
import com.rennenix.tt.demo.Bean.NullModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFriendActivity extends BaseActivity {
    private RelativeLayout age_re, local_re, height_re, educ_re, money_re;
    private OptionsPickerView mAge;
    private TextView age_text, local_text, height_text, educ_text, money_text, tijiao;
    private OptionsPickerView mLocal, mHeight, mEducation, mMoney;
    private SharedPreferences sharedPreferences;
    private FriendsModel friendsModel;
    /**
     * Ids sent to friends_update. Each starts as "0" and is replaced either by the saved criteria
     * from friends_defined or by a picker selection, whichever happens last.
     */
    private String age_id = "0", local_id = "0", height_id = "0", educ_id = "0", money_id = "0";
    /**
     * Read once in onCreate; an absent preference leaves "" in both the signature and the uid
     * parameter.
     */
    private String Uid, Token;
    /**
     * systemtimes holds the local clock seconds written by getSign; string accumulates the
     * concatenated values that get hashed.
     */
    private String systemtimes, string;
    private NullModel nullModel;
    private MorenFindModel morenFindModel;
    /**
     * dialog covers the save, dialog2 the load of saved criteria.
     */
    private LoadingDialog dialog, dialog2;
    private LinearLayout view;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);
        initView();
        view = (LinearLayout) findViewById(R.id.activity_find_friend);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));//底部留出虚拟导航栏的高度
        getWindow().setNavigationBarColor(Color.BLACK);

        sharedPreferences = getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        dialog = new LoadingDialog(this, "正在提交中...");
        dialog2 = new LoadingDialog(this, "玩命加载中...");
        // Both requests start back to back and their replies can arrive in either order, since
        // each callback only posts its own message.
        MorenZhi();
        GetData();
    }

    private void initView() {
        age_re = (RelativeLayout) findViewById(R.id.age_find);
        local_re = (RelativeLayout) findViewById(R.id.local_find);
        height_re = (RelativeLayout) findViewById(R.id.height_find);
        educ_re = (RelativeLayout) findViewById(R.id.education_find);
        money_re = (RelativeLayout) findViewById(R.id.money_find);

        age_text = (TextView) findViewById(R.id.age_find_friend);
        local_text = (TextView) findViewById(R.id.local_find_friend);
        height_text = (TextView) findViewById(R.id.height_find_friend);
        educ_text = (TextView) findViewById(R.id.education_find_friend);
        money_text = (TextView) findViewById(R.id.money_find_friend);
        tijiao = (TextView) findViewById(R.id.tijiao_find);
    }

    public void BackClick_Findfriend(View view) {
        finish();
    }

    //点击监听
    public void ClickListener(View view, final OptionsPickerView pickerView) {
        // setOnClickListener replaces any earlier listener, so each row opens only the picker
        // built for it most recently.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerView.show();
            }
        });
    }

    //初始化选择器
    public OptionsPickerView initOptionPicker(OptionsPickerView pickerview, final List<FriendsModel.DataBean> dataBeans, final int position, final TextView textView) {
        //该方法返回的是OptionsPickerView对象，按需求来配置属性
        final ArrayList<FriendsModel.DataBean.OptionsBean> mItems = new ArrayList<>();
        // position selects the category in the server list: 0 age, 1 height, 2 area, 3 education,
        // 4 salary, matching the switch below. The loop bound comes from the friendsModel field
        // while the items come from dataBeans; the handler passes friendsModel.getData(), so both
        // refer to the same list.
        for (int i = 0; i < friendsModel.getData().get(position).getOptions().size(); i++) {
            mItems.add(new FriendsModel.DataBean.OptionsBean(dataBeans.get(position).getOptions().get(i).getSelect()));
        }
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String str = mItems.get(options1).getPickerViewText();
                // options1 indexes both mItems and the server's option list, which line up because
                // mItems was built from that list in the same order. For example, choosing the
                // third age label sets age_id to the id of options entry 2.
                String id = dataBeans.get(position).getOptions().get(options1).getId();

                // Only the first wheel index matters; option2 and options3 are ignored because the
                // picker is given a single-level list.
                switch (position) {
                    case 0:
                        age_id = id;
                        break;
                    case 1:
                        height_id = id;
                        break;
                    case 2:
                        local_id = id;
                        break;
                    case 3:
                        educ_id = id;
                        break;
                    case 4:
                        money_id = id;
                        break;
                }
                // The label shows the option text, while the id stored above is what gets
                // submitted.
                textView.setText(str);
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
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(false)
                .build();
        // A single list gives one wheel column; setSelectOptions(0, 0) starts it on the first
        // entry.
        pickerView.setPicker(mItems);
        return pickerView;
    }

    private void GetData() {
        // getSign must run before the timestamp is built, because it is what assigns systemtimes.
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // The timestamp is local seconds plus Myapp.chazhi, the offset to server time. With local
        // 1000 and chazhi 5 it sends "1005", the same value that was hashed in getSign.
        maps.put("timestamp",Integer.parseInt(systemtimes)+Myapp.chazhi+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.app.example/v1/me/friends_where", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                friendsModel = gson.fromJson(result, FriendsModel.class);
                Log.e("AAA ", friendsModel.getMsg());
                Log.e("AAA", friendsModel.getCode() + "");
                // Only code 10000 counts as success. Any other code leaves the pickers unbuilt,
                // and the rows then have no click listener.
                if (friendsModel.getCode() == 10000) {
                    // sendEmptyMessageAtTime takes an uptimeMillis value; 100 is already in the
                    // past, so message 1 is delivered as soon as the looper reaches it.
                    handler.sendEmptyMessageAtTime(1, 100);
                }
            }
        });
    }

    /**
     * 生成请求签名
     *
     * @return 签名字符串
     */

    public String getSign() {
        // Resets the accumulator so a repeated call does not hash values left from the previous
        // signature.
        string = "";
        // Seconds since the epoch, stored in systemtimes so callers send exactly the timestamp
        // that was signed.
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        // Adds the server offset here too, so the signed timestamp equals the one put in the
        // request map.
        map.put("timestamp", Integer.parseInt(systemtimes)+Myapp.chazhi+"");
        // secret and token go into the signature only; the request maps carry appkey, timestamp,
        // sign and uid.
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);

        // The map is sorted by value, not by key, so the concatenation order depends on the values
        // themselves.
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        //遍历排序后的字典，将所有的值拼接成字符串
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string += entry.getValue();
        }
        return MD5Utils.encode(string);
    }

    /**
     * Submits the five current ids. A row the user never changed sends either the saved id from
     * friends_defined or "0".
     */
    private void ToBaocun() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", Integer.parseInt(systemtimes)+Myapp.chazhi+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        Log.e("AAA", local_id);
        maps.put("f_age_id", age_id);
        maps.put("f_area_id", local_id);
        maps.put("f_height_id", height_id);
        maps.put("f_educ_id", educ_id);
        maps.put("f_salary_id", money_id);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.app.example/v1/me/friends_update", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                nullModel = gson.fromJson(result, NullModel.class);
                Log.e("AAA哈", nullModel.getMsg());
                Log.e("AAA哈", nullModel.getCode() + "");
                // The saving dialog opens only once a reply has arrived and stays open until
                // message 2 or the failure branch closes it.
                dialog.show();
                if (nullModel.getCode() == 10000) {

                    // On success the dialog is closed and the screen finished 100 ms later through
                    // message 2; on failure the dialog is closed and the user stays on the screen.
                    handler.sendEmptyMessageDelayed(2, 100);
                } else {
                    dialog.close();
                }
            }
        });
    }

    public void TiJiao_Find(View view) {
        ToBaocun();

    }

    /**
     * Created when the activity is constructed on the main thread, so it runs on the UI looper;
     * every view update for the network replies goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Positions passed here are 0 age, 2 area, 1 height, 3 education, 4 salary,
                    // and each must match the case in onOptionsSelect that stores its id.
                    OptionsPickerView mAgePickerView = initOptionPicker(mAge, friendsModel.getData(), 0, age_text);
                    ClickListener(age_re, mAgePickerView);
                    OptionsPickerView mLocalPickerView = initOptionPicker(mLocal, friendsModel.getData(), 2, local_text);
                    ClickListener(local_re, mLocalPickerView);
                    OptionsPickerView mHeightPickerView = initOptionPicker(mHeight, friendsModel.getData(), 1, height_text);
                    ClickListener(height_re, mHeightPickerView);
                    OptionsPickerView mEducationPickerView = initOptionPicker(mEducation, friendsModel.getData(), 3, educ_text);
                    ClickListener(educ_re, mEducationPickerView);
                    OptionsPickerView mMoneyPickerView = initOptionPicker(mMoney, friendsModel.getData(), 4, money_text);
                    ClickListener(money_re, mMoneyPickerView);
                    break;
                case 2:
                    dialog.close();
                    finish();
                    break;
                case 3:
                    dialog2.close();
                    // A null field in the saved criteria gives a fixed default label while the id
                    // stays "0"; a non-null field sets both the label and the id.
                    if (morenFindModel.getData().getF_age() == null) {
                        age_text.setText("15到20岁");
                    } else {
                        age_text.setText(morenFindModel.getData().getF_age());
                        age_id = morenFindModel.getData().getF_age_id();
                    }

                    if (morenFindModel.getData().getF_area() == null) {
                        local_text.setText("北京市");
                    } else {
                        local_text.setText(morenFindModel.getData().getF_area());
                        local_id = morenFindModel.getData().getF_area_id();
                    }
                    if (morenFindModel.getData().getF_height() == null) {
                        height_text.setText("150CM-160CM");
                    } else {
                        height_text.setText(morenFindModel.getData().getF_height());
                        height_id = morenFindModel.getData().getF_height_id();
                    }
                    if (morenFindModel.getData().getF_educ() == null) {
                        educ_text.setText("初中及以下");
                    } else {
                        educ_text.setText(morenFindModel.getData().getF_educ());
                        educ_id = morenFindModel.getData().getF_educ_id();
                    }
                    if (morenFindModel.getData().getF_salary() == null) {
                        money_text.setText("小于2000");
                    } else {
                        money_text.setText(morenFindModel.getData().getF_salary());
                        money_id = morenFindModel.getData().getF_salary_id();
                    }

                    break;
            }
        }
    };

    /**
     * Loads the user's saved criteria from friends_defined. dialog2 appears once the reply arrives
     * and closes in message 3 on success, or right away otherwise.
     */
    private void MorenZhi() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp",Integer.parseInt(systemtimes)+Myapp.chazhi+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.app.example/v1/me/friends_defined", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                dialog2.show();
                morenFindModel = gson.fromJson(result, MorenFindModel.class);
                Log.e("默认", morenFindModel.getMsg());
                Log.e("默认", morenFindModel.getCode() + "");
                if (morenFindModel.getCode() == 10000) {

                    handler.sendEmptyMessageDelayed(3, 100);
                } else {
                    dialog2.close();
                }
            }
        });
    }
}
