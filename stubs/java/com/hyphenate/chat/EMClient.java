// Stand-in for the chat SDK (a chat service with no server here: messages live in the app's process
// and nobody answers them). Signs a user in and remembers them across restarts in the preferences
// file "em_client", as the SDK does.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private static final String KEY_USER = "current_user";

    private EMChatManager chatManager = new EMChatManager();
    private SharedPreferences preferences;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** Called once when the app starts: messages of an earlier run are gone, the signed-in user is not. */
    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("em_client", Context.MODE_PRIVATE);
        currentUser = preferences.getString(KEY_USER, null);
        chatManager = new EMChatManager();
    }

    /** No server checks the password; any non-empty name and password sign in. */
    public void login(String username, String password, EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(101, "username or password is empty");
            return;
        }
        if (!username.equals(currentUser)) {
            chatManager.clearConversations();
        }
        currentUser = username;
        if (preferences != null) {
            preferences.edit().putString(KEY_USER, username).commit();
        }
        callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
