/*
 * Behaves exactly like the album grid adapter; it only passes both constructor arguments up.
 */
package com.rennenix.tt.demo.Adapter;

import android.content.Context;

import java.util.List;

/**
 * 他人相册九宫格：每项都是照片地址
 */
public class GridViewAdapter2 extends GridViewAdapter {

    public GridViewAdapter2(Context context, List<Object> list) {
        super(context, list);
    }
}
