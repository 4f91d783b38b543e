/*
 * Exposes files packed in the app's assets through content URIs. A URI's path minus its leading
 * slash is the asset name; the open methods return the asset's file descriptor, and query returns
 * one row with the display name, the size when known, and the type. Insert, update and delete
 * change nothing, and every file is reported as image/jpeg.
 */
package com.mivorio.dev680484.app743139;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * The message text comes from a string resource filled in with the URI.
     */
    private static String unableToOpenMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, so a path of /img/a.jpg becomes the asset name img/a.jpg.
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));

        }

        try {
            // openFd throws for assets stored compressed in the package; that case and a missing
            // asset both become FileNotFoundException.
            return assetManager.openFd(path);
        } catch (IOException ex) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and the options are not consulted.
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));

        }

        try {
            return assetManager.openFd(path);
        } catch (IOException ex) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);

        // Stays 0 when the asset cannot be opened, which leaves the size column out.
        long fileSize = 0;
        if (path != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    fileSize = afd.getLength();
                    try {
                        // The descriptor is opened only to read its length.
                        afd.close();
                    } catch (IOException e) {
                        // The length is already known; a failed close is ignored.
                    }
                }
            } catch (IOException ex) {
                fileSize = 0;
            }
        }

        String cols[];
        Object data[];
        if (fileSize == 0) {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"};
            // _data holds the last path segment, the same text as the display name.
            data = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
        } else {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"};
            data = new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
        }
        MatrixCursor cursor = new MatrixCursor(cols);
        cursor.addRow(data);
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
