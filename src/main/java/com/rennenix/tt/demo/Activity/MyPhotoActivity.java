/*
 * Shows the signed-in user's photos in a grid and uploads new ones picked from the gallery or the
 * camera. onCreate reads Token and Uid from the MyLogin preferences and calls getData, whose reply
 * is parsed into uploadPhotoModel and turned into grid items by handler message 1. Tapping the
 * trailing add tile opens an action sheet, and TakePhoto then calls takeSuccess, which posts the
 * compressed files through UpdatePhoto; a successful reply reuses message 1 to append the new
 * photos. Each request first calls getSign, which also sets the systemtimes value that the
 * request's timestamp parameter is built from.
 */
package com.rennenix.tt.demo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.rennenix.tt.demo.Adapter.GridViewAdapter;
import com.rennenix.tt.demo.Bean.UploadPhotoModel;
import com.rennenix.tt.demo.Myapp;
import com.rennenix.tt.demo.R;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.MD5Utils;
import com.rennenix.tt.demo.Utils.MapUtils;
import com.rennenix.tt.demo.Utils.ScreenUtils;
import com.rennenix.tt.demo.Utils.TakePhotoUtils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.rennenix.tt.demo.widget.ActionSheetDialog;
import com.rennenix.tt.demo.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyPhotoActivity extends TakePhotoActivity {

    /**
     * Latest picks from takeSuccess. Its size also tells handler case 1 where the old add tile
     * sits after an upload.
     */
    private ArrayList<TImage> images=new ArrayList<>();

    private GridView gridView;

    private TakePhoto takePhoto;

    private SharedPreferences sharedPreferences;
    private String Token;
    private String Uid;
    private GridViewAdapter adapter;
    private Uri imageUri;
    /**
     * Most recent parsed reply, written by both the getData and UpdatePhoto callbacks and read
     * later by the handler, so a newer reply replaces what case 1 will see.
     */
    private UploadPhotoModel uploadPhotoModel;
    private LinearLayout view;
    /**
     * Seconds since the epoch as text, set by getSign and read right afterwards by the caller to
     * build the timestamp parameter.
     */
    private String systemtimes;
    private String string;
    /**
     * Holds one photo value per server entry, followed by a single R.mipmap.bg_myphoto add tile.
     * Once loaded, the tile is always the last element, and the click handler set in case 1
     * depends on that.
     */
    private List<Object> list= new ArrayList<>();
    private LoadingDialog dialog,dialog2;
    /**
     * Set once the add sheet has been shown, even if it is then dismissed. From then on case 1
     * treats new data as an append and removes the old tile.
     */
    private Boolean isjia=false;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);
        view= (LinearLayout) findViewById(R.id.activity_my_photo);
        // The window extends under the navigation bar (flags set below), so the bottom padding
        // equal to the bottom bar height keeps the grid above it.
        view.setPadding(0,0,0, ScreenUtils.getBottomStatusHeight(this));
        getWindow().setNavigationBarColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }


        gridView = (GridView) findViewById(R.id.gridview_my_photo);
        sharedPreferences=getSharedPreferences("MyLogin",MODE_PRIVATE);
        Token=sharedPreferences.getString("Token","");
        Uid=sharedPreferences.getString("Uid","");
        getData();
        adapter = new GridViewAdapter(this,  list);
        gridView.setAdapter(adapter);
        takePhoto = getTakePhoto();
        // Output file for the picker and the camera: a millisecond-named jpg under a temmp folder
        // on external storage, whose parent folder is created when absent.
        File file=new File(Environment.getExternalStorageDirectory(),"/temmp/"+System.currentTimeMillis()+".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        imageUri= Uri.fromFile(file);
        dialog= new LoadingDialog(this,"拼命加载中...");
        dialog2= new LoadingDialog(this,"正在提交中...");

    }



    public void BackClick_Myphoto(View view) {
        finish();
    }

    public void GetPhoto_Myphoto() {
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Gallery pick, with 9 passed as the limit on how many images can
                                // be chosen.
                                TakePhotoUtils.FromPicture9(takePhoto,imageUri,9);
                            }
                        })
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                TakePhotoUtils.FroCapture(takePhoto,imageUri);
                            }
                        })
                .show();
        isjia=true;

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
        super.takeSuccess(result);
        // Only the latest result is kept. The upload sends exactly these images, and an empty
        // result sends nothing.
        images.clear();
        images.addAll(result.getImages());
        Log.e("AAAA",""+images.size());
        if (images.size()!=0){
            UpdatePhoto();
        }

    }

    private void UpdatePhoto() {
        final String sign = getSign();
        RequestParams params = new RequestParams(DuiDuiUrl.at("https://api.photoservice.example/v1/me/upload_photo"));
        params.setMultipart(true);
        params.addParameter("appkey", DuiDuiUrl.appkey);
        // getSign just refreshed systemtimes, so this timestamp equals the one that was signed.
        params.addParameter("timestamp", ""+(Integer.parseInt(systemtimes)+Myapp.chazhi));
        params.addParameter("sign", sign);
        params.addParameter("uid", Uid);
        for (int i=0;i<images.size();i++){
            // Each compressed file goes under the repeated photo[] field of the multipart body.
            params.addBodyParameter("photo[]",new File(images.get(i).getCompressPath()));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                Log.e("相册", result);
                uploadPhotoModel =gson.fromJson(result,UploadPhotoModel.class);
                Log.e("相册", uploadPhotoModel.getMsg());
                Log.e("相册", ""+ uploadPhotoModel.getCode());
                // On code 10000 the reply's data holds the newly stored photos. Message 1 appends
                // them and message 2 closes the submit dialog, both about 100 ms later. Other
                // codes post no message and leave the grid as it is.
                if (uploadPhotoModel.getCode()==10000){
                    dialog2.show();
                    handler.sendEmptyMessageDelayed(1,100);
                    handler.sendEmptyMessageDelayed(2,100);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(R.string.intent_wrong);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void getData() {
        final String sign = getSign();
        Map<String, String> maps = new HashMap<>();
        maps.put("appkey", DuiDuiUrl.appkey);
        maps.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        maps.put("sign", sign);
        maps.put("uid", Uid);
        maps.put("user_type", "1");
        BaseXutils xUtils = new BaseXutils();
        xUtils.post("https://api.photoservice.example/v1/me/myphoto", maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                uploadPhotoModel = gson.fromJson(result, UploadPhotoModel.class);
                Log.e("验dgs ", uploadPhotoModel.getMsg());
                Log.e("验sdfs哈哈", "" + uploadPhotoModel.getCode());
                // Shown on every response and closed by handler case 1, or at once on any other code.
                dialog.show();
                if (uploadPhotoModel.getCode() == 10000) {
                    handler.sendEmptyMessageDelayed(1,100);
                } else {
                    dialog.close();
                }
            }
        });
    }
    /**
     * Builds the request signature by concatenating the values of appkey, the offset timestamp,
     * secret and token in the order MapUtils.sortMapByValue returns, then passing them to
     * MD5Utils.encode. It also stores the raw seconds in systemtimes, which callers read
     * afterwards, so it must be called before their parameter map is filled.
     */
    public String getSign() {
        string = "";
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        systemtimes = String.valueOf(time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("appkey", DuiDuiUrl.appkey);
        // The signed timestamp is the device seconds plus Myapp.chazhi, the same sum the callers
        // send.
        map.put("timestamp", "" + (Integer.parseInt(systemtimes) + Myapp.chazhi));
        map.put("secret", DuiDuiUrl.secret);
        map.put("token", Token);
        Map<String, String> resultMap = MapUtils.sortMapByValue(map);
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            string += entry.getValue();
        }
        return MD5Utils.encode(string);
    }

    //上传相册异步刷新
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    dialog.close();
                    if (uploadPhotoModel.getData()!=null){
                        for (int i=0;i<uploadPhotoModel.getData().size();i++){
                            list.add(uploadPhotoModel.getData().get(i).getPhoto());
                        }
                        if (isjia){
                            // After an upload the list still ends with the old tile followed by
                            // the new photos. With [p1, p2, tile] and two uploaded images returned
                            // as n1 and n2, the list becomes [p1, p2, tile, n1, n2], and index 5 -
                            // 2 - 1 = 2 is the old tile, which is removed before a fresh one is
                            // appended. This holds when the reply has one entry per uploaded
                            // image.
                            list.remove(list.size()-images.size()-1);
                        }
                    }
                    // The add tile is appended even when data is null, so after this case the grid
                    // ends with it.
                    list.add(R.mipmap.bg_myphoto);
                    adapter.notifyDataSetChanged();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Photos occupy positions 0 to size-2, so a photo's grid position
                            // equals its index in the server list that the detail screen reloads.
                            if (position==list.size()-1){
                                GetPhoto_Myphoto();
                            } else {
                                Intent intent=new Intent(MyPhotoActivity.this,MyphotoDetalActivity.class);
                                intent.putExtra("page",position);
                                intent.putExtra("url","https://api.photoservice.example/v1/me/myphoto");
                                startActivity(intent);
                            }

                        }
                    });

                    break;
                case 2:
                    dialog2.close();
                    break;
                default:
                    break;
            }
        }
    };

}
