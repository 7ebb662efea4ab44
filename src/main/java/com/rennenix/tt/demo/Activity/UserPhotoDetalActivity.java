/*
 * Shows a user's photos one per page in a ViewPager, starting at the position chosen in the grid.
 * onCreate reads Token and Uid from preferences, and url, page, user_id and user_type from the
 * intent. getData then posts a signed request to that url. On code 10000 the handler builds one
 * ImageView per returned item, loads each photo with Glide, installs MyPagerAdapter and moves to
 * page. The inner adapter reads the list field directly, so list must be built before the adapter
 * is set.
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

public class UserPhotoDetalActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<ImageView> list;
    private List<String> strList;
    /**
     * Url is the endpoint chosen by the starting screen through the "url" extra, rather than a
     * fixed address.
     */
    private String Token, Uid, user_idString, user_typeString, Url;
    private SharedPreferences sharedPreferences;
    private String signStr;
    private String systemtimes;
    /**
     * Defaults to 0, the first page, when the extra is absent.
     */
    private int page;
    private UploadPhotoModel uploadPhotoModel;
    private LinearLayout view;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo_detal);
        view = (LinearLayout) findViewById(R.id.activity_user_photo_detal);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        viewPager = (ViewPager) findViewById(R.id.viewpager_detal);
        sharedPreferences = getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        Url = getIntent().getStringExtra("url");
        page = getIntent().getIntExtra("page", 0);
        user_idString = getIntent().getStringExtra("user_id");
        user_typeString = getIntent().getStringExtra("user_type");
        getData();
    }

    private void getData() {
        // getSign must run first so that systemtimes is set for the timestamp entry below.
        String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("user_id", user_idString);
        maps.put("user_type", user_typeString);
        BaseXutils xutils = new BaseXutils();
        xutils.post(Url, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("相d数据", result);
                uploadPhotoModel = gson.fromJson(result, UploadPhotoModel.class);
                Log.e("相册数据", uploadPhotoModel.getMsg());
                Log.e("相册数据", uploadPhotoModel.getCode() + "");
                // Any other code leaves the pager with no adapter, so nothing is shown.
                if (uploadPhotoModel.getCode() == 10000) {
                    handler.sendEmptyMessageAtTime(1, 1000);
                }
            }
        });
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A new list replaces any earlier one, so the pages come only from the latest
                    // response.
                    list = new ArrayList<>();
                    // One ImageView is made per returned item, in response order, so pager index i
                    // matches grid index i.
                    for (int i = 0; i < uploadPhotoModel.getData().size(); i++) {
                        ImageView img = new ImageView(UserPhotoDetalActivity.this);
                        // Glide loads into img in the background, so a page can appear before its
                        // image.
                        Glide.with(UserPhotoDetalActivity.this).load(uploadPhotoModel.getData().get(i).getPhoto()).into(img);
                        list.add(img);
                    }


                    viewPager.setAdapter(new MyPagerAdapter());
                    // Called after setAdapter, because before that there are no items to move to.
                    viewPager.setCurrentItem(page);


                    break;

            }

        }
    };

    /**
     * A non-static inner class that reads the activity's current list field. getCount,
     * instantiateItem and destroyItem all index into that one list.
     */
    public class MyPagerAdapter extends PagerAdapter {

        //页卡中的条目的个数
        @Override
        public int getCount() {
            return list.size();
        }

        //判断view是否为当前对象
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        //instantiateItem: 实例化item
        //container: 显示item的容器。。viewpager
        //position: item的位置。。。 从0

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //把list里面的条目添加到container容器中。。。
            container.addView(list.get(position));
            // The page key returned here is the ImageView itself, which is why isViewFromObject
            // can compare by identity.
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the same ImageView that was added for this position. The view stays in list,
            // so it can be added again when the user swipes back.
            container.removeView(list.get(position));
        }
    }

    /**
     * Joins the values of appkey, adjusted timestamp, secret and token in MapUtils.sortMapByValue
     * order and hashes them with MD5Utils.encode. It also sets systemtimes, which getData reads
     * next.
     */
    public String getSign() {
        Map<String, String> resultMap;
        signStr = "";
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            signStr += entry.getValue();
        }
        return MD5Utils.encode(signStr);
    }

    /**
     * Only finishes, returning to the grid screen underneath.
     */
    public void BackClick_UserphotoDetal(View view){
        finish();
    }
}
