// Stand-in for the chat UI kit (of a chat service with no server here): rows of the conversation list,
// each with the other user's avatar and nickname (from the user-profile provider) and the last message.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.R;

import java.util.List;

public class EaseConversationAdapter extends ArrayAdapter<EMConversation> {

    public EaseConversationAdapter(Context context, int resource, List<EMConversation> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.ease_row, parent, false);
        EMConversation conversation = getItem(position);
        EaseUI.showUser(getContext(), conversation.conversationId(),
                (ImageView) row.findViewById(R.id.ease_row_avatar), (TextView) row.findViewById(R.id.ease_row_name));
        EMMessage last = conversation.getLastMessage();
        ((TextView) row.findViewById(R.id.ease_row_text)).setText(last == null ? "" : last.getText());
        return row;
    }
}
