/*
 * Converts Android bitmaps to and from Base64 text, byte arrays, streams and drawables, and
 * shrinks images through decode sampling, Matrix scaling, JPEG quality and centre cropping.
 * File-based methods often decode twice with BitmapFactory: first with inJustDecodeBounds to read
 * the dimensions and pick an inSampleSize, then for the pixels, after which a Matrix or
 * createScaledBitmap pass reaches the exact size. Several methods recycle the bitmaps they
 * replace, including the input passed to cropPhoto, so callers must not reuse those references.
 * The class holds no mutable state, only size constants.
 */
package com.talvifen.library.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述：对图片处理。
 */
public class ImageUtil {

    /**
     * 限制高
     */
    public static final int IMAGE_HEIGHT_MAX = 1920;

    /**
     * 限制宽
     */
    public static final int IMAGE_WIDTH_MAX = 1920;
    /**
     * Pixel budget for extractThumbNail, which keeps raising inSampleSize until outHeight *
     * outWidth / inSampleSize is no longer above this value.
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;

    /**
     * 将Base64后的字符串转换成Bitmap
     *
     * @param string
     * @return
     */

    public static Bitmap base64ToBitmap(String string) {
        byte[] bitmapArray;
        // NO_WRAP matches the flag used by convertBitmapToByteBase64, so its output decodes here;
        // Base64.decode throws IllegalArgumentException on malformed input.
        bitmapArray = Base64.decode(string, Base64.NO_WRAP);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * bitmap转byte[]压缩多少字节需要压缩多少
     *
     * @param bitmap
     * @param size
     * @return
     */

    public static byte[] bitmap2Bytes(Bitmap bitmap, int size) {
        // Starts from a lossless PNG at full quality and keeps it when it already fits within size
        // bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Quality steps for the JPEG retries: 100, 90, down to 20, because the loop exits once
        // left reaches 10 before compressing again. The result can still be larger than size if
        // quality 20 does not get it there.
        int left = 100;
        while (baos.toByteArray().length > size) {
            if (left == 10) {
                break;
            }
            // Without the reset each retry would append to the previous output and the length test
            // would never shrink.
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, left, baos);// 这里压缩left%，把压缩后的数据存放到baos中
            left -= 10;// 每次都减少10
        }
        return baos.toByteArray();
    }

    /**
     * 描述：根据自定义宽高计算bitmap的缩放比例
     *
     * @param options
     * @param width   自定义宽
     * @param height  自定义高
     * @return int 缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width,
                                            int height) {
        // Reads outWidth and outHeight, so the caller must already have run a bounds-only decode
        // into these options.
        final int originWidth = options.outWidth;
        final int originHeight = options.outHeight;
        int scale = 1;
        // A non-positive target disables that side; with both disabled no sampling happens.
        if (width <= 0 && height <= 0) {
            return 1;
        } else if (width <= 0) {
            scale = (int) Math.ceil(originHeight / height);
        } else if (height <= 0) {
            scale = (int) Math.ceil(originWidth / width);
        } else {
            // 计算缩放比例
            final float scaleWidth = originWidth / width;
            // The divisions are between ints, so the fraction is dropped before ceil; for example
            // 3500 wide over 1000 gives 3, not 4.
            final float scaleHeight = originHeight / height;
            // Only shrinks when a side exceeds its target, and takes the larger ratio so both
            // sides fit; 4000x3000 into 1000x1000 gives ratios 4 and 3, so 4.
            if (scaleWidth > 1 || scaleHeight > 1) {
                scale = scaleWidth > scaleHeight ? (int) Math.ceil(scaleWidth) : (int) Math.ceil(scaleHeight);
            }
        }
        return scale;
    }

    /**
     * 根据当前图的// 设置期望的宽高==>计算出宽高比例
     *
     * @param bitmap 当前选择的Bitmap
     * @param width  默认期望宽
     * @param height 默认期望的高
     * @return
     */

    public static float calculateScaleSize(Bitmap bitmap, float width, float height) {
        // Both ratios stay 1 when any size is non-positive, so the method then returns 1.
        float scaleWidth = 1;
        float scaleHeight = 1;
        final int originWidth = bitmap.getWidth();
        final int originHeight = bitmap.getHeight();
        if (width <= 0 || height <= 0 || originWidth <= 0 || originHeight <= 0) {

        } else {
            scaleWidth = (float) (width) / originWidth;
            scaleHeight = (float) (height) / originHeight;
            // Keeps the smaller ratio so the image fits inside the box; a 2000x1000 bitmap into
            // 500x500 gives 0.25 and 0.5, so 0.25.
            if (scaleWidth > scaleHeight) {
                scaleWidth = scaleHeight;
            } else {
                scaleHeight = scaleWidth;
            }

        }
        return scaleWidth;
    }


    /**
     * 使用BitmapFactory的缩放功能结合Matrix缩小一下 防止单使用options.inSampleSize 出现一些莫名的异常<br>
     * 如果inSampleSize != 1 创建新位图，将位图缩小
     *
     * @param srcPath
     * @return
     */
    public static Bitmap compressImageFromFile(String srcPath, int reqWidth, int reqHight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        BitmapFactory.decodeFile(srcPath, newOpts);

        // Must be cleared before the second decode, otherwise it would again return no pixels.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float scale = 0;
        int option = 1;
        // Shrinking only starts when any side exceeds either limit; otherwise option stays 1 and
        // scale stays 0.
        if (w > reqWidth || w > reqHight || h > reqWidth || h > reqHight) {
            // Swaps the limits so the larger one pairs with the image's longer side: reqHight with
            // w for landscape, reqWidth with h for portrait.
            if (w > h ? reqHight <= reqWidth : reqWidth <= reqHight) {
                int temp = reqHight;
                reqHight = reqWidth;
                reqWidth = temp;
            }
            // Cross-multiplied test for w / reqHight > h / reqWidth, picking the side that limits
            // the result.
            if (w * reqWidth > h * reqHight) {
                option = w / reqHight;
                option = option > 0 ? option : 1;
                // option becomes the integer sample and scale makes up the rest: 4000x3000 with
                // both limits 1500 gives option 2, a 2000x1500 decode, and scale 2*1500/4000 =
                // 0.75, ending at 1500x1125.
                scale = (float) (option * reqHight) / (float) w;
            } else {
                option = h / reqWidth;
                option = option > 0 ? option : 1;
                scale = (float) (option * reqWidth) / (float) h;
            }

        }
        newOpts.inSampleSize = option;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        Bitmap bm = BitmapFactory.decodeFile(srcPath, newOpts);
        // scale is only positive after the limit branch ran; otherwise the decoded bitmap is
        // returned at full size.
        if (scale > 0) {
            // 使用Matrix压缩
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale); // 长和宽放大缩小的比例
            // Filtering smooths the downscaled pixels; bm stays referenced, but only the resized
            // copy is returned.
            Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
            bm = resizeBmp;
        }
        return bm;
    }

    /**
     * 描述：bitmap转换成byte[].
     *
     * @param bmp the bmp
     * @return the byte[]
     */
    public static byte[] convertBitmapToByte(Bitmap bmp) {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps detail but drops any alpha channel, and every method below
        // that builds bytes or streams goes through this encoding.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        result = baos.toByteArray();
        return result;
    }


    /**
     * 将bitmap转换成字符串
     *
     * @param bitmap
     * @return
     */
    public static String convertBitmapToByteBase64(Bitmap bitmap) {
        // The text carries a JPEG re-encoding, not the bitmap's original bytes.
        String imageBase64 = Base64.encodeToString(convertBitmapToByte(bitmap), Base64.NO_WRAP);
        return imageBase64;
    }


    /**
     * 描述：bitmap转换成Drawable.
     *
     * @param context the context
     * @param bmp     the bmp
     * @return the drawable
     */
    public static Drawable convertBitmapToDrawable(Context context, Bitmap bmp) {
        // Passing the context's resources gives the drawable that display's density.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
        return drawable;
    }

    /**
     * 描述：bitmao转换到流数据.
     *
     * @param bmp the bmp
     * @return the input stream
     */
    public static InputStream convertBitmapToInputStream(Bitmap bmp) {
        // The stream is an in-memory copy of the JPEG bytes; closing it releases nothing else.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(convertBitmapToByte(bmp));
        return inputStream;
    }

    /**
     * 描述：bytes转换成Bitmap.
     *
     * @param data the data
     * @return the bitmap
     */
    public static Bitmap convertBytesToBimap(byte[] data) {
        Bitmap bitmap = null;
        // An empty array returns null without decoding; a null array throws NullPointerException
        // at the length check.
        if (data.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * 描述：Drawable转换成Bitmap.
     *
     * @param drawable the drawable
     * @return the bitmap
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // Any drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        return bitmap;
    }

    /**
     * 描述：Drawable转换成InputStream.
     *
     * @param d the d
     * @return the input stream
     */
    public static InputStream convertDrawableToInputStream(Drawable d) {
        // The drawable's bitmap is re-encoded as JPEG through convertBitmapToInputStream.
        Bitmap bitmap = convertDrawableToBitmap(d);
        return convertBitmapToInputStream(bitmap);
    }

    /**
     * 描述：截取图片.
     *
     * @param w   图片
     * @param wDi wDi
     * @param hdi hdi
     * @return Bitmap
     */

    public static Bitmap cropPhoto(Bitmap w, int wDi, int hdi) {
        // Cuts a wDi by hdi area from the centre; a 1000x800 image cropped to 600x600 starts at x
        // 200, y 100. createBitmap throws IllegalArgumentException if the area reaches outside the
        // source.
        Bitmap tempPic = Bitmap
                .createBitmap(w, (w.getWidth() - wDi) >> 1,
                        (w.getHeight() - hdi) >> 1, wDi, hdi);
        if (tempPic == null) {
            return w;
        } else {
            // The source is recycled once the crop exists, so callers must switch to the returned
            // bitmap.
            w.recycle();
            return tempPic;
        }

    }

    /**
     * 对图片进行原比例缩小
     *
     * @param srcPath   原始图片路径
     * @param desPath   输出图片路径
     * @param reqWidth  目标宽
     * @param reqHeight 目标高
     */
    public static void doCompress(String srcPath, String desPath, int reqWidth, int reqHeight) {
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            // 从图片中获取bitmap对象
            bitmap = BitmapFactory.decodeFile(srcPath);
            // 宽高等比例缩小
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            float sx;
            // One factor is taken from the longer side and applied to both, keeping the aspect
            // ratio; 4000x3000 with reqWidth 1000 gives 0.25 and a 1000x750 result. A target
            // larger than the image scales it up.
            if (imgWidth > imgHeight) {
                sx = ((float) reqWidth) / imgWidth;
            } else {
                sx = ((float) reqHeight) / imgHeight;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sx); // 长和宽放大缩小的比例
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, false);

            File file = new File(desPath);
            fos = new FileOutputStream(file);
            try {
                // The JPEG is written at quality 100, and close runs in finally even when compress
                // fails.
                if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            } finally {
                fos.close();
            }
            // Both bitmaps are recycled only after writing succeeds; I/O errors are printed and
            // the method returns normally.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static Bitmap loadBitmap(Activity context, String bitmapUrl) {
        // Delegates with resize set to true.
        return loadBitmap(context, bitmapUrl, true);
    }

    public static Bitmap loadBitmap(Activity context, String bitmapUrl, boolean resize) {
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapUrl);
        // A path that cannot be decoded yields null; otherwise the full-size decoded bitmap is
        // returned.
        if (bitmap == null) {
            return null;
        }
        int maxPhotoSize = ViewUtil.getScreenSize(context).widthPixels;
        int imageMaxSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    public static void releaseBitmap(Bitmap bitmap) {
        // A null bitmap is tolerated; System.gc only asks the runtime to collect.
        if (bitmap != null) {
            bitmap.recycle();
        }
        System.gc();
    }

    /**
     * 描述：保存string类型的图片.
     *
     * @param context   the context
     * @param filePath  the file path
     * @param picBitmap the pic bitmap
     * @return the bitmap
     */
    public static Bitmap saveBase64Bitmap(Context context, String filePath, String picBitmap) {
        File thumbFile = new File(filePath);
        BufferedOutputStream bufferOutStream = null;
        Bitmap usePic = null;
        try {
            // The output file is opened before decoding, so it is created even when the Base64
            // text is bad.
            bufferOutStream = new BufferedOutputStream(new FileOutputStream(thumbFile));
            usePic = stringToBitmap(picBitmap);
            if (usePic != null) {
                // stringToBitmap returns null on failure, so nothing is written in that case.
                usePic.compress(Bitmap.CompressFormat.JPEG, 100, bufferOutStream);
            }
            bufferOutStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.close(bufferOutStream);
        }
        // Undecodable data leaves no empty file behind; callers judge success by the file existing.
        if (usePic == null) {
            thumbFile.delete();
        }
        return usePic;
    }

    /**
     * 将字符串转换成图片
     *
     * @param strings
     * @return
     */
    @SuppressWarnings("null")
    public static Bitmap stringToBitmap(String strings) {
        Bitmap bitmap = null;
        try {
            // Any exception from decoding the text is caught below, printed, and null is returned.
            byte[] byte1 = FileUtil.getBase64Byte(strings);
            bitmap = BitmapFactory.decodeByteArray(byte1, 0, byte1.length);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取缩略图
     *
     * @param imageUrl       顾虑图文件绝对路径
     * @param maxPhotoSize   最大宽度px
     * @param maxPhotoHeight 最大高度px
     * @param imageFileSize  文件大小限制
     * @return Bitmap
     */
    public static Bitmap getThumbData(String imageUrl, int maxPhotoSize, int maxPhotoHeight, long imageFileSize) {
        // With limitResize false only the file size drives shrinking.
        return getThumbData(imageUrl, maxPhotoSize, maxPhotoHeight, imageFileSize, false);
    }

    public static Bitmap getThumbData(String imageUrl, int maxPhotoSize, int maxPhotoHeight, long imageFileSize,
                                      boolean limitResize) {
        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
        // 未超过大小限制的不处理 直接返回
        long fileSize = FileUtil.getFileSize(imageUrl);
        // Loops while the file or re-encoded JPEG is above imageFileSize, or, with limitResize,
        // the bitmap exceeds either bound. Each pass cuts maxPhotoSize by 30 and rescales to a
        // square of that side; starting at 600 the first pass gives 570x570.
        while (fileSize > imageFileSize
                || (limitResize && (bitmap.getWidth() > maxPhotoSize || bitmap
                .getHeight() > maxPhotoHeight))) {
            try {
                if (maxPhotoSize > 0) {
                    maxPhotoSize -= 30;
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                        maxPhotoSize, maxPhotoSize, true);
                byte[] imageBarr = convertBitmapToByte(scaledBitmap);
                // Later passes measure the quality-100 JPEG length instead of the file on disk.
                fileSize = imageBarr.length;
                // The previous bitmap is recycled once the scaled copy exists.
                bitmap.recycle();
                System.gc();
                bitmap = scaledBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                // When scaling throws, for example after the size has dropped to 0, the original
                // file is decoded again and returned, because the current bitmap may already be
                // recycled.
                bitmap = BitmapFactory.decodeFile(imageUrl);
                break;
            }
        }
        return bitmap;
    }

    /**
     * 根据资源名获取drawable资源ID
     *
     * @param context
     * @return
     */
    public static int getResource(Context context, String resId) {
        // getIdentifier returns 0 when no drawable of that name exists in the app package.
        return context.getResources().getIdentifier(resId, "drawable",
                context.getPackageName());
    }

    /**
     * 对图片进行原比例缩小
     *
     * @param srcPath     原始图片路径
     * @param desPath     输出图片路径
     * @param desFileSize 压缩质量（0-100）
     */
    public static void doCompress(String srcPath, String desPath, int desFileSize) {
        // Zero width and height select the automatic sizing rule below; the last argument is used
        // as JPEG quality.
        doCompress(srcPath, desPath, 0, 0, desFileSize);
    }

    /**
     * 启用指定质量进行指定宽高缩放，宽高都未指定时短边超过1000的缩小到1000
     *
     * @param srcPath     原始图片路径
     * @param desPath     输出图片路径
     * @param reqWidth    目标宽
     * @param reqHeight   目标高
     * @param desFileSize 压缩质量（0-100）
     */

    public static void doCompress(String srcPath, String desPath, int reqWidth, int reqHeight, int desFileSize) {
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            // 从图片中获取bitmap对象
            bitmap = BitmapFactory.decodeFile(srcPath);
            // 宽高等比例缩小
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            float sx;
            // With no target given, the short side is capped at 1000 keeping the aspect ratio:
            // 4000x3000 gives minSize 3000, reqWidth 1333 and reqHeight 1000, so sx = 1333/4000
            // and the output is about 1333x1000.
            if (reqWidth <= 0 && reqHeight <= 0) {
                int minSize = Math.min(imgWidth, imgHeight);
                if (1000 < minSize) {//1K以上属于高清图，缩小到1K
                    reqWidth = imgWidth * 1000 / minSize;
                    reqHeight = imgHeight * 1000 / minSize;
                } else {
                    //If not, do not compress
                    reqWidth = imgWidth;
                    reqHeight = imgHeight;
                }
            }
            // As in the four-argument doCompress, the factor comes from the longer side only.
            if (imgWidth > imgHeight) {
                sx = ((float) reqWidth) / imgWidth;
            } else {
                sx = ((float) reqHeight) / imgHeight;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(sx, sx); // 长和宽放大缩小的比例
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, false);

            File file = new File(desPath);
            fos = new FileOutputStream(file);
            try {
                // desFileSize is handed to compress as the JPEG quality, which Android expects
                // between 0 and 100.
                if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, desFileSize, fos)) {
                    fos.flush();
                }
            } finally {
                fos.close();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //支持压缩（缩放）
    public static Bitmap extractThumbNail(String path, int width,
                                          int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        try {
            options.inJustDecodeBounds = true;
            // A bounds-only decode normally returns null; the recycle only guards the case where a
            // bitmap comes back.
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                bitmap.recycle();
            }

            android.util.Log.d("TAG", "extractThumbNail: round=" + height + "x" + width + ", crop=" + crop);

            // beY is the source height over width and beX the source width over height. The height
            // parameter is therefore the output's horizontal size, matching the naming note below.
            double beY = options.outHeight * 1.0 / width;

            double beX = options.outWidth * 1.0 / height;

            android.util.Log.d("TAG", "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
            // Cropping samples by the smaller ratio so the decode still covers the target, while
            // fitting samples by the larger one so it fits inside; the cast truncates, and values
            // up to 1 mean no sampling.
            options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY)); // setup to down scale
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // Raises the sample one step at a time until the pixel count over the sample is within
            // MAX_DECODE_PICTURE_SIZE.
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
                options.inSampleSize++;
            }

            // 按原图比例计算缩放后的尺寸：newHeight为缩放宽度，newWidth为缩放高度
            int newHeight = height;
            int newWidth = width;

            // Example: a 4000x3000 file with width 200, height 300 and crop gives beY 15 and beX
            // 13.3, so sample 13. newWidth is 300*3000/4000 = 225, the image is scaled to 300x225,
            // and then it is cropped from y = 12 to 300x200.
            if (crop) {
                if (beY > beX) {
                    newWidth = (int) (1.0 * height * options.outHeight / options.outWidth);
                } else {
                    newHeight = (int) (1.0 * width * options.outWidth / options.outHeight);
                }
            } else {
                // Without crop the image fits inside: 4000x3000 with width 200 and height 300
                // takes sample 15 and newHeight 200*4000/3000 = 266, so the output is 266x200.
                if (beY < beX) {
                    newWidth = (int) (1.0 * height * options.outHeight / options.outWidth);
                } else {
                    newHeight = (int) (1.0 * width * options.outWidth / options.outHeight);
                }
            }

            // Re-enabled here so the next decode reads pixels, using the sample computed above.
            options.inJustDecodeBounds = false;
            android.util.Log.i("TAG", "bitmap required size=" + newHeight + "x" + newWidth
                    + ", orig=" + options.outWidth + "x" + options.outHeight
                    + ", sample=" + options.inSampleSize);
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                android.util.Log.e("TAG", "bitmap decode failed");
                return null;
            }
            android.util.Log.i("TAG", "bitmap decoded size=" + bitmap.getWidth() + "x"
                    + bitmap.getHeight());

            // newHeight is passed as the output width and newWidth as the output height.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newHeight,
                    newWidth, true);
            if (scaledBitmap != null) {
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
            // Centre crop to height x width, with offsets halved by the shift as in cropPhoto.
            if (crop) {
                Bitmap cropedBitmap = Bitmap
                        .createBitmap(
                                bitmap,
                                (bitmap.getWidth() - height) >> 1,
                                (bitmap.getHeight() - width) >> 1,
                                height,
                                width);
                // If no crop is produced, the scaled bitmap is returned uncropped.
                if (cropedBitmap == null) {
                    return bitmap;
                }

                bitmap.recycle();
                bitmap = cropedBitmap;
                android.util.Log.i("TAG", "bitmap croped size=" + bitmap.getWidth() + "x"
                        + bitmap.getHeight());
            }

        } catch (OutOfMemoryError ex) {
            android.util.Log.e("TAG", "decode bitmap failed: " + ex.getMessage());
            return null;
        }
        return bitmap;
    }


}
