// Stand-in for the TakePhoto library's com.jph.takephoto.app.TakePhoto: picks images from the gallery or the
// camera through the system apps, then hands them, as JPEG files, to a TakeResultListener.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Scales every result down to at most maxPixel on its longer side and lowers the JPEG quality until the file is at most maxSize bytes. */
    void onEnableCompress(int maxSize, int maxPixel);

    /** One image from the gallery. */
    void onPickFromGallery();

    /** Up to limit images from the gallery. */
    void onPickMultiple(int limit);

    /** A photo from the camera, which writes it to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    /** As onPickFromCapture, cut to the centre square. */
    void onPickFromCaptureWithCrop(Uri outPutUri);

    /** The owning activity or fragment passes every result here. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
