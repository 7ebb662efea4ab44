/*
 * Feeds person records into RecyclerView items showing thumbnail, nickname and age, and reports
 * item taps to one caller-supplied listener. Each bound item view stores its adapter position in
 * its tag. The adapter itself is the click listener for every item view and hands that tag to the
 * OnItemClickListener. With no listener set, taps are ignored.
 */
package com.rennenix.tt.demo.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennenix.tt.demo.Bean.PressonModel;
import com.rennenix.tt.demo.R;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyViewholder> implements View.OnClickListener {

    /**
     * The constructor replaces this initial list with the caller's list, so later changes there
     * show up only after a notify call.
     */
    private List<PressonModel.DataBean> list = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Context context;
    private RecyclerView mRecyclerView;


    public class MyViewholder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        TextView age;
        LinearLayout linearLayout;

        public MyViewholder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.items_imageview);
            name = (TextView) itemView.findViewById(R.id.age);
            age = (TextView) itemView.findViewById(R.id.textview);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }
    }

    public RecycleViewAdapter(Context context, List<PressonModel.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_recyclerview_home, parent, false);
        MyViewholder myViewholder = new MyViewholder(view);
        // One listener object serves all items; it is attached once per created view rather than
        // on each bind.
        view.setOnClickListener(this);
        return myViewholder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the RecyclerView this adapter is attached to.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(MyViewholder holder, final int position) {
        // The tag is refreshed on every bind because recycled views move to new positions, and
        // onClick depends on it.
        holder.itemView.setTag(position);
        Glide.with(context).load(list.get(position).getHead_thumb()).error(R.mipmap.image_error).into(holder.imageView);
        holder.name.setText(list.get(position).getNickname());
        holder.age.setText(list.get(position).getAge() + "岁");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // The tag holds an Integer set in onBindViewHolder; the cast unboxes it to the position.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    //添加点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
