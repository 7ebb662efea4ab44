/*
 * Shows a two-column staggered grid of user profiles fetched from the index endpoint, with
 * pull-down to reload and pull-up to append rows. Each request first calls getSign, which stamps
 * systemtimes, and then sends that same timestamp. Network callbacks store the parsed reply in the
 * shared pressonModel and post delayed messages to handler, the only code that changes list.
 * Tapping an item opens InformationActivity with that user's id and type.
 */
package com.rennenix.tt.demo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Activity.SearchActivity;
import com.rennenix.tt.demo.Adapter.RecycleViewAdapter;
import com.rennenix.tt.demo.Bean.NullModel;
import com.rennenix.tt.demo.Bean.PressonModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.custom.PullToRefreshRecyclerView2;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    private View view;
    private PullToRefreshRecyclerView2 pullToRefreshRecycleview;
    private RecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter; handler message 1 replaces its contents and message 4
     * appends to it.
     */
    private List<PressonModel.DataBean> list = new ArrayList<>();
    private RecycleViewAdapter adapter;
    private SharedPreferences sharedPreferences;
    /**
     * Token and Uid are read once in onCreateView from the MyLogin preferences. Token feeds only
     * the signature, and Uid is sent as the uid parameter.
     */
    private String Token;
    private String Uid;
    /**
     * Seconds since the epoch as text, written by getSign and parsed again by each request builder
     * so the sent timestamp matches the signed one.
     */
    private String systemtimes;
    private String string;
    private LoadingDialog dialog;
    /**
     * Latest parsed index reply. handler reads it when a delayed message fires, not when the
     * message was posted, so a newer reply that lands first is what gets shown.
     */
    private PressonModel pressonModel;
    private ImageView search;
    private ImageView tovip;
    private NullModel nullModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home,container,false);
        sharedPreferences = getActivity().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        initView();
        // initData runs before dialog, adapter and mRecyclerView are assigned, yet its callback
        // uses them. This relies on the reply being delivered after onCreateView has returned.
        initData(2);
        dialog=new LoadingDialog(getActivity(),"玩命加载中...");
        dialog.show();
        mRecyclerView = pullToRefreshRecycleview.getRefreshableView();
        pullToRefreshRecycleview.setOnRefreshListener(this);
        // BOTH enables both gestures: pulling down calls onPullDownToRefresh and pulling up calls
        // onPullUpToRefresh.
        pullToRefreshRecycleview.setMode(PullToRefreshBase.Mode.BOTH);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new RecycleViewAdapter(getActivity(), list);
        mRecyclerView.setAdapter(adapter);
        Listener();
        MsgSend();
        OnItemListener();
        return view;
    }

    /**
     * Reads the clicked user from list at tap time by adapter position, so rows from appended
     * pages resolve to their own entries.
     */
    private void OnItemListener() {
        adapter.setOnItemClickListener(new RecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), InformationActivity.class);
                intent.putExtra("user_id",list.get(position).getUser_id());
                intent.putExtra("user_type",list.get(position).getUser_type());
                startActivity(intent);
            }
        });
    }
    private int i=0;
    private void OnItemListener2() {
        adapter.setOnItemClickListener(new RecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), InformationActivity.class);
                if(position>=30){
                    intent.putExtra("user_id",list.get(position-i*30).getUser_id());
                    intent.putExtra("user_type",pressonModel.getData().get(position-i*30).getUser_type());
                    startActivity(intent);
                }else{
                    intent.putExtra("user_id",pressonModel.getData().get(position).getUser_id());
                    intent.putExtra("user_type",pressonModel.getData().get(position).getUser_type());
                    startActivity(intent);
                }
            }
        });
        i++;
    }

    private void initView() {
        pullToRefreshRecycleview = (PullToRefreshRecyclerView2) view.findViewById(R.id.recyclerView_home);
        search = (ImageView) view.findViewById(R.id.search_home);
        tovip = (ImageView) view.findViewById(R.id.tovip_home);

    }

    public void Listener(){
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        tovip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KaiTongVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads a page with limit 30. The parameter i, not the field of the same name, is 1 from
     * pull-down and 2 from onCreateView; it only picks the delay before message 1, 2000 ms for 1
     * and 1000 ms otherwise.
     */
    private void initData(int i) {
        // getSign must come first, because it sets systemtimes, which the timestamp below parses.
        // With a clock at 100 s and chazhi at 5, both the sign and the timestamp use 105.
        String sign = getSign();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("rand","1");
        maps.put("limit", "30");
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/index/index", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson =new Gson();
                pressonModel = gson.fromJson(result, PressonModel.class);
                // Code 10000 queues message 1 to replace the list. Code 10003 queues message 5,
                // which closes the dialog and shows the network toast. Any other code just closes
                // the dialog here.
                if(pressonModel.getCode()==10000){
                    if(i==1){
                        handler.sendEmptyMessageDelayed(1,2000);
                    }else{
                        handler.sendEmptyMessageDelayed(1,1000);
                    }
                }else if(pressonModel.getCode()==10003){
                    handler.sendEmptyMessageDelayed(5,1000);
                }else{
                    dialog.close();
                }
            }
        });
    }

    /**
     * Sends the same parameters as initData. On code 10000 it queues message 4 to append the page;
     * other codes leave the list unchanged, while onPullUpToRefresh's message 3 still stops the
     * indicator.
     */
    private void MoreData() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("rand","1");
        maps.put("limit", "30");
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/index/index", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson =new Gson();
                pressonModel = gson.fromJson(result, PressonModel.class);
                Log.e("验dgs ",pressonModel.getMsg());
                Log.e("验sdfs哈哈",""+pressonModel.getCode());
                if(pressonModel.getCode()==10000){
                    handler.sendEmptyMessageDelayed(4,1000);
                }
            }
        });
    }

    // Sign = MD5 of appkey, timestamp, secret and token concatenated in value order
    public String getSign(){
        // Reset before concatenating, since string is a field kept across calls and would
        // otherwise carry the previous input.
        string="";
        long time = System.currentTimeMillis() / 1000;
        systemtimes=String.valueOf(time);
        Map<String,String> map=new HashMap<String, String>();
        map.put("appkey",DuiDuiUrl.appkey);
        map.put("timestamp",(Integer.parseInt(systemtimes)+Myapp.chazhi)+"");
        map.put("secret",DuiDuiUrl.secret);
        map.put("token",Token);
        // Keys are dropped and only values are joined, so the signature depends on the ordering
        // that MapUtils.sortMapByValue returns.
        Map<String,String> resultMap = MapUtils.sortMapByValue(map);
        Iterator<Map.Entry<String, String>> iter = resultMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            string+=entry.getValue();
        }
        return MD5Utils.encode(string);
    }
    /**
     * The no-argument Handler runs messages on the looper of the thread that constructs the
     * fragment; views and list are only touched from here.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                // Replaces the whole list with the fetched page, both on the first load and on
                // pull-down reload.
                case 1:
                    dialog.close();
                    list.clear();
                    list.addAll(pressonModel.getData());
                    adapter.notifyDataSetChanged();
                    break;
                // Messages 2 and 3 only hide the refresh indicator, on a fixed 2000 ms timer that
                // does not wait for the request.
                case 2:
                    pullToRefreshRecycleview.onRefreshComplete();
                    break;
                case 3:
                    pullToRefreshRecycleview.onRefreshComplete();
                    break;
                // Appends without clearing, so list grows by each returned page, and the click
                // listener is registered again afterwards.
                case 4:
                    list.addAll(pressonModel.getData());
                    adapter.notifyDataSetChanged();
                    OnItemListener();
                    break;
                case 5:
                    dialog.close();
                    // The fragment may be detached by the time this delayed message runs;
                    // getActivity() then returns null and the toast is skipped.
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(), "网络请求失败！请检查您的网络设置", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reloads with i set to 1, so the new page lands after 2000 ms, in step with the indicator
        // stop scheduled below.
        initData(1);
        handler.sendEmptyMessageDelayed(2,2000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        MoreData();
        handler.sendEmptyMessageDelayed(3,2000);
    }

    /**
     * Signs and posts appkey, timestamp, sign and uid to the auto-send message endpoint. The
     * parsed reply is stored in nullModel and logged, and nothing else reads it.
     */
    public void MsgSend(){
        String sign = getSign();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/msg/msg_auto_send", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson =new Gson();
                nullModel = gson.fromJson(result, NullModel.class);
                Log.e("消息 ",nullModel.getMsg());
                Log.e("消息",""+nullModel.getCode());
                if(nullModel.getCode()==10000){
                }
            }
        });
    }
}
