/*
 * Fetches and lists the entries the server returns for the logged-in user under type "mefollow".
 * onCreateView reads Token and Uid from the MyLogin preferences and calls GetData. GetData signs
 * the request with getSign, posts it and parses the reply into meFollowModel. A reply code of
 * 10000 sends message 1 to the handler, which either reveals the empty-state frame or fills the
 * list through MeLookAdapter and makes rows open InformationActivity. getSign must run before the
 * timestamp is built, because it is what sets systemtimes.
 */
package com.rennenix.tt.demo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rennenix.tt.demo.Activity.InformationActivity;
import com.rennenix.tt.demo.Adapter.MeLookAdapter;
import com.rennenix.tt.demo.Bean.MeFollowModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class LookMeFragment extends Fragment {
    private View view;
    private ListView listview;
    private FrameLayout framelayout;
    private SharedPreferences sharedPreferences;
    /**
     * string collects the input to the sign hash and systemtimes holds the seconds that getSign
     * read; getSign rewrites both on every call.
     */
    private String Token, string, systemtimes;
    private String Uid;
    private MeFollowModel meFollowModel;
    private MeLookAdapter adapter;
    /**
     * Built with no Looper argument, so it is bound to the Looper of the thread that creates the
     * fragment; the network callback passes its result over through message 1.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                  // Null or empty data leaves the list with no adapter, so it has no rows and the
                  // click listener below cannot fire.
                  if (meFollowModel.getData()==null || meFollowModel.getData().isEmpty()){
                      framelayout.setVisibility(View.VISIBLE);
                  }else {
                      adapter=new MeLookAdapter(getActivity(),meFollowModel.getData());
                      listview.setAdapter(adapter);
                  }
                  // Each position indexes meFollowModel.getData(), the same list the adapter
                  // shows, so a tapped row maps straight to its user_id and user_type.
                  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                      @Override
                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                          Intent intent=new Intent(getActivity(), InformationActivity.class);
                          intent.putExtra("user_id",meFollowModel.getData().get(position).getUser_id());
                          intent.putExtra("user_type",meFollowModel.getData().get(position).getUser_type());
                          startActivity(intent);
                      }
                  });
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_look_me, container, false);
        listview=(ListView)view.findViewById(R.id.listview_lookme);
        framelayout=(FrameLayout)view.findViewById(R.id.framelayout_lookme);
        sharedPreferences=getActivity().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        Token=sharedPreferences.getString("Token","");
        Uid=sharedPreferences.getString("Uid","");
        // Runs on every view creation, so the list is requested again each time the view is
        // rebuilt.
        GetData();
        return view;
    }

    private void GetData(){
        String sign=getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // Reuses the systemtimes that getSign just set, so the sent timestamp equals the signed
        // one: with systemtimes "100" and chazhi 5, both are "105".
        maps.put("timestamp", ""+(Integer.parseInt(systemtimes)+ Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("type", "mefollow");
        BaseXutils xutils = new BaseXutils();
        xutils.post("https://api.service.example/v1/me/follow", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                meFollowModel= gson.fromJson(result,MeFollowModel.class);
                // Any other code sends no message, so neither the list nor the frame changes.
                if (meFollowModel.getCode()==10000){
                    // The second argument is an absolute uptimeMillis value; 1000 ms after boot
                    // has already passed, so the message is handled as soon as the queue reaches
                    // it.
                    handler.sendEmptyMessageAtTime(1,1000);
                }
            }
        });
    }

    public String getSign(){
        // Reset first so that a second call does not append to the previous input.
        string="";
        // Whole seconds since the epoch; GetData reuses the stored string.
        long times = System.currentTimeMillis()/1000;
        systemtimes=String.valueOf(times);
        Map<String,String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        // The seconds string is parsed back to an int and the chazhi offset from Myapp is added.
        map.put("timestamp",""+(Integer.parseInt(systemtimes)+Myapp.chazhi));
        map.put("secret", DuiDuiUrl.secret);
        map.put("token",Token);
        Map<String,String>resultMap= MapUtils.sortMapByValue(map);
        // concatenate the values in sorted order, then hash
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string+=entry.getValue();
        }
          // The hash covers secret and token, but only appkey, timestamp, sign, uid and type go
          // into the request map.
          return MD5Utils.encode(string);
    }

}
