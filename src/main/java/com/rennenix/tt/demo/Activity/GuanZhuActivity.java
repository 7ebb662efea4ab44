/*
 * Shows a two-page swipeable screen: a TabLayout linked to a ViewPager whose adapter serves
 * fragments from the list field, with each tab's title taken from the titles list at the same
 * index. onCreate must find the views, fill both lists, then attach the adapter and link the tabs,
 * because the adapter reads the activity's lists directly rather than holding its own copies.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Fragment.LookMeFragment;
import com.rennenix.tt.demo.Fragment.MeLookFragment;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GuanZhuActivity extends BaseActivity {
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    private List<Fragment> list;
    private List<String> titles;
    private MyFragmentAdapter myAdapter;
    private LinearLayout view;

    /**
     * RequiresApi marks that setNavigationBarColor below needs Lollipop (API 21) or later.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_zhu);
        // initView must run before setAdapter and setupWithViewPager, which would otherwise act on
        // null fields.
        initView();
        view = (LinearLayout) findViewById(R.id.activity_guan_zhu);
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        //数据源
        list = new ArrayList<>();

        MeLookFragment meLookFragment = new MeLookFragment();
        LookMeFragment lookMeFragment = new LookMeFragment();
        list.add(meLookFragment);
        list.add(lookMeFragment);
        titles = new ArrayList<>();
        titles.add("关注我的");
        titles.add("我关注的");

        myAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myAdapter);
        // The tabs take their labels from getPageTitle, so titles needs one entry per fragment in
        // list.
        mTablayout.setupWithViewPager(mViewPager);
        // With only two pages, a limit of 2 keeps both fragments built while either one is shown.
        mViewPager.setOffscreenPageLimit(2);
    }


    //初始化所有控件
    private void initView() {
        mTablayout = (TabLayout) findViewById(R.id.tablayout_guanzhu);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_guanzhu);
    }
    public void BackClick_GuanZhu(View view) {
        finish();
    }
    public void ShengJiClick_GuanZhu(View view) {
        Intent intent = new Intent(this, KaiTongVipActivity.class);
        startActivity(intent);
    }


    public class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the outer activity's list, so positions 0 and 1 return the two fragments added
            // in onCreate.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size()>0?list.size():0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
