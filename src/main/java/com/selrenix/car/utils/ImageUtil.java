/*
 * Static helpers that decode an image file at a reduced sample size and save a bitmap as JPEG at
 * roughly 100 KB or less.
 */
package com.selrenix.car.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {
    /*
     * 按目标宽高计算采样率并解码图片文件
     */
    public static Bitmap sizeCompres(String filePath, int radioWidth, int radioHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        if (radioWidth != 0 && radioHeight != 0) {
            if (height > radioHeight || width > radioWidth) {
                int heightratio = Math.round((float) height / (float) radioHeight);
                int widthratio = Math.round((float) width / (float) radioWidth);
                // Takes the smaller ratio, so the image is reduced less. For example, 4000x3000 to
                // 1000x1000 gives ratios 4 and 3, so 3, which the decoder rounds down to a power
                // of two, 2. A ratio of 0 or 1, and an image already within both targets, decodes
                // at full size.
                options.inSampleSize = heightratio >= widthratio ? widthratio : heightratio;
            }
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static void saveImage(Bitmap bmp, String spath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // 逐步降低质量，直到不超过 100KB 或质量降到 0
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            // Integer division lets anything under 101 KB (103,424 bytes) pass. Quality steps 80,
            // 70 and so on down to 0, and the loop ends at 0 whatever the size.
            baos.reset();
            options -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        File file = new File(spath);
        // Write errors are only printed, so the caller gets no signal; FileOutputStream replaces
        // any existing file.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
