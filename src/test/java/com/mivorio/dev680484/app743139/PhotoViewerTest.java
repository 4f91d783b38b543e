/*
 * Tests of the photo viewer activity Gallery217147_Content, which openAtSecondPhoto opens before
 * each test with the extra "index_position" set to 1. They cover the titles, captions and images
 * on pager pages, a captions toggle that must reach every live page and outlast recreation,
 * sharing a copy of the photo through the app's content provider, and setting a wallpaper with or
 * without a Set-as handler and through the storage-permission dialog. Pages are read through the
 * adapter's fragmentRefs, and the main looper is advanced by hand, because Robolectric runs posted
 * work only when it is idled.
 */
package com.mivorio.dev680484.app743139;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.mivorio.dev680484.app743139.GalleryTest.PHOTOS;
import static com.mivorio.dev680484.app743139.GalleryTest.asset;
import static com.mivorio.dev680484.app743139.GalleryTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so a test can recreate the activity; viewer must then be fetched from
     * it again.
     */
    private ActivityController<Gallery217147_Content> controller;
    private Gallery217147_Content viewer;

    @Before
    public void openAtSecondPhoto() {
        Intent intent = new Intent(app, Gallery217147_Content.class).putExtra("index_position", 1);
        controller = Robolectric.buildActivity(Gallery217147_Content.class, intent).setup();
        viewer = controller.get();
    }

    private View page(int position) {
        // Pages are found by position in the adapter's fragmentRefs, so only pages the pager has
        // created can be read.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private int captionVisibility(int position) {
        // Idling a second of main-looper time lets posted or delayed changes to the caption panel
        // run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page(position).findViewById(R.id.caption_panel).getVisibility();
    }

    @Test
    public void opensAtChosenPhotoWithItsTitleCaptionAndImage() throws Exception {
        // The extra index_position 1 must select the second item, not the first.
        assertEquals(1, viewer.photoPager.getCurrentItem());
        assertEquals("Green", ((TextView) page(1).findViewById(R.id.title)).getText().toString());
        assertEquals("A plain green placeholder photo.", ((TextView) page(1).findViewById(R.id.caption)).getText().toString());
        final ImageView image = page(1).findViewById(R.id.image);
        // The image arrives after setup, so the test waits until a drawable is set before checking
        // it.
        GalleryTest.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // Passing false turns off smooth scrolling, so page 2 is current and created before it is
        // read.
        viewer.photoPager.setCurrentItem(2, false);
        assertEquals("Blue", ((TextView) page(2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void captionsToggleOnLivePagesAndSurviveRecreation() {
        assertEquals(View.VISIBLE, captionVisibility(1));
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(1));
        // Page 0 is a neighbour the pager keeps alive, not the shown page, and it must hide too.
        assertEquals(View.GONE, captionVisibility(0));

        // recreate destroys and rebuilds the activity, so the hidden state must carry over to the
        // new instance.
        controller.recreate();
        viewer = controller.get();
        assertEquals(View.GONE, captionVisibility(viewer.photoPager.getCurrentItem()));

        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(viewer.photoPager.getCurrentItem()));
    }

    @Test
    public void shareFromMenuAndLongPressSendsCopyThroughFileProvider() throws Exception {
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertSharesPhoto2(shadowOf(viewer).getNextStartedActivity());

        ImageView image = page(1).findViewById(R.id.image);
        // The long-press path goes through onContextItemSelected with the item
        // GalleryTest.contextItem builds for the image and 3; true means it was handled, and it
        // must start the same share chooser as the menu.
        assertTrue(viewer.onContextItemSelected(GalleryTest.contextItem(image, 3)));
        assertSharesPhoto2(shadowOf(viewer).getNextStartedActivity());

        // A files folder that can't take the copy leaves nothing to share, from the menu too.
        File files = viewer.getFilesDir();
        // The copies are deleted first so the folder can be removed and replaced by a plain file
        // of the same name, which makes writing a copy fail.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    private void assertSharesPhoto2(Intent chooser) throws Exception {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI must be a content URI under the package name plus ".provider", and its bytes,
        // read back through the resolver, must equal the photo_2.jpg asset shown at index 1.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(asset(PHOTOS + "photo_2.jpg"), read(viewer.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void wallpaperFromMenuStartsSetAsForCurrentPhoto() throws Exception {
        // Granting storage permission first skips the rationale dialog and the request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each wallpaper test calls GalleryTest.acceptMediaInserts first, and assertSetAsChooser
        // then checks the chooser against the name wallpaper.jpg.
        GalleryTest.acceptMediaInserts();
        viewer.photoPager.setCurrentItem(0, false);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        GalleryTest.assertSetAsChooser(shadowOf(viewer).getNextStartedActivity(), "wallpaper.jpg");
    }

    @Test
    public void withoutSetAsHandlerWallpaperManagerSetsPhotoAndToastsOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // code falls back to WallpaperManager.
        shadowOf(app).checkActivities(true);
        GalleryTest.acceptMediaInserts();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(WallpaperManager.getInstance(app).getWallpaperFile(WallpaperManager.FLAG_SYSTEM));

        // The toast shows only once the broadcast is delivered and the looper idled; a second
        // broadcast must add no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void rationaleDialogRequestsPermissionAndGrantSetsWallpaper() throws Exception {
        GalleryTest.acceptMediaInserts();
        viewer.photoPager.setCurrentItem(0, false);
        // With the rationale flagged, the click shows a dialog before any request is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without requesting the permission.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // In Robolectric the request shows up as a started activity with the request-permissions
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());

        // Feeding back a granted result must carry on to the same Set-as chooser as the
        // pre-granted case.
        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        GalleryTest.assertSetAsChooser(shadowOf(viewer).getNextStartedActivity(), "wallpaper.jpg");
    }
}
