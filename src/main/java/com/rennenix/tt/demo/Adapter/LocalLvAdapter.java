/*
 * Binds a list of person records into list rows showing thumbnail, nickname, age, height and
 * distance, each with a check box. Selection state lives in a static map keyed by row position,
 * shared by every instance and reachable through the static getter and setter. The constructor
 * resets entries 0 to size-1 to false, getView reads the map to set each box, and a click marks
 * that row true. Once a row is marked its box is made unclickable, so within this adapter
 * selection only goes one way.
 */
package com.rennenix.tt.demo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennenix.tt.demo.Bean.LocalPressonModel;
import com.rennenix.tt.demo.R;

import java.util.HashMap;
import java.util.List;

public class LocalLvAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so a second adapter or any caller of setIsSelected edits or replaces the same map;
     * keys are list positions, not item identities.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    private List<LocalPressonModel.DataBean> list;

    public LocalLvAdapter(Context context, List<LocalPressonModel.DataBean> list) {
        this.context = context;
        this.list = list;
        // 初始化数据
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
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

        // The ViewHolder is kept in the view's tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itim_local, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_local);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_local);
            viewHolder.age = (TextView) convertView.findViewById(R.id.age_local);
            viewHolder.height = (TextView) convertView.findViewById(R.id.height_local);
            viewHolder.local = (TextView) convertView.findViewById(R.id.local_local);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_local);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Glide loads the thumbnail asynchronously and shows image_error if loading fails.
        Glide.with(context).load(list.get(position).getHead_thumb()).error(R.mipmap.image_error).into(viewHolder.icon);
        viewHolder.name.setText(list.get(position).getNickname());
        viewHolder.age.setText(list.get(position).getAge() + "岁");
        viewHolder.height.setText(list.get(position).getHeight() + "cm");
        viewHolder.local.setText(list.get(position).getDistance() + "km");

        final ViewHolder holder = viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches store true for this position and pass back the same map, so any
                // click ends with the row selected.
                if (isSelected.get(position)) {
                    isSelected.put(position, true);
                    setIsSelected(isSelected);
                } else {
                    isSelected.put(position, true);
                    setIsSelected(isSelected);
                }

                if (isSelected.get(position)) {
                    holder.checkBox.setClickable(false);
                }

            }
        });

        // This runs on every bind, so a selected row stays locked after scrolling rebuilds its
        // view.
        if (isSelected.get(position)) {
            viewHolder.checkBox.setClickable(false);
        }

        // The Boolean is unboxed here, so every position must already have an entry from the
        // constructor.
        viewHolder.checkBox.setChecked(isSelected.get(position));
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView age;
        public TextView height;
        public TextView local;
        public CheckBox checkBox;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        LocalLvAdapter.isSelected = isSelected;
    }


    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

}
