/*
 * Static bitmap helpers for Base64 JPEG encoding, decoding a file downsampled toward a requested
 * size, PNG saving, and scaling within bounds or to exact dimensions. Decoding takes two passes: a
 * bounds-only decode, with EXIF sizes as fallback, feeds calculateInSampleSize, whose power-of-two
 * factor drives the real decode.
 */
package com.dorrezo.reader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 解码图片帮助类
 */

public class BitmapUtils2 {

    /**
     * 图片转成base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; the Base64 DEFAULT flags wrap long
                // output into lines.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null bitmap or an IOException leaves null.
        return result;
    }


    /**
     * 计算图片要缩小的size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Example: 4000x3000 for a 1000x750 request has halves 2000x1500; both exceed the
                // targets at factor 1, giving 2, then 750 is not above 750, so the loop stops at
                // 2.
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of a GPU.
            long totalPixels = width * height / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Continuing, totalPixels is 6,000,000 against a cap of 1,500,000; two passes reach
            // 1,500,000, which is not above the cap, so 8 is returned.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 解码图片
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        // A null or empty path returns null; a non-positive width or height decodes at full size.
        if (!TextUtils.isEmpty(path)) {
            if (reqWidth > 0 && reqHeight > 0) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Fills only outWidth and outHeight, so the factor is chosen before pixel memory
                // is allocated.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, op);
                // -1 means no size was read; EXIF sizes are tried, defaulting to 1, and with 1 or
                // -1 the factor stays 1.
                if (op.outHeight == -1 || op.outWidth == -1) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(path);
                        int outHeight = exifInterface.getAttributeInt(
                                ExifInterface.TAG_IMAGE_LENGTH, 1);
                        int outWidth = exifInterface.getAttributeInt(
                                ExifInterface.TAG_IMAGE_WIDTH, 1);

                        op.outHeight = outHeight;
                        op.outWidth = outWidth;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                op.inSampleSize = calculateInSampleSize(op, reqWidth, reqHeight);
                // Must be turned off again or the second decode would also return no bitmap.
                op.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, op);
            } else {
                return BitmapFactory.decodeFile(path);
            }
        }
        return null;
    }


    public static void saveBitmapAsPng(Bitmap bitmap, String filePath) {
        try {

            File existsFile = new File(filePath);
            if (existsFile.exists()) {
                existsFile.deleteOnExit();
            }
            existsFile.createNewFile();

            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so quality 100 is ignored; an IOException is only printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        double scaleWidth = (double) maxWidth / bitmap.getWidth();
        double scaleHeight = (double) maxHeight / bitmap.getHeight();
        // The smaller ratio keeps the aspect ratio and fits both limits: 800x600 into 400x400
        // gives 0.5, so 400x300; larger limits enlarge the bitmap.
        double scale = Math.min(scaleWidth, scaleHeight);
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
    }

    public static Bitmap scaleBitmapExact(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Independent x and y factors, so the aspect ratio is not kept: 200x100 to 100x100 scales
        // x by 0.5 and y by 1.0.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        Bitmap newbm = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);
        // origin is recycled, so callers must use only the returned bitmap.
        origin.recycle();
        return newbm;
    }
}
