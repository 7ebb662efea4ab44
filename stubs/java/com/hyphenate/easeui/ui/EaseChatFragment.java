// Stand-in for the chat UI kit (of a chat service with no server here: messages live in the app's
// process and nobody answers them): the chat with one user. Arguments: "userId" (the other user) and
// "chatType". A sent text goes through the helper's onSetMessageAttributes into the conversation and
// the list; each row shows avatar and nickname (from the user-profile provider) and the text.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatFragment extends Fragment {
    protected String toChatUsername;
    protected int chatType;
    protected TextView titleBar;
    protected ListView messageList;
    protected EaseChatInputMenu inputMenu;
    protected EMConversation conversation;
    protected EaseChatFragmentHelper chatFragmentHelper;
    private ArrayAdapter<EMMessage> messageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        toChatUsername = args.getString("userId");
        // chatType is stored but nothing in this stub reads it, so every chat opens a one-to-one
        // conversation, unlike the kit, which opens group and chat-room conversations by this
        // argument.
        chatType = args.getInt("chatType", 1);
        View view = getView();
        titleBar = (TextView) view.findViewById(R.id.ease_title_bar);
        messageList = (ListView) view.findViewById(R.id.ease_message_list);
        inputMenu = (EaseChatInputMenu) view.findViewById(R.id.ease_input_menu);
        setUpView();
    }

    protected void setUpView() {
        titleBar.setText(EaseUI.getInstance().getUser(toChatUsername).getNick());
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
        messageAdapter = new ArrayAdapter<EMMessage>(getActivity(), R.layout.ease_row, conversation.getAllMessages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.ease_row, parent, false);
                bindMessageRow(row, getItem(position));
                return row;
            }
        };
        messageList.setAdapter(messageAdapter);
        messageList.setSelection(messageAdapter.getCount() - 1);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }
        });
    }

    protected void sendTextMessage(String content) {
        EMMessage message = new EMMessage(EMClient.getInstance().getCurrentUser(), toChatUsername, content);
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messageAdapter.getCount() - 1);
    }

    private void bindMessageRow(View row, final EMMessage message) {
        ImageView avatar = (ImageView) row.findViewById(R.id.ease_row_avatar);
        TextView bubble = (TextView) row.findViewById(R.id.ease_row_text);
        EaseUI.showUser(getContext(), message.getFrom(), avatar, (TextView) row.findViewById(R.id.ease_row_name));
        bubble.setText(message.getText());
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(message.getFrom());
                }
            }
        });
        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(message.getFrom());
                }
                return true;
            }
        });
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentHelper != null) {
                    // The returned flag is dropped here; in the kit, false lets the message row
                    // run its own click handling.
                    chatFragmentHelper.onMessageBubbleClick(message);
                }
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
                return true;
            }
        });
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    /**
     * This stub calls only onSetMessageAttributes and the four click callbacks; the kit also asks
     * onSetCustomChatRowProvider while building the message list and passes extend-menu clicks to
     * onExtendMenuItemClick.
     */
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
}
