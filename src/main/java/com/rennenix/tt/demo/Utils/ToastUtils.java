package com.rennenix.tt.demo.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 在Application中调用 getInstace(this) 初始化，之后直接 ToastUtils.showShort(...)
 */
public class ToastUtils {
    private static ToastUtils instance;
    private static Context context;

    private ToastUtils() {
    }

    public static ToastUtils getInstace(Context c) {
        if (instance == null) {
            context = c.getApplicationContext();
            instance = new ToastUtils();
        }
        return instance;
    }

    public static void showShort(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
