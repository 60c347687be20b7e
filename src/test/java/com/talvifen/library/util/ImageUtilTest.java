/*
 * Tests ImageUtil under Robolectric with native graphics, so bitmaps hold real pixels and JPEG
 * encoding and decoding really run. The cases cover a base64 round trip, scaling on compression,
 * fitting into a box, and shrinking a thumbnail under a byte limit. The helpers `red` and `jpeg`
 * build solid red bitmaps and red JPEG files in the app's cache directory. `assertRed` checks the
 * centre pixel, and `bounds` reads the size of a written file.
 */
package com.talvifen.library.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap red(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /**
     * Writes a red w×h bitmap as a quality-90 JPEG into the cache directory and returns its path.
     * Calling it again with the same name overwrites the file.
     */
    private String jpeg(String name, int w, int h) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static void assertRed(Bitmap bitmap) {
        // Samples the centre pixel rather than an edge pixel. The thresholds leave room for JPEG
        // loss, so a pure 255/0/0 value is not required.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void base64_roundTrip() {
        String base64 = ImageUtil.convertBitmapToByteBase64(red(40, 30));

        Bitmap decoded = ImageUtil.base64ToBitmap(base64);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        assertRed(decoded);

        // the path the JS bridge takes: base64 from the page saved as a JPEG file
        File out = new File(context.getCacheDir(), "saved.jpg");
        // The bitmap is saved to the file and also returned, so both the returned bitmap and the
        // file read back from disk are checked.
        Bitmap saved = ImageUtil.saveBase64Bitmap(context, out.getPath(), base64);
        assertEquals(40, saved.getWidth());
        Bitmap fromFile = BitmapFactory.decodeFile(out.getPath());
        assertEquals(30, fromFile.getHeight());
        assertRed(fromFile);

        // Input that does not decode to an image must give null rather than throw.
        assertNull(ImageUtil.base64ToBitmap("bm90IGFuIGltYWdl"));
    }

    @Test
    public void doCompress_shortSideToAThousand_orToTheRequestedWidth() throws Exception {
        String big = jpeg("big.jpg", 2000, 1500);
        String dst = new File(context.getCacheDir(), "out.jpg").getPath();
        // The short side goes to 1000 px: 1500 → 1000, so the width becomes 2000 × 1000 / 1500 =
        // 1333.33, which is truncated to 1333.
        ImageUtil.doCompress(big, dst, 80);
        BitmapFactory.Options o = bounds(dst);
        assertEquals(1333, o.outWidth);
        assertEquals(1000, o.outHeight);

        // portrait: the height request decides
        String tall = jpeg("tall.jpg", 300, 400);
        // The portrait image is scaled by the 200 px height request: 200 / 400 = 0.5, so the width
        // becomes 150. The 999 width request has no effect here.
        ImageUtil.doCompress(tall, dst, 999, 200);
        o = bounds(dst);
        assertEquals(150, o.outWidth);
        assertEquals(200, o.outHeight);
    }

    @Test
    public void compressImageFromFile_fitsTheBoxEitherWayRound() throws Exception {
        // The smaller ratio wins: min(192/400 = 0.48, 108/300 = 0.36) = 0.36, which gives 144×108.
        Bitmap landscape = ImageUtil.compressImageFromFile(jpeg("l.jpg", 400, 300), 192, 108);
        assertEquals(144, landscape.getWidth());
        assertEquals(108, landscape.getHeight());

        // An image that already fits inside 192×108 keeps its size and is not scaled up.
        Bitmap fits = ImageUtil.compressImageFromFile(jpeg("f.jpg", 100, 80), 192, 108);
        assertEquals(100, fits.getWidth());
        assertEquals(80, fits.getHeight());
    }

    /**
     * The timeout bounds the shrinking, which may try several sizes before it gets under the
     * limit.
     */
    @Test(timeout = 20000)
    public void getThumbData_shrinksAThumbOverTheLimit_atWeiXinsSize() throws Exception {
        // a 150 px thumb of random noise: its JPEG is well over WeiXinUtil's 32 KB limit
        Bitmap noise = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // Random noise compresses badly, which keeps the JPEG large. The fixed seed makes the file
        // the same on every run.
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 150; y++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        File file = new File(context.getCacheDir(), "noise.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Precondition: the file must start over the limit, or the shrinking path would never run.
        assertTrue(file.length() > 32768L);

        Bitmap thumb = ImageUtil.getThumbData(file.getPath(), 150, 150, 32768L);
        assertNotNull(thumb);
        assertTrue(thumb.getWidth() <= 120);
        // The limit is checked on the bytes of the returned bitmap, not only on its dimensions.
        assertTrue(ImageUtil.convertBitmapToByte(thumb).length <= 32768);
    }

    /**
     * Sets inJustDecodeBounds so only the header is read: the size lands in outWidth/outHeight and
     * no pixels are decoded.
     */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }
}
