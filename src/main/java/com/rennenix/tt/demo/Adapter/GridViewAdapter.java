/*
 * Turns a mixed list into square image cells. An Integer item is shown as a drawable resource; any
 * other item is cast to String and loaded through Glide, with a fallback image on error.
 */
package com.rennenix.tt.demo.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rennenix.tt.demo.R;

import java.util.List;

/**
 * 相册九宫格：String 为照片地址（Glide加载），Integer 为图片资源（添加按钮）
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Object> list;

    public GridViewAdapter(Context context, List<Object> list) {
        this.context = context;
        // The list is stored by reference, not copied, so changes the caller makes show up after
        // notifyDataSetChanged.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            //正方形格子
            imageView = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Passing the width spec as the height spec makes every cell as tall as it is
                    // wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Object item = list.get(position);
        if (item instanceof Integer) {
            // A recycled cell may still have a Glide load pending from a String item; clearing it
            // stops that load from later replacing the resource.
            Glide.clear(imageView);
            imageView.setImageResource((Integer) item);
        } else {
            Glide.with(context).load((String) item).error(R.mipmap.image_error).into(imageView);
        }
        return imageView;
    }
}
