/*
 * Customizes the EaseUI chat screen. It hides the title bar and shows the input menu only when the
 * stored VIP flag is not "0". It keeps the input menu above the soft keyboard, and stamps each
 * outgoing message with the sender's stored nickname and avatar. The fragment is its own
 * EaseChatFragmentHelper, so avatar taps open InformationActivity. Extend-menu taps go through
 * that helper before MyItemClickListener's switch.
 */
package com.rennenix.tt.demo.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.DemoHelper;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Utils.SharedPreferencesUtils;

public class MyChatFragment3 extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper  {
    private SharedPreferences sharedPreferences;
    private String VIP;

    /**
     * Item ids passed to registerExtendMenuItem and matched by the switch in MyItemClickListener.
     */
    static final int ITEM_VIDEO = 4;
    static final int ITEM_FILE = 5;
    protected MyChatFragment3.MyItemClickListener myextendMenuItemClickListener = new MyItemClickListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    protected void setUpView() {
        // Sets this fragment as chatFragmentHelper before the base setup runs.
        // MyItemClickListener's null check then finds it non-null.
        setChatFragmentHelper(this);
        super.setUpView();
        hideTitleBar();
        DemoHelper.getInstance().setEaseUIProviders();
        sharedPreferences = getActivity().getSharedPreferences("MyLogin", getActivity().MODE_PRIVATE);
        VIP = sharedPreferences.getString("VIP", "");
        // Only the exact value "0" hides input. An empty or missing flag leaves it visible.
        if (VIP.equals("0")) {
            //非vip用户不可以发消息
            inputMenu.setVisibility(View.GONE);
        }else {
            inputMenu.setVisibility(View.VISIBLE);
            View view = getView();
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.main);
            // The keyboard layout listener is attached only when the input menu is shown.
            addLayoutListener(relativeLayout,inputMenu);
        }
        // All three entries use id ITEM_VIDEO with an empty label, so a tap on any of them reaches
        // the ITEM_VIDEO case.
        inputMenu.registerExtendMenuItem("", R.mipmap.white, ITEM_VIDEO, myextendMenuItemClickListener);
        inputMenu.registerExtendMenuItem("", R.mipmap.white, ITEM_VIDEO, myextendMenuItemClickListener);
        inputMenu.registerExtendMenuItem("", R.mipmap.white, ITEM_VIDEO, myextendMenuItemClickListener);
    }

    /**
     * 监听键盘弹出
     * @param root
     * @param scrollToView
     */
    public void addLayoutListener(final View root,final View scrollToView){
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // The root height minus the visible frame's bottom gives the height covered by the
                // keyboard. For example, 1920 - 1100 = 820.
                int rootViewInvisibleHeight = root.getRootView().getHeight()-rect.bottom;
                // More than 150 px hidden is treated as the keyboard being open. Smaller gaps,
                // such as a navigation bar, fall to the reset branch.
                if(rootViewInvisibleHeight>150){
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    int scrollViewHeight = location[1]+scrollToView.getHeight();
                    RelativeLayout.LayoutParams pams = (RelativeLayout.LayoutParams) scrollToView.getLayoutParams();
                    // The overlap is how far the menu's bottom plus its margin extends past the
                    // visible frame. For example, a top of 1000, height 200, margin 0 and bottom
                    // 1100 give a scroll of 100.
                    int srollHeight = scrollViewHeight+pams.bottomMargin-rect.bottom ;
                    if (srollHeight>0){
                        root.scrollTo(0, srollHeight);
                    }
                }else{
                    // When the keyboard closes, the root scrolls back to its original position.
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        Log.e("AAA", "看得见的看");
        // Both values default to "" when the keys were never written.
        message.setAttribute("nickname", (String) SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "nickname", ""));
        message.setAttribute("head_thumb", (String) SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "head_thumb", ""));

    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {
        // Your own avatar opens InformationActivity with user_type "1". Any other user's avatar
        // opens it with "0".
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            Intent intent = new Intent(getActivity(), InformationActivity.class);
            intent.putExtra("user_id", username);
            intent.putExtra("user_type", "1");
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), InformationActivity.class);
            intent.putExtra("user_id", username);
            intent.putExtra("user_type", "0");
            startActivity(intent);
        }
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // Returning false means this helper does not consume the bubble click.
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        Toast.makeText(getActivity(), "你长按了气泡", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener{

        @Override
        public void onClick(int itemId, View view) {
            // The helper gets the first chance to handle the tap. This fragment's
            // onExtendMenuItemClick returns false, so the switch below still runs.
            if(chatFragmentHelper != null){
                if(chatFragmentHelper.onExtendMenuItemClick(itemId, view)){
                    return;
                }
            }
            switch (itemId) {
                case ITEM_VIDEO:{
                    Toast.makeText(getActivity(),"点击了视频",Toast.LENGTH_SHORT).show();
                } break;

                case ITEM_FILE: //视频通话
                    startVideoCall();
                    break;
                default:
                    break;
            }
        }
    }

    protected void startVideoCall() {
    }
}
