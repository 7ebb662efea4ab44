/*
 * Lists nearby users in a pull-to-refresh list fetched from the near-user endpoint, signed through
 * getSign. A reply with code 10000 is stored in localPressonModel, and message 1 then builds a
 * fresh adapter over its data and wires the all-call button. A pull triggers message 2 after 2000
 * ms, which hides the indicator and requests the list again. Row taps open InformationActivity for
 * that user, and the kaitong button opens KaiTongVipActivity.
 */
package com.rennenix.tt.demo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Adapter.LocalLvAdapter;
import com.rennenix.tt.demo.Bean.LocalPressonModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalFragment extends Fragment implements PullToRefreshBase.OnRefreshListener{
    private View view;
    private PullToRefreshListView lv_local;
    private RelativeLayout mAllcall;
    private RelativeLayout kaitong;
    private SharedPreferences sharedPreferences;
    private String Token;
    private String Uid;
    private String systemtimes;
    private String string;
    /**
     * Last parsed reply; row clicks and the all-call loop read its data when tapped, not when it
     * was loaded.
     */
    private LocalPressonModel localPressonModel;
    private ListView lv;
    private LocalLvAdapter adapter;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // A new adapter is built on every successful load and replaces the old one
                    // along with whatever state it held.
                    adapter = new LocalLvAdapter(getActivity(),localPressonModel.getData());
                    lv.setAdapter(adapter);
                    // The all-call button is wired only here, so it does nothing until a load
                    // succeeds. Tapping it puts true for every index from 0 to size-1 in the
                    // adapter's selection map; five rows give keys 0 through 4.
                    mAllcall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < localPressonModel.getData().size(); i++) {
                                adapter.getIsSelected().put(i, true);
                            }
                            ToastUtils.showShort("群打招呼成功");
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // Hides the indicator first and then fetches again; the new rows arrive later
                // through message 1.
                case 2:
                    lv_local.onRefreshComplete();
                    initData();
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local,container,false);
        initView();
        // Token and Uid must be read before initData, since getSign signs with Token and the
        // request sends Uid.
        sharedPreferences =getActivity().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("Token", "");
        Uid = sharedPreferences.getString("Uid", "");
        // lv is assigned after this call while message 1 uses it, which relies on the reply
        // arriving after onCreateView returns.
        initData();
        lv = lv_local.getRefreshableView();
        lv_local.setOnRefreshListener(this);
        lv_local.setFocusable(true);
        lv_local.setFocusableInTouchMode(true);
        Listener();
        return view;
    }

    private void initView() {
        lv_local = (PullToRefreshListView) view.findViewById(R.id.listview_local);
        kaitong = (RelativeLayout) view.findViewById(R.id.kaitong_local);
        mAllcall = (RelativeLayout) view.findViewById(R.id.allcall_local);
    }
    /**
     * Posts appkey, timestamp, sign and uid. Only code 10000 leads to message 1; any other code
     * leaves the list as it was.
     */
    private void initData() {
        String sign = getSign();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", (Integer.parseInt(systemtimes) + Myapp.chazhi)+"");
        maps.put("sign", sign);
        maps.put("uid", Uid);
        BaseXutils xutils = new BaseXutils();
        xutils.post("http://api.service.example/v1/near/near_user", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson =new Gson();
                localPressonModel = gson.fromJson(result, LocalPressonModel.class);
                Log.e("验dgs ",localPressonModel.getMsg());
                Log.e("验sdfs哈哈",""+localPressonModel.getCode());
                if(localPressonModel.getCode()==10000){
                   handler.sendEmptyMessageAtTime(1,1000);
                }
            }
        });
    }
    public void Listener(){
        lv_local.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), InformationActivity.class);
                // position is offset by one for the pull-to-refresh header
                intent.putExtra("user_id",localPressonModel.getData().get(position-1).getUser_id());
                intent.putExtra("user_type",localPressonModel.getData().get(position-1).getUser_type());
                startActivity(intent);
            }
        });
        kaitong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KaiTongVipActivity.class);
                startActivity(intent);
            }
        });
    }
    // Sign = MD5 of appkey, timestamp, secret and token concatenated in value order
    public String getSign(){
        // Signs the same way as HomeFragment: it resets the buffer, stamps systemtimes, and signs
        // the appkey, offset timestamp, secret and Token. It also writes the appkey and the
        // timestamp to the log.
        string="";
        long time = System.currentTimeMillis() / 1000;
        systemtimes=String.valueOf(time);
        Map<String,String> map=new HashMap<String, String>();
        map.put("appkey", DuiDuiUrl.appkey);
        map.put("timestamp",(Integer.parseInt(systemtimes)+Myapp.chazhi)+"");
        map.put("secret",DuiDuiUrl.secret);
        map.put("token",Token);
        Log.e("差值",DuiDuiUrl.appkey);
        Log.e("差值",(Integer.parseInt(systemtimes)+Myapp.chazhi)+"");
        // Keys are dropped; the joined values are hashed by MD5Utils.
        Map<String,String> resultMap = MapUtils.sortMapByValue(map);
        Iterator<Map.Entry<String, String>> iter = resultMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            string+=entry.getValue();
        }
        return MD5Utils.encode(string);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Refresh only schedules message 2, so the indicator stays visible for a fixed 2000 ms
        // before the reload request is sent.
        handler.sendEmptyMessageDelayed(2,2000);
    }
}
