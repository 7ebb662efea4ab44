/*
 * Opens a one-to-one chat screen from the Bundle passed under the "conversation" extra, sets the
 * title to the peer's nickname, and hosts MyChatFragment3 with that same Bundle as its arguments.
 * When the bundle's "type" is "0", the peer's id, nickname and avatar come in the bundle and are
 * written into the in-memory contact map and the UserDao store before the EaseUI providers are
 * refreshed. Otherwise the nickname comes from DemoHelper's user lookup. A stored "VIP" flag
 * decides whether a notice view is shown.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.rennenix.tt.demo.BaseActivity;
import com.rennenix.tt.demo.Bean.DemoModel;
import com.rennenix.tt.demo.DemoHelper;
import com.rennenix.tt.demo.Fragment.MyChatFragment3;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.db.UserDao;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseActivity {
    private TextView name_text;
    private MyChatFragment3 myChatFragment;
    private SharedPreferences sharedPreferences;
    private Map<String, EaseUser> contactList;
    private DemoModel demoModel = null;
    private LinearLayout view;
    private String VIP;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        view = (LinearLayout) findViewById(R.id.activity_chat);
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));//底部留出虚拟导航栏的高度
        getWindow().setNavigationBarColor(Color.BLACK);

        name_text = (TextView) findViewById(R.id.nickname_chat);
        sharedPreferences = getSharedPreferences("MyLogin", MODE_PRIVATE);
        // A missing preference yields "", so only an explicit "0" shows the huifu_no_chat view;
        // any other value, including an absent one, hides it.
        VIP = sharedPreferences.getString("VIP","");
        demoModel = new DemoModel(this);
        if (VIP.equals("0")){
            findViewById(R.id.huifu_no_chat).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.huifu_no_chat).setVisibility(View.GONE);
        }

        //进入聊天页面需要的数据
        Bundle bundle = getIntent().getBundleExtra("conversation");

        // Type "0" carries the peer's profile in the bundle; any other type expects DemoHelper to
        // already know the user by "userId".
        if (bundle.getString("type").equals("0")){
            String hxIdFrom = bundle.getString("userId");
            String nickname = bundle.getString("nickname");
            String userPic = bundle.getString("avatar");
            name_text.setText(nickname);
            //更新、存储头像昵称
            EaseUser easeUser = new EaseUser(hxIdFrom);
            easeUser.setAvatar(userPic);
            easeUser.setNick(nickname);
            // Called for its side effect: it loads the contactList field from DemoModel when the
            // IM client reports a prior login and the field is still unset.
            getContactList();
            contactList.put(hxIdFrom,easeUser);
            UserDao dao = new UserDao(this);
            List<EaseUser> users = new ArrayList<>();
            users.add(easeUser);
            // The single new user is saved through UserDao, so the entry is stored beyond this
            // screen; the provider refresh follows the save.
            dao.saveContactList(users);
            //更新内存中的值
            DemoHelper.getInstance().setEaseUIProviders();
        }else {
            String userId = bundle.getString("userId");
            EaseUser user = DemoHelper.getInstance().getUserInfo(userId);
            name_text.setText(user.getNick());
        }

        myChatFragment = new MyChatFragment3();
        //传入需要参数
        myChatFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout_chat, myChatFragment).commit();

    }

    public void BackClick_Chat(View view) {
        finish();
    }

    public void ChongZhi(View view) {
        Intent intent = new Intent(this, KaiTongVipActivity.class);
        startActivity(intent);
    }

    /**
     * Loads contacts from DemoModel only while the field is null and the client reports a login,
     * then caches them in the field. Otherwise it returns a fresh empty Hashtable that is not
     * stored, so a later call tries the load again.
     */
    public Map<String, EaseUser> getContactList() {
        if (isLoggedIn() && contactList == null) {
            contactList = demoModel.getContactList();
        }
        return contactList == null ? new Hashtable<String, EaseUser>() : contactList;
    }

    /**
     * Delegates to the Hyphenate client's isLoggedInBefore check; getContactList skips loading
     * while it is false.
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

}
