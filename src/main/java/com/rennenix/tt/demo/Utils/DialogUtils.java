package com.rennenix.tt.demo.Utils;

import android.app.Activity;
import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;
import com.rennenix.tt.demo.widget.ActionSheetDialog;

/**
 * 选头像的底部菜单：从相册选择 / 拍照
 */
public class DialogUtils {

    public static void SheetDialog(Activity activity, final TakePhoto takePhoto, final Uri imageUri) {
        new ActionSheetDialog(activity).builder().setCancelable(false)
                .setCanceledOnTouchOutside(false).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        TakePhotoUtils.FromPicture(takePhoto, imageUri);
                    }
                }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        TakePhotoUtils.FroCaptureWithCrop(takePhoto, imageUri);
                    }
                }).show();
    }
}
