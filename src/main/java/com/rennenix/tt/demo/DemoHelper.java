package com.rennenix.tt.demo;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.rennenix.tt.demo.Bean.DemoModel;

import java.util.Map;

/**
 * Sets up the chat client and tells the chat kit the saved contacts (nickname, avatar).
 */
public class DemoHelper {
    private static DemoHelper instance;
    private DemoModel demoModel;
    private Map<String, EaseUser> contactList;

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        demoModel = new DemoModel(context);
        contactList = null;
        EMClient.getInstance().init(context);
    }

    /** Re-reads the saved contacts and hands the chat kit a provider for them. */
    public void setEaseUIProviders() {
        contactList = demoModel.getContactList();
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
    }

    public EaseUser getUserInfo(String username) {
        if (contactList == null) {
            contactList = demoModel.getContactList();
        }
        EaseUser user = contactList.get(username);
        return user != null ? user : new EaseUser(username);
    }
}
