/*
 * Robolectric tests that drive the chat screens against the test server and the chat client. They
 * open profiles and chats, inject incoming messages, send text and check list rows, message
 * attributes and started intents. Each test first signs in through chatIn, which also logs the
 * chat client in, and only then calls receive or opens a chat, because receive addresses its
 * message to the current chat user. All helpers target the single peer PEER. After each click,
 * settle idles the main looper for 200 ms so posted and delayed work has run before anything is
 * asserted.
 */
package com.rennenix.tt.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.rennenix.tt.demo.Activity.ChatActivity;
import com.rennenix.tt.demo.Activity.FirstActivity;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Activity.LoginActivity;
import com.rennenix.tt.demo.Activity.PanduanActivity;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.db.UserDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {
    /**
     * Every helper uses this one id: receive sends from it, and tapChatOnProfile and openChat open
     * it.
     */
    private static final String PEER = "90001"; // 小雨 on the server

    @Test
    public void profileChatButtonOpensNamedChatAndSavesContact() throws Exception {
        // The VIP flag "1" lets the profile's chat button lead into the chat; the second test
        // shows that "0" gets a dialog instead.
        chatIn("1");
        // The greeting is received before the chat opens, so it is already row 0 of the message
        // list.
        receive("你好");
        InformationActivity info = tapChatOnProfile();
        // start checks that the profile started ChatActivity before building it from the same
        // intent.
        ChatActivity chat = start(shadowOf(info).getNextStartedActivity(), ChatActivity.class);
        assertEquals("小雨", text(chat, R.id.nickname_chat));
        // Opening the chat stored the peer in the local contact list, keyed by PEER.
        EaseUser saved = new UserDao(app()).getContactList().get(PEER);
        assertEquals("小雨", saved.getNick());
        // The saved avatar must be a file URL on the test server.
        assertTrue(saved.getAvatar().startsWith(server.baseUrl() + "/files/"));
        // the peer's row is named from the saved contact; its avatar opens the profile
        View row = row(chat, R.id.ease_message_list, 0);
        assertEquals("小雨", text(row, R.id.ease_row_name));
        assertEquals("你好", text(row, R.id.ease_row_text));
        row.findViewById(R.id.ease_row_avatar).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        // The peer's avatar opens the profile with user_type "0"; in the VIP test the user's own
        // avatar uses "1".
        assertEquals(PEER, profile.getStringExtra("user_id"));
        assertEquals("0", profile.getStringExtra("user_type"));
    }

    @Test
    public void nonVipCannotChatAndIsSentToVipPlans() throws Exception {
        // The VIP flag is "0", so the chat must be refused.
        chatIn("0");
        InformationActivity info = tapChatOnProfile();
        // No screen opens, only a dialog, whose positive button leads to the VIP plans.
        assertNull(shadowOf(info).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertOpens(info, KaiTongVipActivity.class);

        // The chat screen opened directly must also gate a non-VIP user: the input menu is hidden
        // and the banner shown instead.
        ChatActivity chat = openChat();
        assertEquals(View.GONE, chat.findViewById(R.id.ease_input_menu).getVisibility());
        View banner = chat.findViewById(R.id.huifu_no_chat);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertOpens(chat, KaiTongVipActivity.class);
    }

    @Test
    public void vipSendsTextWithSenderAttributesAndUsesMenuAndAvatar() throws Exception {
        String uid = chatIn("1");
        // The sent message must carry the nickname saved in the login preferences.
        String name = prefs().getString("nickname", "");
        // commit writes synchronously, so ChatActivity already sees this avatar when the message
        // is sent.
        prefs().edit().putString("head_thumb", server.baseUrl() + "/files/me.png").commit();
        ChatActivity chat = openChat();
        assertEquals(View.GONE, chat.findViewById(R.id.huifu_no_chat).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ease_input_menu).getVisibility());
        send(chat, "在吗");
        // The last message of the peer's conversation must be the one just sent from the input
        // box.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(PEER, false).getLastMessage();
        assertEquals("在吗", sent.getText());
        // The nickname and avatar travel as string attributes on the message, so the receiving
        // side can show the sender.
        assertEquals(name, sent.getStringAttribute("nickname", null));
        assertEquals(server.baseUrl() + "/files/me.png", sent.getStringAttribute("head_thumb", null));
        View row = row(chat, R.id.ease_message_list, 0);
        assertEquals("在吗", text(row, R.id.ease_row_text));

        ViewGroup menu = (ViewGroup) chat.findViewById(R.id.ease_extend_menu);
        // The extend menu holds three entries, and the third shows the video toast.
        assertEquals(3, menu.getChildCount());
        menu.getChildAt(2).performClick();
        assertEquals("点击了视频", ShadowToast.getTextOfLatestToast());

        // The user's own row opens the user's own profile, with user_type "1".
        row.findViewById(R.id.ease_row_avatar).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(uid, profile.getStringExtra("user_id"));
        assertEquals("1", profile.getStringExtra("user_type"));
    }

    @Test
    public void messageTabListsConversationsAndRefreshes() throws Exception {
        chatIn("1");
        // The contact is saved first, so the conversation row can show the nickname instead of the
        // bare id.
        EaseUser contact = new EaseUser(PEER);
        contact.setNick("小雨");
        new UserDao(app()).saveContactList(Collections.singletonList(contact));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // This user is a VIP, so the message tab shows the conversation frame.
        main.get().findViewById(R.id.message).performClick();
        settle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.framelayout2_message).getVisibility());

        // The message arrives while the tab is showing, so the conversation list has to refresh by
        // itself.
        receive("你好");
        settle();
        View row = row(main.get(), R.id.ease_conversation_list, 0);
        assertEquals("小雨", text(row, R.id.ease_row_name));
        assertEquals("你好", text(row, R.id.ease_row_text));
        ListView list = (ListView) main.get().findViewById(R.id.ease_conversation_list);
        list.performItemClick(row, 0, 0);
        // Pausing and stopping main, as a covering chat would, sets up the refresh on return.
        main.pause().stop();
        ChatActivity chat = start(shadowOf(main.get()).getNextStartedActivity(), ChatActivity.class);
        assertEquals("小雨", text(chat, R.id.nickname_chat));
        send(chat, "在吗");
        chat.finish();
        // Restarting and resuming main must show the reply sent from the chat as the row's last
        // text.
        main.restart().start().resume();
        settle();
        assertEquals("在吗", text(row(main.get(), R.id.ease_conversation_list, 0), R.id.ease_row_text));

        // once the tab is gone, messages no longer refresh its list
        ListView gone = (ListView) main.get().findViewById(R.id.ease_conversation_list);
        main.pause().stop().destroy();
        // This sender differs from PEER, so a list that still refreshed would grow from 1 row to
        // 2.
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(
                new EMMessage("90002", EMClient.getInstance().getCurrentUser(), "嗨")));
        settle();
        assertEquals(1, gone.getAdapter().getCount());

        // In a fresh MainActivity the message frame stays hidden, and its upgrade button opens the
        // VIP plans.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.message).performClick();
        settle();
        assertEquals(View.GONE, again.findViewById(R.id.framelayout2_message).getVisibility());
        again.findViewById(R.id.kaitong_message).performClick();
        assertOpens(again, KaiTongVipActivity.class);
    }

    @Test
    public void chatSignInFromLoginSurvivesRestart() throws Exception {
        // signIn returns the server's user data, and its uid becomes the chat user.
        String uid = signIn("0").get("uid").getAsString();
        Robolectric.buildActivity(FirstActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name_login)).setText(prefs().getString("USER_NAME", ""));
        ((EditText) login.findViewById(R.id.pwd_login)).setText("secret1");
        login.LoginClick(null);
        // A one-element array lets the lambda store the intent it polls for, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Logging in through the login screen also signs the chat client in as the same uid.
        assertEquals(uid, EMClient.getInstance().getCurrentUser());

        // restart: the chat client is set up again, the launcher goes straight to MainActivity
        DemoHelper.getInstance().init(app());
        // Granting all four permissions keeps the launcher from opening the permission request
        // screen, as the denied case in LaunchTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity launcher = Robolectric.buildActivity(PanduanActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStart(launcher).getComponent().getClassName());
        // After init the client must still remember the earlier login without a new one.
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        assertEquals(uid, EMClient.getInstance().getCurrentUser());
    }

    /**
     * Signs in with the given VIP flag, then logs the chat client in with the uid and the MD5 of
     * the same password. It returns the uid for intent checks.
     */
    private String chatIn(String vip) throws Exception {
        String uid = signIn(vip).get("uid").getAsString();
        // This must succeed before receive, openChat or send are used.
        EMClient.getInstance().login(uid, MD5Utils.encode("secret1"), new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
        return uid;
    }

    /**
     * Opens the peer's profile and waits until the profile fetched from the server shows the
     * peer's name in its title. Only then does it tap the chat button. It returns the profile, so
     * callers can check what the tap started or showed.
     */
    private static InformationActivity tapChatOnProfile() {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, new Intent(app(),
                InformationActivity.class).putExtra("user_id", PEER).putExtra("user_type", "0")).setup().get();
        await(() -> text(info, R.id.title_infotmation).equals("小雨"));
        info.findViewById(R.id.dazhaohu_information).performClick();
        return info;
    }

    /**
     * Injects a text message from PEER to the current chat user as if the server had delivered it.
     * A chat login must exist first.
     */
    private static void receive(String text) {
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(
                new EMMessage(PEER, EMClient.getInstance().getCurrentUser(), text)));
    }

    /** ChatActivity as MessageFragment opens it. */
    private static ChatActivity openChat() {
        // The chat arguments sit in a Bundle under the "conversation" extra, not directly on the
        // intent.
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", 1);
        bundle.putString("userId", PEER);
        bundle.putString("type", "1");
        return start(new Intent(app(), ChatActivity.class).putExtra("conversation", bundle), ChatActivity.class);
    }

    /**
     * It asserts the intent's target class first, so a wrong screen fails with a clear name
     * mismatch rather than a cast error. It then builds the activity through resume and settles.
     */
    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Types into the chat input and presses send, then settles so the message list has refreshed.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.ease_input_text)).setText(text);
        chat.findViewById(R.id.ease_send_button).performClick();
        settle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls check successive
     * starts.
     */
    private static void assertOpens(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * getChildAt counts laid-out child views, so position is relative to the first visible row.
     */
    private static View row(Activity activity, int listId, int position) {
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. This is the "MyLogin" file that sign-in and the chat
        // screens read.
        return app().getSharedPreferences("MyLogin", 0);
    }

    private static void settle() {
        // Advances the main looper clock by 200 ms and runs every message due within it, including
        // delayed ones.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** waitUntil, running delayed messages too. */
    private static void await(BooleanSupplier condition) {
        // Each poll first advances the looper by 200 ms, so delayed callbacks can satisfy the
        // condition.
        waitUntil(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }
}
