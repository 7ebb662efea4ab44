// Stand-in for the TakePhoto library's TakePhoto implementation (com.jph.takephoto.app): starts the system
// gallery or camera for a result from the owning activity or fragment, then reads the returned images through
// the ContentResolver, cuts them square when asked, writes them as JPEG files into the cache folder and hands
// them to the listener.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class TakePhotoImpl implements TakePhoto {
    private static final int PICK = 0x3001;
    private static final int PICK_MULTIPLE = 0x3002;
    private static final int CAPTURE = 0x3003;
    private static final int CAPTURE_CROP = 0x3004;

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private int maxSize;   // 0: no size limit
    private int maxPixel;  // 0: full size
    private int limit = 1;
    private Uri outPutUri;

    TakePhotoImpl(Activity activity, Fragment fragment, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onEnableCompress(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, PICK);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        // Opens the system picker and keeps at most limit of the returned items, unlike the
        // library, which opens its own album screen that stops the user at limit.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        start(intent, PICK_MULTIPLE);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, CAPTURE);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri) {
        capture(outPutUri, CAPTURE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK && requestCode != PICK_MULTIPLE && requestCode != CAPTURE && requestCode != CAPTURE_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (requestCode == CAPTURE || requestCode == CAPTURE_CROP) {
            uris.add(outPutUri);
        } else if (data != null) {
            ClipData clip = requestCode == PICK_MULTIPLE ? data.getClipData() : null;
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<TImage> images = new ArrayList<>();
        if (uris.isEmpty() || uris.get(0) == null) {
            listener.takeFail(new TResult(images), "没有获取到图片");
            return;
        }
        try {
            for (int i = 0; i < uris.size(); i++) {
                images.add(new TImage(save(uris.get(i), requestCode == CAPTURE_CROP, i)));
            }
        } catch (IOException | RuntimeException e) {
            listener.takeFail(new TResult(images), "图片处理失败：" + e.getMessage());
            return;
        }
        listener.takeSuccess(new TResult(images));
    }

    private void capture(Uri outPutUri, int requestCode) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // Own ClipData keeps the platform from swapping a file Uri for a media-store one.
        intent.setClipData(ClipData.newRawUri("", outPutUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, requestCode);
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(new ArrayList<TImage>()), "没有找到可用的应用");
        }
    }

    private Context context() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    /** Reads the image at uri, optionally cuts the centre square, applies the limits and writes a JPEG into the cache folder. */
    private String save(Uri uri, boolean crop, int index) throws IOException {
        Context context = context();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxPixel > 0 && longer / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片");
        }
        // Cuts the centre square with no crop screen, unlike the library, which opens a crop
        // activity where the user picks the area.
        if (crop) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = swap(bitmap, Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side));
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longer > maxPixel) {
            float scale = (float) maxPixel / longer;
            bitmap = swap(bitmap, Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = maxSize > 0 ? 90 : 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSize > 0 && bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        File file = new File(context.getCacheDir(), "takephoto_" + System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static Bitmap swap(Bitmap old, Bitmap replacement) {
        if (replacement != old) {
            old.recycle();
        }
        return replacement;
    }
}
