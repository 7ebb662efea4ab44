// Stand-in for the chat UI kit (of a chat service with no server here): holds the app's user-profile
// provider, through which chat rows and conversation rows show a user's nickname and avatar.
package com.hyphenate.easeui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private EaseUserProfileProvider userProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    /** The provider's user, or a bare one when it has none. */
    public EaseUser getUser(String username) {
        EaseUser user = userProvider == null ? null : userProvider.getUser(username);
        return user != null ? user : new EaseUser(username);
    }

    public static void showUser(Context context, String username, ImageView avatarView, TextView nameView) {
        EaseUser user = getInstance().getUser(username);
        nameView.setText(user.getNick());
        ColorDrawable none = new ColorDrawable(Color.LTGRAY);
        Glide.with(context).load(user.getAvatar()).placeholder(none).error(none).into(avatarView);
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
