/*
 * Lists VIP plans, each showing its description and price, with an open button that starts
 * PlayActivity. The plan's id, price and description travel as intent extras. Rows reuse their
 * views through a ViewHolder kept in the view's tag.
 */
package com.rennenix.tt.demo.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennenix.tt.demo.Activity.PlayActivity;
import com.rennenix.tt.demo.Bean.VipListModel;
import com.rennenix.tt.demo.R;

import java.util.List;

public class VipListAdapter extends BaseAdapter {

    private List<VipListModel.DataBean> list;
    private Context context;

    public VipListAdapter(Context context, List<VipListModel.DataBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A fresh row is inflated and its holder cached in the tag; recycled rows take the holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_list, null);
            viewHolder.money_vip = (TextView) convertView.findViewById(R.id.money_vip_list);
            viewHolder.kaitonng = (TextView) convertView.findViewById(R.id.kaitong_vip_list);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The description and price are joined with a space, so a description "Monthly" and money
        // "30" show as "Monthly 30".
        viewHolder.money_vip.setText(list.get(position).getVip_type_desc() + " " + list.get(position).getMoney());
        // The listener is set again on every bind, so a recycled row's button uses the current
        // final position and not the one it was first built for.
        viewHolder.kaitonng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "vip_id", "money" and "vip_type_desc" are the keys the receiving activity has to
                // use to read these values.
                Intent intent = new Intent(context, PlayActivity.class);
                intent.putExtra("vip_id",list.get(position).getVip_id());
                intent.putExtra("money",list.get(position).getMoney());
                intent.putExtra("vip_type_desc",list.get(position).getVip_type_desc());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView money_vip;
        public TextView kaitonng;

    }
}
