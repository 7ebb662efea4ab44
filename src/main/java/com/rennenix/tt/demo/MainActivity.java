/*
 * Hosts four bottom tabs (home, message, local, me) in one container and switches between them
 * with a RadioGroup. initView creates all four fragments but adds only home. showFragment adds a
 * fragment the first time its tab is chosen; after that it hides the current fragment and shows
 * the chosen one, so each fragment keeps its state across switches. currentFragment tracks the
 * visible fragment, which is the one hidden on the next switch. A static instance and
 * getRadioGroup give other code access to the tab bar.
 */
package com.rennenix.tt.demo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rennenix.tt.demo.Fragment.HomeFragment;
import com.rennenix.tt.demo.Fragment.LocalFragment;
import com.rennenix.tt.demo.Fragment.MeFragment;
import com.rennenix.tt.demo.Fragment.MessageFragment;
import com.rennenix.tt.demo.Utils.ScreenUtils;

public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate and not cleared here, so it refers to the most recently created
     * MainActivity.
     */
    public static MainActivity instance = null;
    private FrameLayout container;
    public RadioGroup radioGroup;
    private RadioButton home, message, local, me;
    private HomeFragment homeFragment;
    private MessageFragment messageFragment;
    private LocalFragment localFragment;
    private MeFragment meFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Fragment currentFragment;
    private int id;
    private LinearLayout view;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);//四个页面由initView重新添加，不恢复旧的，免得重叠
        setContentView(R.layout.activity_main);
        view = (LinearLayout) findViewById(R.id.activity_main);
        instance = this;
        view.setPadding(0, 0, 0, ScreenUtils.getBottomStatusHeight(this));//底部留出虚拟导航栏的高度
        getWindow().setNavigationBarColor(Color.BLACK);
        initView();
        // The listener is attached after initView checks the first button, so that initial check
        // does not call showFragment and try to add homeFragment a second time.
        initListener();
    }

    private void initView() {
        container = (FrameLayout) findViewById(R.id.container_main);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        homeFragment = new HomeFragment();
        messageFragment = new MessageFragment();
        localFragment = new LocalFragment();
        meFragment = new MeFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container_main, homeFragment, "homeFragment");
        currentFragment = homeFragment;
        fragmentTransaction.commit();
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    }

    public View getRadioGroup() {
        return radioGroup;
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids not listed leave the current fragment in place.
                switch (checkedId) {
                    case R.id.home:
                        showFragment(homeFragment);
                        break;
                    case R.id.message:
                        showFragment(messageFragment);
                        break;
                    case R.id.local:
                        showFragment(localFragment);
                        break;
                    case R.id.me:
                        showFragment(meFragment);
                        break;
                }
            }
        });
    }

    private void showFragment(Fragment fg) {

        fragmentTransaction = fragmentManager.beginTransaction();
        // isAdded chooses between add and show, because adding an already-added fragment again
        // makes the FragmentManager throw.
        if (!fg.isAdded()) {
            fragmentTransaction.hide(currentFragment).add(R.id.container_main, fg);
        } else {
            fragmentTransaction.hide(currentFragment).show(fg);
        }
        // Updated before commit; the commit runs later, but the next switch only needs this
        // reference.
        currentFragment = fg;
        fragmentTransaction.commit();
    }


}
