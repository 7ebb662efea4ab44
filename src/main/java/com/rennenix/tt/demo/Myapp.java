/*
 * Application entry point that sets up screen adaptation, xUtils, DemoHelper and the toast helper,
 * then asks the server for its time. The difference between server time and the local clock is
 * kept in the static chazhi. Request code adds it to local seconds when building signed
 * timestamps, and it stays 0 until a valid reply arrives.
 */
package com.rennenix.tt.demo;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rennenix.tt.demo.Bean.GetTimeModel;
import com.rennenix.tt.demo.Url.DuiDuiUrl;
import com.rennenix.tt.demo.Utils.BaseXutils;
import com.rennenix.tt.demo.Utils.ToastUtils;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class Myapp extends Application {
    private int timestamp;
    private String systemtimes;
    private GetTimeModel getTimeModel;
    /**
     * Server seconds minus local seconds; positive when the device clock runs behind.
     */
    public static int chazhi = 0;

    private static Myapp instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // useDeviceSize is turned on here and autoAdaptation then sets the same flag back to false
        // by reflection, so this call order decides the final value.
        AutoLayoutConifg.getInstance().useDeviceSize();

        autoAdaptation();

        x.Ext.init(this);//初始化xUtils3
        x.Ext.setDebug(false);//关闭xUtils3的Debug日志

        DemoHelper.getInstance().init(getApplicationContext());
        ToastUtils.getInstace(this);

        getTime();

        // On Android N and later, replaces the VM policy with one built from an empty builder,
        // which enables no checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

        }

    }

    public static Myapp getInstance() {

        return instance;
    }

    /**
     * Example: the local clock reads 1000 when the request starts and the server replies 1003, so
     * chazhi becomes 3. Because local time is taken before the request, network delay is included
     * in the difference.
     */
    private void getTime() {
        long time = System.currentTimeMillis() / 1000;
        systemtimes = String.valueOf(time);

        BaseXutils xutils = new BaseXutils();
        Map<String, String> maps = new HashMap<>();
        xutils.get(DuiDuiUrl.GetTimeUrl, maps, new BaseXutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                try {
                    getTimeModel = gson.fromJson(result, GetTimeModel.class);
                } catch (JsonSyntaxException e) {
                    getTimeModel = null;
                }
                //没有拿到服务器时间（网络错误、空的或不是JSON的回答）时差值保持不变
                if (getTimeModel != null && getTimeModel.getData() != null) {
                    timestamp = getTimeModel.getData().getTime();
                    chazhi = timestamp - Integer.parseInt(systemtimes);
                }
            }
        });
    }


    private void autoAdaptation() {
        Field field = null;
        try {
            field = AutoLayoutConifg.class.getDeclaredField("useDeviceSize");
            field.setAccessible(true);
            // Prints the flag's value before it is overwritten.
            System.out.println(field.get(AutoLayoutConifg.getInstance()));
            field.set(AutoLayoutConifg.getInstance(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
