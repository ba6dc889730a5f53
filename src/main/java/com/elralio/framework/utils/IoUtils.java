/*
 * Recursively measures or empties directories, and formats a total size as KB, MB or GB.
 */
package com.elralio.framework.utils;

import java.io.File;
import java.text.DecimalFormat;

public class IoUtils {

    public static long getDirSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            // listFiles returns null on an I/O error, and such directories count as 0.
            for (File f : files) size += getDirSize(f);
        }
        return size;
    }

    // 如 "1.2MB"、"0KB"
    public static String getDirSizeStr(File file) {
        double kb = getDirSize(file) / 1024.0;
        // Keeps at most one decimal: 1536 bytes gives 1.5KB, and 2097152 bytes gives 2MB.
        DecimalFormat df = new DecimalFormat("0.#");
        if (kb < 1024) return df.format(kb) + "KB";
        if (kb < 1024 * 1024) return df.format(kb / 1024) + "MB";
        return df.format(kb / 1024 / 1024) + "GB";
    }

    // 删除文件夹里的内容，保留文件夹
    public static void deleteFile(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Children are emptied first because File.delete fails on a non-empty directory.
            deleteFile(f);
            f.delete();
        }
    }
}
