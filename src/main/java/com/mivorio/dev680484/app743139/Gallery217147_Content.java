/*
 * Shows the gallery's bundled asset photos in a swipeable pager, with one fragment per entry in
 * the photo-files string array, plus caption toggling, sharing and set-as-wallpaper actions.
 * Page-change callbacks and the captions option push the shared captionsShown flag into fragments.
 * The captions option reaches off-screen pages through the adapter's weak references. Wallpaper
 * requests first pass a storage-permission check, then either stream the asset into
 * WallpaperManager or copy it into public Pictures, register it with MediaStore and offer an
 * attach-data chooser. Sharing copies the asset into internal files and sends it as a content URI.
 */
package com.mivorio.dev680484.app743139;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery217147_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Both fields are assigned in onCreate, and the page callbacks and menu handlers dereference
	 * them without null checks, so they rely on onCreate having run.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager photoPager;
	int selectedIndex = -1;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
	 * while the activity exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	private boolean restorePositionOnCreate = true;
	/**
	 * Evaluated once per instance; it gates the menu items, the context menu entry and
	 * setAsWallpaper itself.
	 */
	private boolean wallpaperAllowed = !DeviceCheck.isRestrictedDevice();
	private boolean shareAllowed = true;
	private boolean captionsAllowed = true;
	private boolean wallpaperSetPending = false;
	/**
	 * Starts from captionsAllowed, then onCreate and onRestoreInstanceState overwrite it from the
	 * saved "CaptionState" key.
	 */
	private boolean captionsShown = captionsAllowed;

	/**
	 * Read by the rationale dialog's click handler, so it must be set before that dialog is shown;
	 * it carries the same code onRequestPermissionsResult switches on.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Null until onCreate creates it, which happens before setAdapter; getItem hands it to every
	 * new fragment.
	 */
	private BitmapLoader bitmapLoader = null;
	private static MivorioActivity.OptionMatcher optionMatcher = new MivorioActivity.OptionMatcher();

	private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
			// The flag is set only by the direct WallpaperManager paths, so wallpaper changes made
			// elsewhere produce no toast; clearing it limits the toast to one per set.
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the current page and the next one can both be on screen, so both get the
        // caption state; updateFragment drops position + 1 past the end, e.g. with 5 pages,
        // position 4 skips 5.
        updateFragment(position, captionsShown, false);
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        photoPager.pageState = null;
        updateFragment(position, captionsShown, false);
    }

    private void updateFragment(int position, boolean showCaptions, boolean animate) {
        // The bounds check keeps instantiateItem from being asked for a page outside 0..count-1;
        // that call returns the existing fragment or builds one through getItem and refreshes the
        // weak-reference map.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
			if (frag != null) {
				frag.setCaptionVisible(showCaptions, animate);
			}
        }
    }

	private Uri copyAssetToPictures(int itemIndex, boolean isWallpaper) {
		final String photoPath = getPhotoPath(itemIndex);
		if (photoPath != "") {
			final Uri photoUri = Uri.parse(photoPath);
			if (photoUri != null) {
				final String filenameWithExtension = photoUri.getLastPathSegment();

				String file = filenameWithExtension;
				// The extension runs from the last dot, so "dir/rose.png" gives ".png".
				String ext = filenameWithExtension.substring(filenameWithExtension.lastIndexOf("."));
				if (isWallpaper) {
					// Wallpaper copies always get the same base name.
					// If we have a filename, we get the file's extension.
					if (filenameWithExtension != null && !"".equals(filenameWithExtension)) {
						file = "wallpaper";
						ext = filenameWithExtension.substring(filenameWithExtension.lastIndexOf("."));
					} else {
						// We don't have a filename or the filename is blank.
						file = "wallpaper";
						ext = ".jpg";
					}
				} else if (filenameWithExtension == null || "".equals(filenameWithExtension)) {
					// We don't have a filename or the filename is blank.
					file = "image";
					ext = ".jpg";
				}

				File dir;
				// API 8 added getExternalStoragePublicDirectory; older releases build the same
				// Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Islamic Calligraphy Wallpaper");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Islamic Calligraphy Wallpaper");
				}

				// The mkdirs result is not checked; if the folder cannot be made, opening the
				// output stream throws an IOException, which is handled in the catch below.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				final String outputDir = dir.getAbsolutePath();

				String outputFilePath = null;
				AssetFileDescriptor assetFile = null;
				File outputFile = null;

				// Set up paths
				if (outputDir != null) {
					outputFilePath = uniqueFilePath(outputDir, file, ext);
				}
				Uri newUri = null;
				if (outputFilePath != null) {
					newUri = Uri.parse(outputFilePath);
					if (newUri != null) {
						outputFile = new File(newUri.getPath());
					}
				}

				// Now copy the asset to the new file location
				if (outputFile != null) {
					try {
						// openFd only works on assets stored uncompressed in the package;
						// otherwise it throws and the catch path runs.
						assetFile = getResources().getAssets().openFd(photoPath);
						copyStream(assetFile, outputFile);

						// The scan runs asynchronously, so setAsWallpaper's MediaStore query may
						// not find the file yet; its insert branch covers that case.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
						sendBroadcast(intent);

						return newUri;
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file. The same wallpaper-failure toast
						// appears for both kinds of copy.
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return newUri;
			}
		}

		return null;
	}

	private static String uniqueFilePath(String dir, String filename, String fileExt)
	{
		String unique = filename + fileExt;
		File file = new File(dir, unique);

		int counter = 0;
		while (file.exists())
		{
			counter++;
			unique = filename + counter + fileExt;
			file = new File(dir, unique);
		}

		return "file://" + dir + File.separator + unique;
	}

	/**
	 * Copies the descriptor's bytes into the file in 8 KB chunks; FileOutputStream truncates any
	 * existing file. Both streams are closed in finally and IO errors are rethrown, so
	 * copyAssetToPictures can delete the file and show its toast.
	 */
	private static void copyStream(AssetFileDescriptor from, File to) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(from.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(to));

			// read returns -1 only at end of stream, which ends the loop.
			for (int len; (len = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a pager index to its asset path inside the gallery folder; an index outside the array
	 * yields "", which every caller tests for before using the path.
	 */
	private String getPhotoPath(int index) {
		String[] filenames = getResources().getStringArray(R.array.Gallery217147_photo_files);
		if (index >= 0 && index < filenames.length && filenames[index] != "") {
			return "Gallery217147/gallery_743139_680484_217147/" + filenames[index];
		}
		return "";
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds position-keyed weak references to the fragments last returned by instantiateItem,
		 * so the captions option can reach live pages without keeping destroyed ones alive.
		 * Cleared references keep their keys.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			// Reads the title and caption arrays at the same position as the file array, so they
			// need at least getCount() entries. New fragments take the caption state current at
			// creation time.
			Fragment fragment = null;

			Resources resources = getResources();
			if (resources != null) {
				String[] filenames = resources.getStringArray(R.array.Gallery217147_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery217147_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery217147_photo_captions);

				if (filenames != null && titles != null && captions != null) {
					fragment = PhotoViewerFragment.newInstance("Gallery217147/gallery_743139_680484_217147/" + filenames[position], titles[position], captions[position], captionsShown, bitmapLoader);
				}
			}

			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Any older reference at this position is cleared before it is replaced, so the map
			// holds at most one live entry per page.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragment != null) {
				WeakReference<Fragment> ref = fragmentRefs.get(position);

				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return fragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Only the reference is cleared; the map key stays, and the captions loop skips it
			// because get() then returns null.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);

			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the length of the photo-files array, read again on each call.
			return getResources().getStringArray(R.array.Gallery217147_photo_files).length;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected final boolean isDetailScreen() {
		return true;
	}

	@Override
	protected final String getActivityType() {
		return "Photo";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery217147_activity_title);
	}

	@Override
	protected final boolean matchesNoneOption() {
		return optionMatcher.matches(this, "none");
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	// Use the pinned variants of the detail styles.
	@Override
	protected final int getThemeStyle() {
		int style = super.getThemeStyle();
		if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		// Each unpinned detail style maps to its pinned twin; every other style passes through
		// unchanged.
		return style == R.style.DetailOverrides_UnpinnedNoImage
				? R.style.DetailOverrides_PinnedNoImage : style;
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		LinearLayout placeholder = findViewById(R.id.contentAdLayout);
		AdManager.loadAds(this, placeholder, AdSettings.Placement.CONTENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeActivity();

		boolean showCaption;

		if (savedInstanceState != null)
		{
			// A missing key falls back to true.
			showCaption = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			showCaption = captionsAllowed;
		}
		// Set before the adapter exists, because getItem passes captionsShown to each fragment it
		// builds.
		captionsShown = showCaption;

		bitmapLoader = BitmapLoader.create(this);

		// Set up a receiver for the wallpaper changed event.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		photoPager = findViewById(R.id.pager);
		Resources resources = getResources();
		// 16 dp is converted to pixels and truncated, e.g. a density of 2.0 gives 32 px between
		// pages.
		photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics()));
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);

		// Open the pager at the position passed in the intent.
		int position = -1;
		if (restorePositionOnCreate) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// Without the "index_position" extra, position stays -1 and the pager keeps its
				// default first page.
				position = bundle.getInt("index_position", -1);
			}
			if (position != -1) {
				photoPager.showPage(position, false);
			}
		}

		// Fill the ad space.
		LinearLayout placeholder = findViewById(R.id.contentAdLayout);
		AdManager.loadAds(this, placeholder, AdSettings.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// These group ids are what onContextItemSelected switches on, as in the gallery's menu.
		// Group 2 is consumed but never added.
		if (wallpaperAllowed) {
			menu.add(Gallery217147.CONTEXT_MENU_WALLPAPER, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareAllowed) {
			menu.add(Gallery217147.CONTEXT_MENU_SHARE, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The current page decides which photo the chosen context action applies to.
		int itemIndex = photoPager.getCurrentItem();
		if (itemIndex == -1) {
			return super.onContextItemSelected(item);
		}

		boolean handled = false;
		switch (item.getGroupId()) {
			case Gallery217147.CONTEXT_MENU_WALLPAPER:
				// Set As Wallpaper
				if (wallpaperAllowed) {
					// The wallpaper action goes through the permission check, which calls
					// setAsWallpaper either at once or after a grant.
					checkStoragePermission();
				}
				handled = true;
				break;
			case 2:
				// Nothing to do.
				handled = true;
				break;
			case Gallery217147.CONTEXT_MENU_SHARE:
				// Share
				if (shareAllowed) {
					Intent intent = createShareChooser(itemIndex);
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate; skipping it would leak the receiver.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null)
		{
			// Reads the same key that onCreate read, keeping the field equal to what
			// onSaveInstanceState wrote.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsShown);
		}
	}

	private static final int RC_HANDLE_STORAGE_PERM = 2;

	/**
	 * Handles three outcomes: if permission is already granted, it sets the wallpaper at once; if
	 * a rationale should be shown, a dialog asks first and its OK button sends the request;
	 * otherwise it requests directly. A later grant arrives in onRequestPermissionsResult with
	 * code 2.
	 */
	private void checkStoragePermission() {
		storagePermissionRequestCode = RC_HANDLE_STORAGE_PERM;

		final int writeExtPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (writeExtPerm != PackageManager.PERMISSION_GRANTED) {
			boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (shouldShowRationale) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialogInterface, int option) {
						switch (option) {
							case DialogInterface.BUTTON_POSITIVE:
								// Request permission.
								ActivityCompat.requestPermissions(Gallery217147_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message)
						.setPositiveButton(android.R.string.ok, permissionRequestListener)
						.setNegativeButton(android.R.string.cancel, permissionRequestListener).create().show();
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_HANDLE_STORAGE_PERM);
			}
		}
		else {
			// Permission has already been granted, so we can proceed with the extraction.
			// Call set as.
			setAsWallpaper(photoPager.getCurrentItem());
		}
	}

	// Called when user responds to permission request. Normally this method is only
	// called if a permission needs to be obtained from the user - it's not called if
	// the permission has already been granted.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case RC_HANDLE_STORAGE_PERM:
				// A cancelled request delivers an empty result array, which is treated like a
				// denial: nothing happens and no message is shown.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission has been granted, so we can proceed with the extraction.
					// Call set as.
					setAsWallpaper(photoPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// Caption and wallpaper items come from the menu resource and are removed when disallowed;
		// share is added in code as an always-visible action with an icon.
		if (menu != null) {
			if (!captionsAllowed) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperAllowed) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareAllowed) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;
			case R.id.share:
				Intent chooser = createShareChooser(photoPager.getCurrentItem());
				if (chooser != null) {
					startActivity(chooser);
				}
				return true;
			case R.id.captions:
				captionsShown = !captionsShown;
				int currentItem = photoPager.getCurrentItem();
				// Only the current page animates. The loop updates every other page still
				// reachable through a live weak reference, and pages built later read
				// captionsShown in getItem.
				updateFragment(currentItem, captionsShown, true);

				// Propagate caption state to other photo views.
				for (int n = 0; n < pagerAdapter.getCount(); ++n) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(n);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if (n != currentItem && frag != null) {
						frag.setCaptionVisible(captionsShown, false);
					}
				}

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Copies the asset into the app's private files folder under a millisecond-timestamp name,
	 * e.g. "<millis>.png", then shares it as a content URI with a read grant. It returns null when
	 * sharing is off, the index has no path, or any step throws.
	 */
	private Intent createShareIntent(int index) {
		if (!shareAllowed) {
			return null;
		}

		// We need to cache the image on the phone internally to be able to
		// provide a URI to the receiving app, and then grant access to it

		// Set the new intent to ACTION_SEND.
		Intent newIntent = new Intent(Intent.ACTION_SEND);
		newIntent.setType("image/*");	// Only images.
		String photoPath = getPhotoPath(index);
		if (photoPath != "") {
			String ext = photoPath.substring(photoPath.lastIndexOf("."));
			// Retrieve the asset file.
			String name = System.currentTimeMillis() + ext;
			File file = new File(getFilesDir(), name);
			try {
				AssetManager assetManager = getAssets();
				InputStream in = assetManager.open(photoPath);
				byte[] buffer = new byte[1024];
				int read;
				OutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// The loop stops as soon as read returns 0 or -1.
					while ((read = in.read(buffer, 0, buffer.length)) > 0) {
						out.write(buffer, 0, read);
					}
				} finally {
					if (out != null) {
						out.close();
					}
					in.close();
				}

				// The authority is the package name plus ".provider".
				String authority = getPackageName() + ".provider";
				Uri imageContentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, file);

				newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				newIntent.putExtra(Intent.EXTRA_STREAM, imageContentUri);
				return newIntent;
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled with share_using; it returns null when sharing is
	 * off or the copy failed, so callers skip startActivity.
	 */
	private Intent createShareChooser(int index) {

		Intent chooserIntent = null;

		if (!shareAllowed) {
			return null;
		}

		Intent intent = createShareIntent(index);

		if (intent != null) {
			String strShareChooser = getString(R.string.share_using);
			chooserIntent = Intent.createChooser(intent, strShareChooser);
		}

		return chooserIntent;
	}

	/**
	 * Sets the photo at index as wallpaper by one of two routes: a direct WallpaperManager stream,
	 * or a copy in Pictures offered to "Set as" handlers through a chooser.
	 */
	private void setAsWallpaper(int index) {
		if (!wallpaperAllowed) {
			return;
		}

		// Older devices without "Set as" support get the wallpaper set directly by WallpaperManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
			String photoPath = getPhotoPath(index);
			if (photoPath != "") {
				try {
					// The flag is raised before setStream so that the wallpaper-changed broadcast
					// this triggers shows the success toast; a failure lowers it again.
					wallpaperSetPending = true;

					InputStream is = getResources().getAssets().open(photoPath);
					try {
						WallpaperManager.getInstance(this).setStream(is);
					} finally {
						is.close();
					}
				} catch (IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}

		String photoPath = getPhotoPath(index);
		if (photoPath != "") {
			// Copy the photo to the pictures folder and hand it to a "Set as" handler.
			Uri wallpaperUri = copyAssetToPictures(index, wallpaperAllowed);
			File f = new File(wallpaperUri.getPath());

			String imagePath = f.getAbsolutePath();

			// Looks for an existing MediaStore row whose DATA column equals the copy's absolute
			// path.
			Cursor c = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=? ",
					new String[] { imagePath }, null);

			Uri internalUri = null;
			if (c != null && c.moveToFirst()) {
				int id = c.getInt(c
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// The content URI is the base images URI plus the row id, e.g. id 42 gives
				// .../images/media/42.
				internalUri = Uri.withAppendedPath(baseUri, ""
						+ id);
			} else if (f.exists()) {
				// When no row exists yet but the file does, a row is inserted with just its path,
				// giving a content URI without waiting for the scanner.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, imagePath);

				internalUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			if (c != null) {
				c.close();
			}

			if (internalUri != null) {
				// Now sort the chooser intent.
				Intent targetIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				targetIntent.setDataAndType(internalUri, "image/*");
				targetIntent.putExtra("mimeType", "image/*");
				targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooserIntent = Intent.createChooser(targetIntent, getString(R.string.set_as_chooser_title));
				// The chooser is started as a new task with read and write grants on the
				// MediaStore URI.
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException notFound) {
					// With no handler found, the helper's alternative takes priority; otherwise
					// the asset is streamed straight into WallpaperManager, as in the older-device
					// branch.
					if (WallpaperHelper.hasAlternative()) {
						WallpaperHelper.showAlternative(this);
						return;
					}

					// No "Set as" handler, so fall back to WallpaperManager.
					try {
						try {
							wallpaperSetPending = true;

							InputStream is = getResources().getAssets().open(photoPath);
							try {
								WallpaperManager.getInstance(this).setStream(is);
							} finally {
								is.close();
							}
						} catch (IOException e) {
							wallpaperSetPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					} catch (NullPointerException ignored) {
					}
				}
			}
		}
	}
}
