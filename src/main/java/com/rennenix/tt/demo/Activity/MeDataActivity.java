/*
 * Collects a user's profile details (occupation, education, monthly income, height, marriage
 * status and an optional head picture) and submits them to the register_perfect endpoint. On
 * create it reads the token and uid from the "MyLogin" preferences and requests the option lists
 * from register_datum. Handler message 1 then builds four pickers from that response and hooks
 * them to their rows, while the marriage picker is built locally from two fixed entries. Each
 * picker writes the chosen option id into a field that ToListener later sends, as a multipart
 * upload when a photo was taken and as a plain post otherwise. Server result codes become Handler
 * messages 2–7, which close the loading dialog and either open MainActivity or show an error
 * toast.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.rennenix.tt.demo.Bean.MerriageModel;
import com.rennenix.tt.demo.Bean.RegisterDatumModel;
import com.rennenix.tt.demo.Bean.RegisterPerfectModel;
import com.rennenix.tt.demo.MainActivity;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.DialogUtils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeDataActivity extends TakePhotoActivity {
    private TextView profession, education, money, heiht, marriage, wancheng;
    private LinearLayout profession_lin, education_lin, money_lin, heiht_lin, marriage_lin;
    private SharedPreferences sharedPreferences;
    private String Uid, Token, systemtimes;
    private RegisterDatumModel registerDatumModel;
    private RegisterPerfectModel registerPerfectModel;
    public OptionsPickerView professionPicker, heightPicker, educationPicker, moneyPicker, marriagePicker;
    /**
     * Defaults sent when the user never opens a picker: option id "1" for the four server-driven
     * lists and "0" (the first marriage entry) for marriage. The string field is only a scratch
     * buffer that getSign resets and fills.
     */
    private String pro_id = "1", educ_id = "1", height_id = "1", money_id = "1", mar_id = "0", string = "";
    private LoadingDialog dialog;
    private RelativeLayout view;
    private ImageView icon;
    /**
     * Becomes true once the photo sheet has been opened, even if the user then cancels, so
     * ToListener also checks that images is non-empty before uploading.
     */
    private boolean idSelect;
    private Uri imageUri;
    private TakePhoto takePhoto;
    /**
     * Holds at most one picture, because takeSuccess clears the list before adding the new result.
     */
    private ArrayList<TImage> images = new ArrayList<>();
    /**
     * Turns request outcomes into UI work: 1 means the option lists have arrived, 2 means profile
     * saved, and 3–7 are server error codes that each end with a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Needs registerDatumModel to be set and initView to have run; data entries 0 to 3
                // hold the occupation, education, income and height options in that order. The
                // built pickers are kept only in these locals, which the row listeners capture.
                case 1:
                    //职业
                    OptionsPickerView professionPicker =
                            getOptionsPicker(MeDataActivity.this.professionPicker, registerDatumModel.getData(), 0, profession);
                    SelectListener(profession_lin, professionPicker);
                    //学历
                    OptionsPickerView educationPicker =
                            getOptionsPicker(MeDataActivity.this.educationPicker, registerDatumModel.getData(), 1, education);
                    SelectListener(education_lin, educationPicker);
                    //月收入
                    OptionsPickerView moneyPicker = getOptionsPicker(MeDataActivity.this.moneyPicker, registerDatumModel.getData(), 2, money);
                    SelectListener(money_lin, moneyPicker);
                    //身高
                    OptionsPickerView heightPicker = getOptionsPicker(MeDataActivity.this.heightPicker, registerDatumModel.getData(), 3, heiht);
                    SelectListener(heiht_lin, heightPicker);
                    // The marriage row only reacts to taps after the option lists load, even
                    // though marriagePicker already exists from onCreate.
                    marriage_lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            marriagePicker.show();
                        }
                    });
                    break;
                // Success: stores the returned head thumbnail path for other screens, then opens
                // MainActivity and finishes so Back does not come back to this form.
                case 2:
                    dialog.close();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("head_thumb", registerPerfectModel.getData().getHead_thumb());
                    Log.e("AAA",registerPerfectModel.getData().getHead_thumb());
                    editor.commit();
                    Intent intent = new Intent(MeDataActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Cases 3 to 7 match server codes 10001, 20001, 20003, 20004 and 20006 as mapped
                // in ToListener.
                case 3:
                    dialog.close();
                    ToastUtils.showShort("系统错误");
                    break;
                case 4:
                    dialog.close();
                    ToastUtils.showShort("参数不能为空");
                    break;
                case 5:
                    dialog.close();
                    ToastUtils.showShort("数据处理失败");
                    break;
                case 6:
                    dialog.close();
                    ToastUtils.showShort("参数格式不正确");
                    break;
                case 7:
                    dialog.close();
                    ToastUtils.showShort("文件上传失败");
                    break;
            }
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_data);
        view = findViewById(R.id.activity_me_data);

        //根布局的调用
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(MeDataActivity.this));
        //设置虚拟按键颜色
        getWindow().setNavigationBarColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Token and Uid fall back to empty strings when absent; Token only feeds the signature,
        // while Uid is sent as the uid parameter.
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        //获取TakePhoto实例
        takePhoto = getTakePhoto();
        dialog = new LoadingDialog(MeDataActivity.this, "玩命加载中...");
        // Only starts the request; the picker setup that uses the views assigned by initView waits
        // for Handler message 1.
        getDatum();
        initView();
        MarragePicker();
        // A capture target named by the current millisecond time, with its parent folder created
        // if missing; its Uri goes to the photo sheet in Photo_MeDataClick.
        File file = new File(Environment.getExternalStorageDirectory(), "/temmp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        imageUri = Uri.fromFile(file);
        Log.e("鼎折覆餗", Uid);
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToListener();
            }
        });
    }

    private void initView() {
        education = findViewById(R.id.education_textview_me_data);
        money = findViewById(R.id.money_textview_me_data);
        heiht = findViewById(R.id.height_textview_me_data);
        profession = findViewById(R.id.profession_textview_me_data);
        marriage = findViewById(R.id.marriage_textview_me_data);
        education_lin = findViewById(R.id.education_me_data);
        money_lin = findViewById(R.id.money_me_data);
        heiht_lin = findViewById(R.id.height_me_data);
        profession_lin = findViewById(R.id.profession_me_data);
        marriage_lin = findViewById(R.id.marriage_me_data);
        wancheng = findViewById(R.id.wanChengClick);
        icon = findViewById(R.id.icon_touxiang);
    }

    /**
     * Takes a View argument so it can be bound as a click handler; opens the take-photo or
     * pick-photo sheet with the shared TakePhoto instance and capture Uri.
     */
    public void Photo_MeDataClick(View view) {
        idSelect = true;
        DialogUtils.SheetDialog(MeDataActivity.this, takePhoto, imageUri);
    }

    /**
     * Copies the option labels of dataList entry index into mItems, so the list position of a
     * label matches the position of its option. On selection the same position looks up the option
     * id, and index decides which id field receives it. Example: picking the third education entry
     * gives options1 = 2, so educ_id becomes data[1].options[2].id and the education text shows
     * that label. The Picker argument is not used.
     */
    public OptionsPickerView getOptionsPicker(OptionsPickerView Picker, List<RegisterDatumModel.DataBean> dataList,
                                          final int index, final TextView textView) {
        final ArrayList<RegisterDatumModel.DataBean.OptionsBean> mItems = new ArrayList<>();
        // The loop bound is read from registerDatumModel while the items come from dataList; the
        // Handler passes that same list, so the two agree.
        for (int i = 0; i < registerDatumModel.getData().get(index).getOptions().size(); i++) {
            mItems.add(new RegisterDatumModel.DataBean.OptionsBean(dataList.get(index).getOptions().get(i).getSelect()));
        }
        OptionsPickerView
                pickerView = new OptionsPickerView.Builder(MeDataActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = mItems.get(options1).getPickerViewText();
                String id = dataList.get(index).getOptions().get(options1).getId();
                switch (index) {
                    case 0:
                        pro_id = id;
                        break;
                    case 1:
                        educ_id = id;
                        break;
                    case 2:
                        money_id = id;
                        break;
                    case 3:
                        height_id = id;
                        break;
                }
                Log.e("AA数字", "" + options1);
                textView.setText(tx);
            }
        }).setContentTextSize(20).setDividerColor(Color.BLACK).setSelectOptions(0, 0).setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE).setTitleColor(Color.BLACK).setCancelColor(Color.BLACK).setSubmitColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK).isCenterLabel(false).build();
        // A single list gives a one-column picker, so only options1 is meaningful in the
        // listeners.
        pickerView.setPicker(mItems);
        return pickerView;
    }

    /**
     * Builds the marriage picker from two fixed entries. mar_id is the chosen position as text, so
     * 未婚 sends "0" and 已婚 sends "1".
     */
    public void MarragePicker() {
        final ArrayList<MerriageModel> mItems = new ArrayList<>();
        mItems.add(new MerriageModel(0, "未婚"));
        mItems.add(new MerriageModel(1, "已婚"));
        marriagePicker = new OptionsPickerView.Builder(MeDataActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = mItems.get(options1).getPickerViewText();
                mar_id = options1 + "";
                marriage.setText(tx);
            }
        }).setContentTextSize(20).setDividerColor(Color.BLACK).setSelectOptions(0, 0).setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE).setTitleColor(Color.BLACK).setCancelColor(Color.BLACK).setSubmitColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK).isCenterLabel(false).build();
        marriagePicker.setPicker(mItems);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * Replaces any earlier picture and shows its compressed file in the avatar view; that same
     * compressed path is what ToListener uploads.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        images.clear();
        images.add(result.getImage());
        Glide.with(this).load(new File(images.get(0).getCompressPath())).into(icon);
    }

    /**
     * Leaves without submitting anything.
     */
    public void Backclick_Me_Data(View view) {
        finish();
    }

    /**
     * getSign must run first because it sets systemtimes, which the timestamp below is built from
     * using the same expression, so the signed and sent timestamps match. The secret and token go
     * into the signature only; they are not request parameters.
     */
    public void ToListener() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", Integer.parseInt(systemtimes) + Myapp.chazhi + "");
        maps.put("sign", sign);
        maps.put("uid", "" + Uid);
        maps.put("occup_id", pro_id);
        maps.put("educ_id", educ_id);
        maps.put("salary_id", money_id);
        maps.put("height_id", height_id);
        maps.put("marriage", mar_id);
        Log.e("注册mar_id", mar_id);
        // Upload the head image only when the photo sheet was used and a picture was actually
        // returned; otherwise send the same fields without a file.
        if (idSelect && !images.isEmpty()) {
            Map<String, File> map2 = new HashMap<>();
            map2.put("head", new File(images.get(0).getCompressPath()));
            BaseXutils xutils = new BaseXutils();
            xutils.upLoadFile("http://api.service.example/v1/me/register_perfect", maps, map2, new BaseXutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    Gson gson = new Gson();
                    registerPerfectModel = gson.fromJson(result, RegisterPerfectModel.class);
                    Log.e("注册", registerPerfectModel.getMsg());
                    Log.e("注册", registerPerfectModel.getCode() + "");
                    // The dialog appears only after the response arrives. For a mapped code, the
                    // delayed message closes it about 500 ms later; any other code closes it at
                    // once with no message.
                    dialog.show();
                    // 10000 means saved (message 2); 10001, 20001, 20003, 20004 and 20006 map to
                    // messages 3 to 7 in that order.
                    if (registerPerfectModel.getCode() == 10000) {
                        handler.sendEmptyMessageDelayed(2, 500);
                    } else if (registerPerfectModel.getCode() == 10001) {
                        handler.sendEmptyMessageDelayed(3, 500);
                    } else if (registerPerfectModel.getCode() == 20001) {
                        handler.sendEmptyMessageDelayed(4, 500);
                    } else if (registerPerfectModel.getCode() == 20003) {
                        handler.sendEmptyMessageDelayed(5, 500);
                    } else if (registerPerfectModel.getCode() == 20004) {
                        handler.sendEmptyMessageDelayed(6, 500);
                    } else if (registerPerfectModel.getCode() == 20006) {
                        handler.sendEmptyMessageDelayed(7, 500);
                    } else {
                        dialog.close();
                    }
                }
            });
        } else {
            // Same parameters and code mapping as the upload branch, but sent as a plain post with
            // no head file.
            final BaseXutils xutils = new BaseXutils();
            xutils.post("http://api.service.example/v1/me/register_perfect", maps, new BaseXutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    Gson gson = new Gson();
                    registerPerfectModel = gson.fromJson(result, RegisterPerfectModel.class);
                    Log.e("哈哈哈", registerPerfectModel.getMsg());
                    Log.e("哈哈dsf哈", result);
                    Log.e("哈哈哈", registerPerfectModel.getCode() + "");
                    dialog.show();
                    if (registerPerfectModel.getCode() == 10000) {
                        handler.sendEmptyMessageDelayed(2, 500);
                    } else if (registerPerfectModel.getCode() == 10001) {
                        handler.sendEmptyMessageDelayed(3, 500);
                    } else if (registerPerfectModel.getCode() == 20001) {
                        handler.sendEmptyMessageDelayed(4, 500);
                    } else if (registerPerfectModel.getCode() == 20003) {
                        handler.sendEmptyMessageDelayed(5, 500);
                    } else if (registerPerfectModel.getCode() == 20004) {
                        handler.sendEmptyMessageDelayed(6, 500);
                    } else if (registerPerfectModel.getCode() == 20006) {
                        handler.sendEmptyMessageDelayed(7, 500);
                    } else {
                        dialog.close();
                    }
                }
            });
        }
    }

    /**
     * Takes the current time in whole seconds, stores it in systemtimes for the caller, and builds
     * appkey, timestamp, secret and token into a map. It orders them with MapUtils.sortMapByValue,
     * joins the values in that order with no separator, and returns the MD5Utils hash of the
     * result. An empty token adds nothing to the joined string.
     */
    public String getSign() {
        string = "";
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", Integer.parseInt(systemtimes) + Myapp.chazhi + "");
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        Log.e("差值", DuiDuiUrl.appkey);
        Log.e("差值", Integer.parseInt(systemtimes) + Myapp.chazhi + "");
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string += entry.getValue();
        }
        return MD5Utils.encode(string);
    }

    /**
     * Sends appkey, timestamp, sign and uid. Only code 10000 stores a usable model and triggers
     * the picker setup; any other code leaves the four rows without click handlers.
     */
    public void getDatum() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", Integer.parseInt(systemtimes) + Myapp.chazhi + "");
        maps.put("sign", sign);
        maps.put("uid", "" + Uid);
        final BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/me/register_datum", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                registerDatumModel = gson.fromJson(result, RegisterDatumModel.class);
                Log.e("哈哈哈", registerDatumModel.getMsg());
                Log.e("哈哈哈", registerDatumModel.getCode() + "");
                if (registerDatumModel.getCode() == 10000) {
                    // sendEmptyMessageAtTime takes an absolute uptime, and 100 ms of uptime is
                    // already past, so message 1 is delivered as soon as the looper reaches it.
                    handler.sendEmptyMessageAtTime(1, 100);
                }
            }
        });
    }

    /**
     * Makes a tap anywhere on the row open its picker; the picker's own listener then fills in the
     * row's text and id.
     */
    public void SelectListener(LinearLayout view, final OptionsPickerView pickerView) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerView.show();
            }
        });
    }
}
