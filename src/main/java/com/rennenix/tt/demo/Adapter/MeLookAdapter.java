/*
 * Shows the users the current account follows, with thumbnail, nickname and age, and lets a row's
 * follow button drop that user. A click sends a signed POST through BaseXutils, then removes the
 * row locally and refreshes without waiting for the reply. Token and uid come from the "MyLogin"
 * shared preferences, read once in the constructor. The signature is an MD5 of the appkey,
 * adjusted timestamp, secret and token values. getSign must run before the request map is built,
 * because it sets the systemtimes field that the map reuses.
 */
package com.rennenix.tt.demo.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.rennenix.tt.demo.Bean.MeFollowModel;
import com.rennenix.tt.demo.Bean.NullModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeLookAdapter extends BaseAdapter {
    private String systemtimes;
    private SharedPreferences sharedPreferences;
    private String Token;
    private String Uid;
    private String string;
    private NullModel nullModel;
    /**
     * The handler only passes messages on to default handling; it is the target of the message
     * queued after a successful reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private Context context;
    private List<MeFollowModel.DataBean> list;


    public MeLookAdapter(Context context, List<MeFollowModel.DataBean> list) {
        this.context = context;
        this.list = list;
        // Read once, so a login change is seen only by a newly created adapter.
        sharedPreferences = context.getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itim_melook, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_melook);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_melook);
            viewHolder.age = (TextView) convertView.findViewById(R.id.age_melook);
            viewHolder.guanzhu = (TextView) convertView.findViewById(R.id.guanzhu_melook);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(list.get(position).getHead_thumb()).error(R.mipmap.image_error).into(viewHolder.icon);
        viewHolder.name.setText(list.get(position).getNickname());
        viewHolder.age.setText(list.get(position).getAge() + "岁");

        viewHolder.guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaoCun reads the item at this position synchronously, before removal, so the
                // request carries this row's user even though the row is dropped right after.
                if (list.size() > 0) {
                    BaoCun("exitfollow", position);
                    list.remove(position);
                    notifyDataSetChanged();
                }

            }
        });
        return convertView;
    }

    private void BaoCun(String string, int position) {
        String sign = getSign();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // Uses the systemtimes set by getSign just above, so the sent timestamp equals the signed
        // one. For example, a clock of 1000 seconds and chazhi of -3 give "997" in both places.
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("user_id", list.get(position).getUser_id());
        maps.put("user_type", list.get(position).getUser_type());
        maps.put("type", string);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.sample.example/v1/index/follow_exit", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                nullModel = gson.fromJson(result, NullModel.class);
                Log.e("验dgs ", nullModel.getMsg());
                Log.e("验sdfs哈哈", nullModel.getCode() + "");

                // Only code 10000 leads to a message; any other code is just logged.
                if (nullModel.getCode() == 10000) {
                    handler.sendEmptyMessageAtTime(1, 1000);

                }
            }
        });
    }


    class ViewHolder {
        public ImageView icon;
        public TextView name;

        public TextView age;
        public TextView guanzhu;
    }

    public String getSign() {
        // The shared field is cleared first so values from an earlier signature do not pile up.
        string = "";
        // Seconds since the epoch, kept in systemtimes for BaoCun to reuse.
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);

        // The values are joined in the order MapUtils.sortMapByValue returns them, so changing
        // that ordering changes the digest.
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string += entry.getValue();
        }
        return MD5Utils.encode(string);
    }

}
