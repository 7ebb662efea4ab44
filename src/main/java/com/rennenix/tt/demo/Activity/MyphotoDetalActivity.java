/*
 * Shows the user's photos full screen in a ViewPager, opened on the photo whose index arrives in
 * the page extra. It reposts the signed request to the url extra. On code 10000, handler message 1
 * builds one Glide-loaded ImageView per returned entry, sets MyPagerAdapter over them and jumps to
 * page. The pager adapter reads the same list field, so it is only attached after that list is
 * filled.
 */
package com.rennenix.tt.demo.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.UploadPhotoModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyphotoDetalActivity extends BaseActivity {

    private List<ImageView> list;
    private SharedPreferences sharedPreferences;
    private String Token;
    private String Uid;
    private String Url;
    private int page;
    private String user_idString, user_typeString;
    private UploadPhotoModel uploadPhotoModel;
    private ViewPager viewPager;
    private List<String> strList;
    private String systemtimes;
    private String string;
    private LinearLayout view;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myphoto_detal);
        view= (LinearLayout) findViewById(R.id.activity_myphoto_detal);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        viewPager = (ViewPager) findViewById(R.id.viewpager_detal);
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        Url = getIntent().getStringExtra("url");
        // Defaults to 0, the first photo, when the caller sets no page.
        page = getIntent().getIntExtra("page", 0);
        getData();
    }

    private void getData() {
        final String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // Valid because getSign, called just above, set systemtimes.
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("user_type", "1");
        BaseXutils xUtils = new BaseXutils();
        xUtils.post(Url, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("相dd数据", result);
                uploadPhotoModel = gson.fromJson(result, UploadPhotoModel.class);
                Log.e("相册数据", uploadPhotoModel.getMsg());
                Log.e("相册数据", "" + uploadPhotoModel.getCode());
                if (uploadPhotoModel.getCode() == 10000) {
                    // The 1000 passed here is an absolute time on the SystemClock.uptimeMillis
                    // clock, which is already past once the device has been up for a second. The
                    // message therefore runs on the next pass of the main looper, not one second
                    // later.
                    handler.sendEmptyMessageAtTime(1,1000);
                }
            }
        });
    }

    /**
     * Same signature as in the photo grid. The values of appkey, the offset timestamp, secret and
     * token are concatenated in the order MapUtils.sortMapByValue returns and hashed by
     * MD5Utils.encode. It also sets systemtimes for the caller's timestamp parameter.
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

    /**
     * The pages are the prebuilt ImageViews themselves. instantiateItem adds the view for a
     * position and returns it as the key, isViewFromObject compares by identity, and destroyItem
     * removes that same view. The list keeps every view referenced while the adapter is in use.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    list = new ArrayList<>();
                    for (int i = 0; i < uploadPhotoModel.getData().size(); i++) {
                        ImageView imageView = new ImageView(MyphotoDetalActivity.this);
                        // Glide loads each photo URL asynchronously into its view, so a page can
                        // show before its image arrives.
                        Glide.with(MyphotoDetalActivity.this).load(uploadPhotoModel.getData().get(i).getPhoto()).into(imageView);
                        list.add(imageView);
                    }
                    viewPager.setAdapter(new MyPagerAdapter());
                    // If page is past the last entry, ViewPager clamps it to the last page.
                    viewPager.setCurrentItem(page);
                    break;
                default:
                    break;
            }
        }
    };

    public void BackClick_MyphotoDetal(View view) {
        finish();
    }
}
