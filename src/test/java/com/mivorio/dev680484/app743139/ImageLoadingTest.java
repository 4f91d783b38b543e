/*
 * Tests of BitmapDecoder's power-of-two subsampling against width and height limits, and of
 * BitmapLoader's asynchronous load with a cache. Streams come from png() or from the app's assets
 * under GalleryTest.PHOTOS, and GalleryTest.idleUntil runs queued work until the loader's callback
 * fires. Native graphics mode makes Bitmap encode and decode real pixels.
 */
package com.mivorio.dev680484.app743139;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.mivorio.dev680484.app743139.GalleryTest.PHOTOS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    /**
     * Compressing a blank ARGB bitmap gives a real PNG stream, so the decoder reads true bounds
     * for the given size.
     */
    private static ByteArrayInputStream png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void decoderSubsamplesByPowersOfTwoToFitItsLimits() throws Exception {
        Bitmap fits = BitmapDecoder.decode(png(400, 300), 400, 300);
        assertEquals(400, fits.getWidth());
        // Width 400 is over the limit of 399, so the sample size goes to 2: 200x150.
        Bitmap halved = BitmapDecoder.decode(png(400, 300), 399, 1000);
        assertEquals(200, halved.getWidth());
        assertEquals(150, halved.getHeight());
        // Height 300 over a limit of 100: a factor of 2 still leaves 150, so 4 is used, giving
        // 100x75.
        Bitmap quartered = BitmapDecoder.decode(png(400, 300), 1000, 100);
        assertEquals(75, quartered.getHeight());
        // Bytes that are not an image give null rather than an exception.
        assertNull(BitmapDecoder.decode(new ByteArrayInputStream(new byte[]{1, 2, 3}), 100, 100));
    }

    @Test
    public void loaderServesSecondLoadFromCacheAndSkipsMissingAssets() throws Exception {
        BitmapLoader loader = BitmapLoader.create(RuntimeEnvironment.getApplication());
        final List<BitmapDrawable> loaded = new ArrayList<>();
        String path = PHOTOS + "photo_1.jpg";
        // A missing asset returns null and never calls back, which the single result below
        // confirms.
        assertNull(loader.load("missing.jpg", loaded::add));
        // Null on a first load means nothing is cached yet and the drawable arrives through the
        // callback.
        assertNull(loader.load(path, loaded::add));
        GalleryTest.idleUntil(() -> !loaded.isEmpty());
        assertEquals(1, loaded.size());
        // The 640x480 photo, halved to fit the 320x470 display.
        assertEquals(320, loaded.get(0).getBitmap().getWidth());
        // Ties the decoder's width limit to DisplayHelper's maximum image size, the source of the
        // 320 px above.
        assertEquals(DisplayHelper.getMaxImageSize(), BitmapDecoder.getMaxWidth());

        // The repeat load returns the cached drawable at once, holding the very Bitmap the
        // callback delivered.
        BitmapDrawable cached = loader.load(path, loaded::add);
        assertNotNull(cached);
        assertSame(loaded.get(0).getBitmap(), cached.getBitmap());
        // A condition that never holds keeps idleUntil running queued work; the count staying at 1
        // shows a cache hit does not also call back.
        GalleryTest.idleUntil(() -> false);
        assertEquals(1, loaded.size());
    }
}
