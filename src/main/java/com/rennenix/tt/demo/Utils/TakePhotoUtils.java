package com.rennenix.tt.demo.Utils;

import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;

/**
 * 选图/拍照，都先开启压缩（调用方读取 TImage.getCompressPath()）
 */
public class TakePhotoUtils {
    //压缩后不超过200KB，长边不超过1200像素
    private static final int MAX_SIZE = 200 * 1024;
    private static final int MAX_PIXEL = 1200;

    //相册选一张；imageUri 只有拍照时用到
    public static void FromPicture(TakePhoto takePhoto, Uri imageUri) {
        takePhoto.onEnableCompress(MAX_SIZE, MAX_PIXEL);
        takePhoto.onPickFromGallery();
    }

    //相册选多张，最多 limit 张
    public static void FromPicture9(TakePhoto takePhoto, Uri imageUri, int limit) {
        takePhoto.onEnableCompress(MAX_SIZE, MAX_PIXEL);
        takePhoto.onPickMultiple(limit);
    }

    //拍照，照片写到 imageUri
    public static void FroCapture(TakePhoto takePhoto, Uri imageUri) {
        takePhoto.onEnableCompress(MAX_SIZE, MAX_PIXEL);
        takePhoto.onPickFromCapture(imageUri);
    }

    //拍照并裁成正方形
    public static void FroCaptureWithCrop(TakePhoto takePhoto, Uri imageUri) {
        takePhoto.onEnableCompress(MAX_SIZE, MAX_PIXEL);
        takePhoto.onPickFromCaptureWithCrop(imageUri);
    }
}
