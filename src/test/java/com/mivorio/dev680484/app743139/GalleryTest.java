/*
 * Exercises the gallery under Robolectric: opening it from the home dashboard, loading thumbnails,
 * opening the viewer at a tapped index, closing on up, the long-press share and wallpaper actions,
 * and the asset content provider. Static helpers read streams and assets fully, drive the main
 * looper while image loading runs in the background, and find a context-menu item by group.
 * Another helper registers a minimal media provider for the wallpaper tests. Most tests call
 * openGallery, which fills the gallery and grid fields with a freshly built activity.
 */
package com.mivorio.dev680484.app743139;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder of the photos, ending in a slash so file names append directly. The same string
     * follows the provider authority in content URIs.
     */
    static final String PHOTOS = "Gallery217147/gallery_743139_680484_217147/";

    /** Runs the main looper until the condition holds, while BitmapLoader works in the background. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls at most 200 times with 10 ms sleeps, about two seconds, and returns silently on
        // timeout; the caller's assertions then fail instead.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            // Runs main-thread tasks posted so far, such as load results handed over from the
            // background thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        // Closes the stream it was given, so each call needs a freshly opened one.
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        // Reads through the application's AssetManager, so comparisons use exactly the bytes the
        // app ships.
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** The item that the view's long press offers under the given group. */
    static MenuItem contextItem(View view, int groupId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // Lets the view fill a real context menu through its registered listener, as a long press
        // would.
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Matches by group id, not item id. It returns the first item in that group, or null
            // if the menu has none.
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * Robolectric's media provider refuses the _data column that Android still takes from apps
     * targeting SDK 28, so a plain one that numbers its inserts stands in for it.
     */
    static void acceptMediaInserts() {
        // Replaces whatever provider serves the MediaStore authority for this test. Inserts return
        // the given URI with ids 1, 2, … appended, and every other call does nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            private int rows;

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Pre-increment, so the first insert returns id 1.
                return ContentUris.withAppendedId(uri, ++rows);
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
    }

    private Gallery217147 gallery;
    private RecyclerView grid;

    private void openGallery() {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // grid is laid out and its children exist.
        gallery = Robolectric.buildActivity(Gallery217147.class).setup().get();
        grid = gallery.findViewById(R.id.recycler);
    }

    @Test
    public void homeSectionOpensGalleryWhoseGridShowsEachThumbnail() throws Exception {
        Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView sections = home.findViewById(R.id.recycler);
        // The first section is expected to start the gallery. The click goes through
        // SectionHolder.onClick to onItemClick.
        sections.getChildAt(0).performClick();
        // Robolectric records started intents instead of launching them; this takes the next
        // recorded one off the queue.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Gallery217147.class.getName(), started.getComponent().getClassName());

        // Builds the gallery from the exact intent the dashboard started, so any extras it carries
        // reach the activity.
        gallery = Robolectric.buildActivity(Gallery217147.class, started).setup().get();
        grid = gallery.findViewById(R.id.recycler);
        // Three children: one cell per photo, all laid out at once.
        assertEquals(3, grid.getChildCount());
        // Waits only on the last cell; the loop below then checks all three.
        idleUntil(() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable() != null);
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertEquals(160, bitmap.getWidth());
            // A null tag is expected once the image is set, so nothing is left pending on the
            // view.
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    public void tapOpensViewerAtThatPhoto() {
        openGallery();
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery217147_Content.class.getName(), started.getComponent().getClassName());
        // The tapped index must travel as the index_position extra, so the viewer opens at the
        // third photo.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void upClosesGallery() {
        openGallery();
        // A menu item with android.R.id.home acts like the action bar's up arrow, which
        // OptionsHandler handles by finishing the activity and returning true.
        MenuItem up = new org.robolectric.fakes.RoboMenuItem(android.R.id.home);
        assertTrue(gallery.onOptionsItemSelected(up));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void longPressShareSendsAssetThroughFileAssetProvider() throws Exception {
        openGallery();
        // Cell 1 is expected to hold photo_2.jpg, because cells count from 0 and photo names count
        // from 1.
        assertTrue(gallery.onContextItemSelected(contextItem(grid.getChildAt(1), Gallery217147.CONTEXT_MENU_SHARE)));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority followed by the asset path, which the provider maps
        // back to the asset.
        assertEquals("content://com.mivorio.dev680484.app743139.provider.FileAssetProvider/" + PHOTOS + "photo_2.jpg", stream.toString());
        // Reading through the content resolver must give the asset's bytes unchanged.
        assertArrayEquals(asset(PHOTOS + "photo_2.jpg"), read(gallery.getContentResolver().openInputStream(stream)));
    }

    private static File wallpaperDir() {
        // A fixed-name subfolder of the public Pictures directory, where the wallpaper copies are
        // expected on disk.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Islamic Calligraphy Wallpaper");
    }

    static void assertSetAsChooser(Intent chooser, String expectedFile) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertNotNull(attach.getData());
        File copy = new File(wallpaperDir(), expectedFile);
        // Always compares against photo_1.jpg, so this helper only fits tests that act on cell 0.
        assertArrayEquals(asset(PHOTOS + "photo_1.jpg"), read(new FileInputStream(copy)));
    }

    @Test
    public void longPressWallpaperWithPermissionCopiesPhotoAndStartsSetAs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission beforehand takes the path that copies at once, with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered before the action so any MediaStore insert the copy makes succeeds.
        acceptMediaInserts();
        openGallery();
        assertTrue(gallery.onContextItemSelected(contextItem(grid.getChildAt(0), Gallery217147.CONTEXT_MENU_WALLPAPER)));
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity(), "wallpaper.jpg");

        // A second copy takes the next free name.
        gallery.onContextItemSelected(contextItem(grid.getChildAt(0), Gallery217147.CONTEXT_MENU_WALLPAPER));
        // The first copy is still on disk, so the second takes wallpaper1.jpg rather than
        // wallpaper.jpg.
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity(), "wallpaper1.jpg");
    }

    @Test
    public void longPressWallpaperRequestsPermissionThenGrantContinues() throws Exception {
        acceptMediaInserts();
        openGallery();
        gallery.onContextItemSelected(contextItem(grid.getChildAt(0), Gallery217147.CONTEXT_MENU_WALLPAPER));
        // Without the grant, Robolectric records the permission request as a started
        // ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The recorded request code routes the result back; a denial must start nothing.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // A later grant with the same request code resumes the action for cell 0, and the copy
        // takes the first name, wallpaper.jpg.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity(), "wallpaper.jpg");
    }

    @Test
    public void assetProviderQueriesAndOpensAssetsAndRefusesMissingOnes() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://com.mivorio.dev680484.app743139.provider.FileAssetProvider/";
        // Goes straight through the application's ContentResolver, with no activity built.
        Uri photo = Uri.parse(base + PHOTOS + "photo_3.jpg");
        byte[] bytes = asset(PHOTOS + "photo_3.jpg");

        // The query returns one row with the asset's display name, size in bytes and MIME type.
        Cursor cursor = resolver.query(photo, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        assertArrayEquals(bytes, read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));

        Uri missing = Uri.parse(base + PHOTOS + "nothing.jpg");
        cursor = resolver.query(missing, null, null, null, null);
        // For a missing asset the query still returns a cursor, but it has no size column.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // Opening a missing asset must throw FileNotFoundException with exactly this message.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }
}
