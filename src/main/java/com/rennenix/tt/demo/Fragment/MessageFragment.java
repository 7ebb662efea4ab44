/*
 * Shows the logged-in user's chat conversations by embedding an EaseUI conversation-list fragment,
 * and opens ChatActivity when a row is tapped. onCreateView reads login fields from the "MyLogin"
 * preferences, loads the conversations into list, hides the empty-state frame when any exist, and
 * adds the list fragment as a child. A chat-SDK message listener is registered there and removed
 * in onDestroyView. GetUsers posts conversation ids to a user-info endpoint with a signature from
 * getSign. getSign must run first because it is what sets systemtimes.
 */
package com.rennenix.tt.demo.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseConversationAdapter;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.rennenix.tt.demo.Activity.ChatActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Bean.UserModel;
import com.rennenix.tt.demo.DemoHelper;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.SharedPreferencesUtils;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MessageFragment extends Fragment {
    private RelativeLayout kaitong;
    private EaseConversationListFragment conversationListFragment;
    private View view;
    private SharedPreferences sharedPreferences;
    /**
     * Token, Uid, nickname and head_thumb come from preferences in onCreateView. string and
     * systemtimes are scratch fields that getSign overwrites on every call.
     */
    private String Token, Uid, string, systemtimes, head_thumb, nickname;
    /**
     * list is filled once in onCreateView. eMMessagelist is only ever appended to, one batch per
     * onMessageReceived call.
     */
    private List<EMConversation> list = new ArrayList<>();
    private List<EMMessage> eMMessagelist = new ArrayList<>();
    private LoadingDialog dialog;
    private UserModel userModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        initView();
        // Every read uses "" as the default, so a missing key yields an empty string rather than
        // null.
        sharedPreferences = getActivity().getSharedPreferences("MyLogin", getActivity().MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        nickname = sharedPreferences.getString("nickname", "");
        head_thumb = sharedPreferences.getString("head_thumb", "");
        // The EaseUI providers are installed before the list fragment is created.
        DemoHelper.getInstance().setEaseUIProviders();
        conversationListFragment = new EaseConversationListFragment();
        list.addAll(conversationListFragment.loadConversationList());
        // Any loaded conversation hides the empty-state frame. With zero conversations it stays
        // visible.
        if (list.size() > 0) {
            Log.e("AAA", "好的好的哈");
            view.findViewById(R.id.framelayout2_message).setVisibility(View.GONE);
        }
        // Collects each conversation's id in the same order as list.
        List<String>userIds = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            userIds.add(list.get(j).conversationId());
        }
        EaseConversationAdapter easeConversationAdapter = new EaseConversationAdapter(getActivity(), 1, list);
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // The stored nickname and avatar are written back through SharedPreferencesUtils.
                // MyChatFragment3.onSetMessageAttributes reads these same keys when stamping
                // outgoing messages.
                SharedPreferencesUtils.setParam(getActivity(), "nickname", nickname);
                SharedPreferencesUtils.setParam(getActivity(), "head_thumb", head_thumb);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                Bundle bundle = new Bundle();
                // The chat arguments travel as one Bundle under the "conversation" extra. They are
                // chat type 1, the tapped conversation id as userId, and type "1".
                bundle.putInt("chatType", 1);
                bundle.putString("userId", conversation.conversationId());
                bundle.putString("type", "1");
                intent.putExtra("conversation", bundle);
                startActivity(intent);
            }
        });
        // Adding through the child fragment manager ties the list fragment's lifecycle to this
        // fragment.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.framelayout_message, conversationListFragment);
        ft.commit();
        conversationListFragment.refresh();
        Linenter();
        // Every received message calls refresh() on the list fragment, so new conversations appear
        // without reopening the screen; onDestroyView removes it again.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener so messages arriving after the view is destroyed no longer call
        // refresh() on the list fragment.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            //收到消息
            eMMessagelist.addAll(list);
            // Each batch redraws the list and then installs the EaseUI providers again.
            conversationListFragment.refresh();
            DemoHelper.getInstance().setEaseUIProviders();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            //收到透传消息
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {
            //消息状态变动
        }
    };


    private void initView() {
        kaitong = (RelativeLayout) view.findViewById(R.id.kaitong_message);
    }

    private void Linenter() {
        kaitong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KaiTongVipActivity.class);
                startActivity(intent);
            }
        });
    }

    private void GetUsers(List<String> userIds) {
        // getSign runs before any parameter is built because it sets systemtimes. The timestamp
        // below is recomputed from that same value, so it matches the one that was signed.
        String sign = getSign();
        RequestParams params = new RequestParams("https://api.chatservice.example/v1/msg/user_msg_info");
        params.addParameter("appkey", DuiDuiUrl.appkey);
        params.addParameter("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        params.addParameter("sign", sign);
        params.addParameter("uid", Uid);
        for (int j = 0; j < userIds.size(); j++) {
            // Each id is sent as a separate repeated "user_id[]" body field. An empty list sends
            // no ids.
            params.addBodyParameter("user_id[]", userIds.get(j));
        }
        org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Log.e("记得记得",result);
                // The body is parsed as UserModel. Its message and code are logged before the
                // 10000 code check.
                userModel = gson.fromJson(result, UserModel.class);
                Log.e("记得记得",userModel.getMsg());
                Log.e("记得记得",userModel.getCode()+"");
                if (userModel.getCode() == 10000) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds a map of appkey, offset timestamp, secret and token, and orders it with
     * MapUtils.sortMapByValue. It then concatenates the values in that order and returns the MD5
     * of the result. For example, if the time is 1000 s and Myapp.chazhi is 5, the timestamp value
     * is "1005". An empty Token adds nothing to the string.
     */
    public String getSign() {
        string = "";
        long time = System.currentTimeMillis() / 1000;// 获取系统时间戳
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        // The seconds are parsed back to int and the offset Myapp.chazhi is added. GetUsers
        // repeats the same sum.
        map.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        Log.e("差值", DuiDuiUrl.appkey);
        Log.e("差值", (Integer.parseInt(systemtimes) + Myapp.chazhi) + "");
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string = string + entry.getValue();
        }
        return MD5Utils.encode(string);
    }
}
