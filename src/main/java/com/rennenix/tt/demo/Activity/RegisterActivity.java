/*
 * Drives the registration screen: it reads nickname, password, sex and an age chosen from a
 * picker, checks them, and posts a signed request to the registration URL. A success code (10000)
 * starts a chat-SDK login through EMClient, using the returned uid and the MD5 digest of the
 * password. That login's success sends handler message 1, which saves the token, uid and profile
 * fields to the "MyLogin" preferences, opens MeDataActivity and finishes both
 * FirstActivity.instance and this screen. Each known error code becomes a delayed handler message
 * (3 to 8) that closes the loading dialog and shows a toast.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.AgeModel;
import com.rennenix.tt.demo.Bean.RegisterModel;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//注册
public class RegisterActivity extends BaseActivity {
    /**
     * Built by initShengaoPcker over mAgeItems, so initData must fill the list first.
     */
    private OptionsPickerView mAgePickerView;
    /**
     * Holds 43 entries, "18岁" through "60岁", one per picker row.
     */
    private ArrayList<AgeModel> mAgeItems = new ArrayList<>();
    private TextView mAge;
    private EditText mName;
    private EditText mPwd;
    private String nameString;
    private String pwdString;
    /**
     * "1" is the male button and "2" the female one; RegClick recomputes it from the checked
     * button on every click.
     */
    private String sex = "1";
    private String ageString;
    private RadioGroup mRadioGroup;
    private RadioButton mNv;
    private RadioButton mNan;
    /**
     * Reused across requests; each call overwrites the same three keys, so the signature always
     * covers exactly appkey, secret and timestamp.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Concatenation of the sorted signing values; ToYanzheng resets it before each build so
     * earlier requests do not leak in.
     */
    private String string = "";
    private String systemtimes;
    private RegisterModel registerModel;
    private LoadingDialog dialog;
    /**
     * Public and static, filled only in handler case 1 from the registration response, so other
     * classes can read it after a successful registration.
     */
    public static String Token;
    public static String Uid;
    private SharedPreferences sharedPreferences;
    private LinearLayout view;
    /**
     * Turns true only when the picker confirms a choice, so RegClick never parses mAge's initial
     * text as an age.
     */
    private Boolean isOnclick = false;

    /**
     * Maps the message codes sent after the registration and chat login callbacks to UI work;
     * every branch closes the loading dialog that ToYanzheng showed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    //注册成功，保存Token和Uid后跳转到资料页面
                    dialog.close();
                    // registerModel is the response parsed in ToYanzheng, which must have had code
                    // 10000 to reach here.
                    Token = registerModel.getData().getToken();
                    Uid = registerModel.getData().getUid()+"";
                    // Runs before the next screen starts, so the saved values are already
                    // committed when it opens.
                    setSharedPreferences();
                    Intent intent = new Intent(RegisterActivity .this, MeDataActivity.class);
                    startActivity(intent);
                    // Relies on the static FirstActivity.instance having been set, and removes
                    // that screen from the back stack.
                    FirstActivity.instance.finish();
                    finish();
                    break;

                case 3:
                    //系统错误
                    dialog.close();
                    ToastUtils.showShort(R.string.system_error);
                    break;
                case 4:
                    //缺少参数
                    dialog.close();
                    ToastUtils.showShort(R.string.canshu_not_null);
                    break;
                case 5:
                    //数据错误
                    dialog.close();
                    ToastUtils.showShort(R.string.data_wrong);
                    break;
                case 6:
                    //参数错误
                    dialog.close();
                    ToastUtils.showShort(R.string.canshu_wrong);
                    break;
                case 7:
                    //昵称已存在
                    dialog.close();
                    ToastUtils.showShort(R.string.nickname_have);
                    break;
                case 8:
                    //网络错误
                    dialog.close();
                    ToastUtils.showShort(R.string.intent_wrong);
                    break;
            }
        }
    };


    /**
     * setNavigationBarColor needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        view = (LinearLayout) findViewById(R.id.activity_register);
        // Bottom padding equal to the height ScreenUtils reports, keeping the layout clear of the
        // navigation bar.
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        // initData runs before initShengaoPcker because the picker is handed mAgeItems.
        initData();
        initViews();
        initShengaoPcker();
        dialog = new LoadingDialog(this,"正在注册中...");
        // Same preferences file that setSharedPreferences writes to.
        sharedPreferences = getSharedPreferences("MyLogin",
                Context.MODE_PRIVATE);

    }

    /**
     * 获取数据
     */
    private void initData() {
        // i runs 0 to 42 inclusive, so labels go from 18 to 60.
        for (int i = 0; i <= 42; i++) {
            mAgeItems.add(new AgeModel((18 + i) + "岁"));
        }
    }

    /**
     * 初始化布局组件，
     */
    private void initViews() {
        mName = (EditText) findViewById(R.id.name_register);
        mPwd = (EditText) findViewById(R.id.pwd_register);
        mAge = (TextView) findViewById(R.id.age_register);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_register);
        mNan = (RadioButton) findViewById(R.id.radio_nan_register);
        mNv = (RadioButton) findViewById(R.id.radio_nv_register);
    }


    /**
     * @Description:立即注册接口
     */
    public void RegClick(View view) {
        nameString = mName.getText().toString().trim();
        pwdString = mPwd.getText().toString().trim();
        ageString = null;
        if (isOnclick){
            // Every label is two digits plus "岁", so the first two characters are the number, e.g.
            // "25岁" gives "25".
            ageString = mAge.getText().toString().trim().substring(0,2);
        }
        // 以当前选中的性别为准
        sex = mRadioGroup.getCheckedRadioButtonId() == R.id.radio_nv_register ? "2" : "1";
        // Each click installs a new listener that replaces the previous one and keeps sex in step
        // with later changes.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_nan_register:
                        sex = "1";
                        break;
                    case R.id.radio_nv_register:
                        sex = "2";
                        break;
                }
            }
        });
        // The seven cases with at least one empty field are each matched by exactly one of these
        // checks; the case with all three filled falls through to the length checks below.
        if (TextUtils.isEmpty(nameString) && !TextUtils.isEmpty(ageString) && !TextUtils.isEmpty(pwdString)){
            ToastUtils.showShort("昵称不能为空");
        }
        if (TextUtils.isEmpty(nameString) && !TextUtils.isEmpty(ageString) && TextUtils.isEmpty(pwdString)){
            ToastUtils.showShort("昵称和密码不能为空");
        }
        if (!TextUtils.isEmpty(nameString) && TextUtils.isEmpty(ageString) && TextUtils.isEmpty(pwdString)){
            ToastUtils.showShort("密码和年龄不能为空");
        }
        if (!TextUtils.isEmpty(nameString) && TextUtils.isEmpty(ageString) && !TextUtils.isEmpty(pwdString)){
            ToastUtils.showShort("年龄不能为空");
        }
        if (TextUtils.isEmpty(nameString) && TextUtils.isEmpty(ageString)  && !TextUtils.isEmpty(pwdString)){
            ToastUtils.showShort("昵称和年龄不能为空");
        }
        if (TextUtils.isEmpty(nameString) && TextUtils.isEmpty(ageString) && TextUtils.isEmpty(pwdString)){
            ToastUtils.showShort("参数不能为空");
        }
        if (!TextUtils.isEmpty(nameString) && !TextUtils.isEmpty(ageString) && TextUtils.isEmpty(pwdString)){
            ToastUtils.showShort("密码不能为空");
        }
        if (!TextUtils.isEmpty(nameString) && !TextUtils.isEmpty(pwdString) && !TextUtils.isEmpty(ageString)) {
            // Checks run in order: an 11-character nickname shows the nickname message even if the
            // password is also too short.
            if (nameString.length() > 10) {
                ToastUtils.showShort("昵称控制在十个字符以内");
            } else if (pwdString.length() < 6) {
                ToastUtils.showShort("密码最少为6位数字加字母");
            } else {
                // The request is only built when a network is available.
                if (!HelperUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShort(R.string.intent_wrong);
                    return;
                }else
                ToYanzheng();
            }
        }
    }


    /**
     * @返回
     * @Description: 返回按钮
     */
    public void BackClick_Register(View view) {
        finish();
    }


    /*
   <---------------------------------选择年龄----------------------------------------->
   */
    public void PickerClick(View view) {
        // Hides the keyboard opened for the nickname field so it does not cover the picker.
        close(this,mName);
        mAgePickerView.show(view);
    }


    /**
     * 初始化年龄选择器
     */
    private void initShengaoPcker() {
        mAgePickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Only the first column index is used, into mAgeItems; the other two are ignored.
                String tx = mAgeItems.get(options1).getPickerViewText();
                mAge.setText(tx);
                isOnclick = true;
            }
        })
                .setContentTextSize(20)//设置内容文字大小
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setSelectOptions(0, 1)
                .setBgColor(Color.WHITE)//设置背景色
                .setTitleBgColor(Color.WHITE)//设置标题栏背景色
                .setTitleColor(Color.BLACK)//设置标题字体颜色
                .setCancelColor(Color.BLACK)//设置取消按钮文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
                .isCenterLabel(false)
                .build();
        mAgePickerView.setPicker(mAgeItems);  //一级选择器
    }


    public void YincangClick(View view) {
        // Uses the clicked view's window token, so it works whichever field holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * 关闭键盘
     */
    private void close (Context context, View editText) {
        // Hides the keyboard attached to the given view's window.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /*
   <---------------------------------《免责声明》用户使用协议----------------------------------------->
   */
    public void PrivacyClick(View view) {
        Intent intent = new Intent(RegisterActivity.this, PrivacyActivity.class);
        startActivity(intent);

    }



    /**
     * The signature is the MD5 of appkey, secret and timestamp values, concatenated in the order
     * MapUtils.sortMapByValue gives. Only the digest and the public fields are sent; the secret
     * itself is not in the request.
     */
    private void ToYanzheng() {
        string = "";
        // Seconds since the epoch, which Myapp.chazhi then shifts.
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("secret", DuiDuiUrl.secret);
        // Both the signed timestamp and the sent one are derived from the same systemtimes, so
        // they match, e.g. 1500000000 plus an offset of 5 gives 1500000005 in both places.
        map.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        // The concatenation order follows this sorted map, so changing the sort changes the
        // signature.
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);    //按Value进行排序
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string += entry.getValue();
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        // The sign field carries the digest of the concatenated values.
        maps.put("sign", MD5Utils.encode(string));
        maps.put("nickname", nameString);   //昵称
        maps.put("pwd", pwdString);   //密码
        maps.put("sex", sex);
        // ageString is the two-digit number cut from the picker label, never the "岁" suffix.
        maps.put("age", ageString);
        maps.put("open_ver", "1.00");
        BaseXutils baseXutils = new BaseXutils();
        baseXutils.post(DuiDuiUrl.RegisterUrl, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                // Fields are read from the parsed model with no null check before getCode is used.
                registerModel = gson.fromJson(result, RegisterModel.class);
                Log.e("长度", registerModel.getCode() + "");
                Log.e("长度", registerModel.getMsg() + "");
                // The dialog is shown only once a response arrives. Code 10000 goes on to the chat
                // login, and the six error codes each post a message 500 ms later. Any other code
                // leaves the screen unchanged.
                if (registerModel.getCode() == 10000) {
                    dialog.show();
                    LoginHuanxin();
                }

                if (registerModel.getCode() == 10001) {

                    dialog.show();
                    handler.sendEmptyMessageDelayed(3, 500);
                }
                if (registerModel.getCode() == 20001) {

                    dialog.show();
                    handler.sendEmptyMessageDelayed(4, 500);
                }
                if (registerModel.getCode() == 20003) {

                    dialog.show();
                    handler.sendEmptyMessageDelayed(5, 500);
                }
                if (registerModel.getCode() == 20004) {

                    dialog.show();
                    handler.sendEmptyMessageDelayed(6, 500);
                }
                if (registerModel.getCode() == 20005) {

                    dialog.show();
                    handler.sendEmptyMessageDelayed(7, 500);
                }
                if (registerModel.getCode() == 10003) {

                    dialog.show();
                    handler.sendEmptyMessageDelayed(8, 500);
                }
            }
        });
    }


    /*
   <---------------------------------将默认信息进行保存----------------------------------------->
*/
    public void setSharedPreferences() {
        // Writes every value that handler case 1 has just set or parsed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USER_NAME", nameString);
        // The same digest is used as the chat login password in LoginHuanxin.
        editor.putString("USER_PWD", MD5Utils.encode(pwdString));//只存摘要，不存明文密码
        editor.putString("Token", Token);
        editor.putString("Uid", Uid);
        editor.putString("VIP", registerModel.getData().getVip() + "");
        editor.putString("ID", registerModel.getData().getId() + "");
        // commit writes synchronously, so the values are stored before MeDataActivity starts.
        editor.commit();


    }

    /*
    <---------------------------------注册 登录环信---------------------------------------->
    */
    private void LoginHuanxin() {
        // Logs into the chat service with the server's uid and the MD5 password digest; its result
        // decides whether registration completes on this screen.
        EMClient.getInstance().login(registerModel.getData().getUid() + "", MD5Utils.encode(pwdString), new EMCallBack() {
            @Override
            public void onSuccess() {
                // The success path goes through the handler, so the saving and navigation in case
                // 1 run on the handler's thread one second later.
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(final int code, final String error) {
                // The dialog and toast are UI work, so the error path is moved onto the main
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.close();
                        Toast.makeText(getApplicationContext(), "注册失败，请重试", Toast.LENGTH_SHORT).show();
                        Log.e("记得记得", "注册失败" + code + "'" + error);
                    }
                });

            }
        });
    }
}
