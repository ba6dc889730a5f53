/*
 * Holds the settings for one photo capture or crop request as public, mutable fields with
 * defaults: cropping on, an image MIME type, JPEG output, a 1:1 aspect and a 300 by 300 output
 * size. Each new instance also points its input and output URIs at timestamp-named JPEG files in a
 * folder on external storage.
 */
package com.elralio.framework.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * @功能描述: 参数设置
 */
public class PhotoParams {
    public static final String CROP_TYPE = "image/*";
    // 如果该参数不为“true”，或不存在，裁剪框大小、宽高比是任意的(取决于图像的大小)。必须传递然后设置值。
    public String crop = "true";
    //设置查看和输出图像的mime /类型
    public String type = CROP_TYPE;
    /**
     * buildUri runs during field initialization, so just constructing this object creates the
     * Crops folder if it is absent.
     */
    public Uri uri = buildUri();
    public Uri outputUri = buildUri();
    //设置输出数据是扩展到指定的输出量
    public boolean scale = true;
    //值为false时，意味着Bitmap在裁剪后的结果处理
    public boolean returnData = true;
    public boolean noFaceDetection = true;
    //值为false,禁用升级,是否按比例放大图像，以填补定义的输出大小的图像的最大范围。仅在指定输出大小时适用。
    public boolean scaleUpIfNeeded = true;

    /**
     * Holds the enum constant's name, "JPEG", not the enum itself.
     */
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    public String outputFormat = OUTPUT_FORMAT;
    //裁剪框的大小。定义输出图像的宽高比。
    public static final int DEFAULT_ASPECT = 1;
    public int aspectX = DEFAULT_ASPECT;
    public int aspectY = DEFAULT_ASPECT;
    //输出图像的大小。目标图像的大小
    public static final int DEFAULT_OUTPUT = 300;
    public int outputX = DEFAULT_OUTPUT;
    public int outputY = DEFAULT_OUTPUT;

    private Uri buildUri() {
        // sd卡根目录
        File sysdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Crops");
        if (!sysdir.exists()) {
            sysdir.mkdir();
        }
        // The name is the current time in milliseconds plus ".jpg", for example 12345.jpg.
        File cropsImg = new File(sysdir, System.currentTimeMillis()+".jpg");

        // The file is only named here, not created; Uri.fromFile gives a file-scheme URI to that
        // path.
        return Uri.fromFile(cropsImg);
    }
}
