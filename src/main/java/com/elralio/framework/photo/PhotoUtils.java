/*
 * Runs a two-step image flow: the user takes a photo with the camera or picks one from the
 * gallery, then that image goes to the system crop activity, and the cropped result is reported
 * through a listener. takePicture and selectPicture store the activity and params, then start the
 * first request. The host activity must forward its onActivityResult here, which sends each
 * request code on to the next step. The params stored by the first call are shared by every later
 * step, so no crop or result can proceed before one of those two calls.
 */
package com.elralio.framework.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照或相册选图,再裁剪
 */
public class PhotoUtils {
    /**
     * These request codes tell the three launched activities apart when their results come back
     * through onActivityResult. They must not clash with other codes the host activity uses.
     */
    private static final int REQUEST_TAKE = 0x501;
    private static final int REQUEST_PICK = 0x502;
    private static final int REQUEST_CROP = 0x503;
    private Activity mActivity;
    private PhotoParams mParams;
    private OnPhotoResultListener mListener;

    public PhotoUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * The camera writes the full photo to params.uri, and that same Uri is later the crop input.
     */
    public void takePicture(Activity activity, PhotoParams params) {
        mActivity = activity;
        mParams = params;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        activity.startActivityForResult(intent, REQUEST_TAKE);
    }

    public void selectPicture(Activity activity, PhotoParams params) {
        mActivity = activity;
        mParams = params;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed step ends the flow silently. So does a result that arrives before
        // any takePicture or selectPicture call.
        if (resultCode != Activity.RESULT_OK || mParams == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE:
                crop(mParams.uri);
                break;
            case REQUEST_PICK:
                // The gallery returns the chosen image's Uri in the result data; without it there
                // is nothing to crop.
                if (data != null && data.getData() != null) {
                    crop(data.getData());
                }
                break;
            case REQUEST_CROP:
                if (mListener != null) {
                    // The cropped image is taken from the outputUri stored before the crop, not
                    // from the result data.
                    mListener.onPhotoResult(mParams.outputUri);
                }
                break;
        }
    }

    /**
     * Builds the crop request entirely from the stored params. mParams must be non-null here,
     * which onActivityResult has already checked.
     */
    private void crop(Uri uri) {
        PhotoParams p = mParams;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, p.type);
        intent.putExtra("crop", p.crop);
        intent.putExtra("aspectX", p.aspectX);
        intent.putExtra("aspectY", p.aspectY);
        intent.putExtra("outputX", p.outputX);
        intent.putExtra("outputY", p.outputY);
        intent.putExtra("scale", p.scale);
        intent.putExtra("return-data", p.returnData);
        intent.putExtra("noFaceDetection", p.noFaceDetection);
        intent.putExtra("scaleUpIfNeeded", p.scaleUpIfNeeded);
        intent.putExtra("outputFormat", p.outputFormat);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, p.outputUri);
        // Started from the most recently stored activity, so its result returns through that
        // activity's onActivityResult.
        mActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    public void setOnPhotoResultListener(OnPhotoResultListener listener) {
        mListener = listener;
    }

    public interface OnPhotoResultListener {
        // 裁剪后的图片(file:// 地址)
        void onPhotoResult(Uri uri);
    }
}
