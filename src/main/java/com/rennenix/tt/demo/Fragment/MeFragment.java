/*
 * Builds the user's profile screen from values stored in the MyLogin preferences: ID, name,
 * avatar, VIP badge and phone badge. Seven rows each open their own activity. Tapping the avatar
 * offers album or camera through the TakePhoto library; the picked image comes back in
 * takeSuccess, and UpdateIcon uploads it as a signed multipart request. The upload callback maps
 * the reply code to a handler message, which closes the loading dialog and on success shows and
 * stores the new head_thumb URL. onResume reads the VIP and phone values again so the badges can
 * turn on without rebuilding the view.
 */
package com.rennenix.tt.demo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.rennenix.tt.demo.Activity.FindFriendActivity;
import com.rennenix.tt.demo.Activity.GuanZhuActivity;
import com.rennenix.tt.demo.Activity.IPhoneActivity;
import com.rennenix.tt.demo.Activity.KaiTongVipActivity;
import com.rennenix.tt.demo.Activity.MyInformationActivity;
import com.rennenix.tt.demo.Activity.MyPhotoActivity;
import com.rennenix.tt.demo.Activity.SettingActivity;
import com.rennenix.tt.demo.Bean.UpdateHeadModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.TakePhotoUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.rennenix.tt.demo.widget.ActionSheetDialog;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Extends TakePhotoFragment so that the library reports picture results through takeSuccess,
 * takeFail and takeCancel.
 */
public class MeFragment extends TakePhotoFragment {
    private View view;
    private LinearLayout mKaitong_vip, mIphone, mWho_look, mPhoto, mFindfriend, mSetting, mInformation;
    private Intent intent;
    private ImageView icon, maoicon, vipimage, shoujiimage, vip_me;
    private SharedPreferences sharedPreferences;
    private String idString, iphoneString, VIP;
    private TextView id, viptext, shoujitext, name_text;
    /**
     * string and systemtimes are scratch state for getSign; UpdateIcon reads systemtimes right
     * after calling it.
     */
    private String Token, string, systemtimes, name;
    private String Uid;
    private TakePhoto takePhoto;
    private Uri imageUri;
    /**
     * Holds only the latest picked image, because takeSuccess clears it before adding.
     */
    private ArrayList<TImage> images = new ArrayList<>();
    private UpdateHeadModel updateHeadModel;
    private LoadingDialog dialog;
    /**
     * Messages from the upload callback: 1 for code 10000, 2 for 10003, 3 for 20006. Every case
     * closes the loading dialog shown in UpdateIcon; the callback closes it itself on any other code.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    dialog.close();
                    // The returned head_thumb feeds both the sharp avatar and the blurred
                    // background, as onCreateView does with the stored URL; once the screen is
                    // gone there is nothing to show, but the new URL is still stored below.
                    if (getActivity() != null) {
                        Glide.with(getActivity()).load(updateHeadModel.getData().getHead_thumb()).into(icon);
                        Glide.with(getActivity()).load(updateHeadModel.getData().getHead_thumb()).
                                crossFade(1000).bitmapTransform(new BlurTransformation(getActivity(),5,1)).into(maoicon);
                    }
                    // Saving under head_thumb makes onCreateView load the new avatar the next time
                    // the view is built.
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString("head_thumb",updateHeadModel.getData().getHead_thumb());
                    Log.e("AAA",updateHeadModel.getData().getHead_thumb());
                    // commit writes synchronously on this thread before the message handling ends.
                    editor.commit();
                    break;
                case 2:
                    dialog.close();
                    ToastUtils.showShort(R.string.intent_wrong);
                    break;
                case 3:
                    dialog.close();
                    ToastUtils.showShort(R.string.upload_photo);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_me, container, false);
        initView();
        // Same preferences file and keys that hold the login state; a missing key yields an empty
        // string.
        sharedPreferences=getActivity().getSharedPreferences("MyLogin", Context.MODE_PRIVATE);
        String url=sharedPreferences.getString("head_thumb","");
        idString=sharedPreferences.getString("ID","");
        Token=sharedPreferences.getString("Token","");
        Uid=sharedPreferences.getString("Uid","");
        name=sharedPreferences.getString("USER_NAME","");
        VIP=sharedPreferences.getString("VIP","");
        iphoneString=sharedPreferences.getString("iPhone","");
        // Created before the avatar listener is set below, so it exists before any upload can show
        // it.
        dialog=new LoadingDialog(getActivity(),"头像修改中...");
        // Only the exact string "1" switches the VIP badge on; any other value leaves the layout's
        // defaults.
        if (VIP.equals("1")){
            vip_me.setVisibility(View.VISIBLE);
            vipimage.setImageResource(R.mipmap.vip_on);
            viptext.setText("已开通");
            viptext.setTextColor(Color.parseColor("#f8d25b"));
        }
        // Any non-empty stored phone string counts as verified.
        if (!iphoneString.equals("")){
            shoujiimage.setImageResource(R.mipmap.shouji_on);
            shoujitext.setText("已认证");
            shoujitext.setTextColor(Color.parseColor("#7ce94d"));
        }
        // All seven rows share one listener body that dispatches on the clicked view's id.
        ClickListener(mKaitong_vip);
        ClickListener(mIphone);
        ClickListener(mWho_look);
        ClickListener(mInformation);
        ClickListener(mPhoto);
        ClickListener(mFindfriend);
        ClickListener(mSetting);
        // The same stored URL feeds the blurred background, faded in over 1000 ms, and the sharp
        // avatar below.
        Glide.with(getActivity()).load(url).crossFade(1000).
                bitmapTransform(new BlurTransformation(getActivity(),5,1)).into(maoicon);
        Glide.with(getActivity()).load(url).into(icon);

        // The target file sits in a "temmp" folder on external storage, named with the current
        // milliseconds; the parent folder is created if missing.
        takePhoto=getTakePhoto();
        File file=new File(Environment.getExternalStorageDirectory(),
                "/temmp/"+System.currentTimeMillis()+".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        // Computed once per view creation, so every pick or capture during this view's life
        // targets the same file.
        imageUri= Uri.fromFile(file);
       // The sheet cannot be dismissed by a cancel action or an outside touch, only by choosing an
       // item.
       icon.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               new ActionSheetDialog(getActivity()).builder().setCancelable(false)
                       .setCanceledOnTouchOutside(false).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                       new ActionSheetDialog.OnSheetItemClickListener() {
                           @Override
                           public void onClick(int which) {
                               // Album pick through TakePhotoUtils; the result returns through
                               // takeSuccess.
                               TakePhotoUtils.FromPicture(takePhoto,imageUri);
                           }
                       }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                       new ActionSheetDialog.OnSheetItemClickListener() {
                           @Override
                           public void onClick(int which) {
                               // Camera capture with crop through TakePhotoUtils, writing to
                               // imageUri; the result returns through takeSuccess.
                               TakePhotoUtils.FroCaptureWithCrop(takePhoto,imageUri);
                           }
                       }).show();
           }
       });

        id.setText("ID:"+idString);
        name_text.setText(name);
        return view;
    }
    private void initView() {
        mKaitong_vip = (LinearLayout) view.findViewById(R.id.kaitong_vip);
        mIphone = (LinearLayout) view.findViewById(R.id.iphone_bangding);
        mWho_look = (LinearLayout) view.findViewById(R.id.who_look_me);
        mPhoto = (LinearLayout) view.findViewById(R.id.photo_me);
        mInformation = (LinearLayout) view.findViewById(R.id.persson_information);
        mFindfriend = (LinearLayout) view.findViewById(R.id.find_friend);
        mSetting = (LinearLayout) view.findViewById(R.id.setting);
        icon = (ImageView) view.findViewById(R.id.icon_me);
        maoicon=(ImageView)view.findViewById(R.id.maobili_me);
        vipimage=(ImageView)view.findViewById(R.id.vipimage_me);
        shoujiimage=(ImageView)view.findViewById(R.id.shoujiiamge_me);
        vip_me=(ImageView)view.findViewById(R.id.vip_me);
        id=(TextView)view.findViewById(R.id.id_me);
        name_text=(TextView)view.findViewById(R.id.name_me);
        viptext=(TextView)view.findViewById(R.id.viptext_me);
        shoujitext=(TextView)view.findViewById(R.id.shoujitext_me);

    }

    /**
     * Every registered row's id matches one case, so intent is always set before startActivity
     * runs.
     */
    private void ClickListener(LinearLayout view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.kaitong_vip:
                        intent = new Intent(getActivity(), KaiTongVipActivity.class);
                        break;
                    case R.id.iphone_bangding:
                        intent = new Intent(getActivity(), IPhoneActivity.class);
                        break;
                    case R.id.who_look_me:
                        intent = new Intent(getActivity(), GuanZhuActivity.class);
                        break;
                    case R.id.persson_information:
                        intent = new Intent(getActivity(), MyInformationActivity.class);
                        break;
                    case R.id.photo_me:
                        intent = new Intent(getActivity(), MyPhotoActivity.class);
                        break;
                    case R.id.find_friend:
                        intent = new Intent(getActivity(), FindFriendActivity.class);
                        break;
                    case R.id.setting:
                        intent = new Intent(getActivity(), SettingActivity.class);
                        break;
                }
                // intent is a field that each click overwrites before starting the chosen
                // activity.
                startActivity(intent);
            }
        });
    }
    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Replaces any earlier image with this result and starts the upload at once.
        super.takeSuccess(result);
        images.clear();
        images.add(result.getImage());
        UpdateIcon();
    }

    private void UpdateIcon(){
        // getSign must come first: it sets systemtimes, which the timestamp on the next lines
        // reads.
        String sign=getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        // Same value the sign was computed with, e.g. systemtimes "100" with chazhi 5 gives "105"
        // in both.
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid",Uid);
        Map<String,File >map2=new HashMap<>();
        // The compressed image is sent as the multipart part named "head".
        map2.put("head",new File(images.get(0).getCompressPath()));
        // Shown before the request; codes 10000, 10003 and 20006 post a message that closes it,
        // any other code closes it at once.
        dialog.show();
        BaseXutils xutils=new BaseXutils();
        xutils.upLoadFile("https://api.service.example/v1/me/head_update",maps,map2, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson=new Gson();
                updateHeadModel=gson.fromJson(result,UpdateHeadModel.class);
                Log.e("更新",updateHeadModel.getMsg());
                Log.e("更新",""+updateHeadModel.getCode());

                // Each handled code is posted with a 500 ms delay, so the handler closes the
                // dialog half a second after the reply is parsed.
                if (updateHeadModel.getCode()==10000){
                    handler.sendEmptyMessageDelayed(1,500);
                } else if (updateHeadModel.getCode()==10003){
                    handler.sendEmptyMessageDelayed(2,500);
                } else if (updateHeadModel.getCode()==20006){
                    handler.sendEmptyMessageDelayed(3,500);
                } else {
                    // For unhandled codes no message is posted, so the dialog is closed here.
                    dialog.close();
                }
            }
        });
    }
    public String getSign(){
        // Cleared first so repeated calls do not keep appending to the previous input.
        string="";
        long times = System.currentTimeMillis()/1000;
        systemtimes=String.valueOf(times);
        Map<String,String> map = new HashMap<>();
        map.put("appkey", DuiDuiUrl.appkey);
        // Whole seconds plus the chazhi offset; for systemtimes "100" and chazhi 5 this is "105".
        map.put("timestamp",""+(Integer.parseInt(systemtimes)+Myapp.chazhi));
        map.put("secret", DuiDuiUrl.secret);
        map.put("token",Token);
        // Values are joined in the order MapUtils.sortMapByValue returns, then hashed; secret and
        // token go into the hash only, not into the request.
        Map<String,String>resultMap= MapUtils.sortMapByValue(map);
        // concatenate the values in sorted order, then hash
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string+=entry.getValue();
        }
        return MD5Utils.encode(string);
    }
    @Override
    public void onResume() {
        super.onResume();
        VIP=sharedPreferences.getString("VIP","");
        // These branches only switch badges on; a changed value never turns a badge back off here.
        if (VIP.equals("1")){
            vipimage.setImageResource(R.mipmap.vip_on);
            viptext.setText("已开通");
            viptext.setTextColor(Color.parseColor("#f8d25b"));
            vip_me.setVisibility(View.VISIBLE);
        }
        iphoneString=sharedPreferences.getString("iPhone","");
        if (!iphoneString.equals("")){
            shoujiimage.setImageResource(R.mipmap.shouji_on);
            shoujitext.setText("已认证");
            shoujitext.setTextColor(Color.parseColor("#7ce94d"));
        }
    }
}
