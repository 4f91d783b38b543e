package com.mivorio.dev680484.app743139;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than the size limits, subsampling by powers of two. The limits are
 * configured once they are positive; until then the default applies.
 */
public final class BitmapDecoder {
    private static final int DEFAULT_MAX_SIZE = 2048;

    public static int maxWidth = 0;
    public static int maxHeight = 0;

    private BitmapDecoder() {
    }

    public static boolean isConfigured() {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static int getMaxWidth() {
        return maxWidth > 0 ? maxWidth : DEFAULT_MAX_SIZE;
    }

    public static int getMaxHeight() {
        return maxHeight > 0 ? maxHeight : DEFAULT_MAX_SIZE;
    }

    /**
     * Returns the image subsampled to fit within maxW x maxH, or null if it cannot be decoded.
     */
    public static Bitmap decode(InputStream stream, int maxW, int maxH) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int len; (len = stream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, len);
        }
        byte[] data = bytes.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxW || options.outHeight / sampleSize > maxH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
