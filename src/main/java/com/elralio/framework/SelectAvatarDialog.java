/*
 * Extends the photo picker dialog so that a chosen image arrives as both a decoded Bitmap and its
 * File. The constructor registers a result listener on the parent. When a Uri comes back, its path
 * becomes a File, is decoded, and both go to the OnSelectPhoto set with setOnSelectPhoto.
 */
package com.elralio.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elralio.framework.photo.PhotoUtils;
import com.elralio.framework.photo.SelectPhotoDiaLog;

import java.io.File;

/**
 * 选择头像:拍照或相册,裁剪后回调
 */
public class SelectAvatarDialog extends SelectPhotoDiaLog {
    private OnSelectPhoto mOnSelectPhoto;

    public SelectAvatarDialog(Activity activity) {
        super(activity);
        setOnPhotoResultListener(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                // Only the Uri path is used, so the result must point at a local file; decodeFile
                // yields null for a file it cannot decode.
                File file = new File(uri.getPath());
                if (mOnSelectPhoto != null) {
                    mOnSelectPhoto.getSelect(BitmapFactory.decodeFile(file.getAbsolutePath()), file);
                }
            }
        });
    }

    public void setOnSelectPhoto(OnSelectPhoto onSelectPhoto) {
        mOnSelectPhoto = onSelectPhoto;
    }

    public interface OnSelectPhoto {
        void getSelect(Bitmap bitmap, File file);
    }
}
