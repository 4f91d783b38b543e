/*
 * Shows a grid of bundled photo assets and lets the user open one, share it, or set it as
 * wallpaper from a long-press context menu. The adapter reads thumbnail paths from a string array
 * and loads them through BitmapLoader. Each view holder adds menu items whose item id is the
 * adapter position and whose group id picks the action. onContextItemSelected sends wallpaper
 * requests through a storage permission check, keeping the position in selectedPosition so
 * onRequestPermissionsResult can finish the job later. setAsWallpaper either streams the asset
 * straight to WallpaperManager or copies it to the public Pictures folder, registers it with
 * MediaStore and offers an ACTION_ATTACH_DATA chooser, while a wallpaper-changed receiver confirms
 * success only while wallpaperPending is set.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery217147 extends MivorioActivity implements GridItemClickListener
{
	/**
	 * Group ids for the photo context menu; the request code is matched in
	 * onRequestPermissionsResult.
	 */
	static final int CONTEXT_MENU_WALLPAPER = 1;
	static final int CONTEXT_MENU_SHARE = 3;
	static final int PERMISSION_REQUEST_CODE_SET_WALLPAPER = 2;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Static, so it is computed once when the class loads and is shared with PhotoViewHolder,
	 * which reads it to decide whether to offer a context menu.
	 */
	private static boolean wallpaperEnabled = !DeviceCheck.isRestrictedDevice();
	/**
	 * Set just before WallpaperManager.setStream and cleared either on IOException or by
	 * WallpaperReceiver after it shows the success toast.
	 */
	private boolean wallpaperPending = false;
	private static boolean shareEnabled = true;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * Read by the rationale dialog's OK button, which runs later, so it must be set before the
	 * dialog is shown.
	 */
	int permissionRequestCode;
	/**
	 * Keeps the chosen photo across the asynchronous permission request so
	 * onRequestPermissionsResult can pass it to setAsWallpaper.
	 */
	private int selectedPosition;
	int themeId = -1;
	private int unusedIndex = -1;
	private int itemWidth = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a
	 * single-column LinearLayoutManager.
	 */
	private int layoutMode = 1;

	private static MivorioActivity.OptionMatcher optionMatcher = new MivorioActivity.OptionMatcher();


	@Override
	protected final boolean isHomeActivity()
	{
		return false;
	}

	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType()
	{
		return "Photo Index";
	}

	@Override
	protected final boolean matchesNoneOption()
	{
		return optionMatcher.matches(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdManager.loadAds(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = false;
		// The item id carries the adapter position that PhotoViewHolder.onCreateContextMenu gave
		// the item; -1 matches RecyclerView.NO_POSITION and is left to the superclass.
		int selectedPosition = item.getItemId();
	    if (selectedPosition != -1)
	    {
	    	switch (item.getGroupId())
	    	{
				case CONTEXT_MENU_WALLPAPER:
				{
					if (wallpaperEnabled)
					{
						// Both fields are stored before any permission request because the result
						// arrives later through a callback.
						this.permissionRequestCode = PERMISSION_REQUEST_CODE_SET_WALLPAPER;
						this.selectedPosition = selectedPosition;
				    	// Verify that the app has permission to write to shared storage in order to save the wallpaper.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// When a rationale is due, the request is only made if the user
							// presses OK; Cancel closes the dialog and nothing is requested.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
					        	String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
				    				@Override
				    				public void onClick(DialogInterface dialog, int which)
				    				{
				    					switch (which)
				    					{
				    						case DialogInterface.BUTTON_POSITIVE:
				    						{
						    			         ActivityCompat.requestPermissions(Gallery217147.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					    						 break;
					    					}
					    					case DialogInterface.BUTTON_NEGATIVE:
										    default:
										    {
										    	break;
											}
				    					}
				    				}
				    			};
				    			new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
		                 	}
		        			else
		        			{
	        			         ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_SET_WALLPAPER);
		        			}
		                }
						else
						{
		                    // Permission is already held, so the wallpaper is set at once.
		                    setAsWallpaper(selectedPosition);
	                    }
					}
				 	// The item counts as handled even when wallpaper support is off.
				 	result = true;
					break;
				}
				// Group 2 is consumed with no action.
				case 2:
				{
					result = true;
					break;
				}
				case CONTEXT_MENU_SHARE:
				{
					if (shareEnabled)
					{
				        Intent chooser = null;
				    	if (shareEnabled)
				    	{
	 	                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	 	                    shareIntent.setType("image/jpeg");
	 	    		        // The share stream appends the asset path to the provider's content
	 	    		        // URI, so asset path "A/b.jpg" becomes
	 	    		        // ".../FileAssetProvider/A/b.jpg"; an empty asset path leaves chooser
	 	    		        // null and nothing starts.
	 	    		        String photoPath = getAssetPath(selectedPosition);
	 	    		        if (photoPath != ""	)
	 	    		        {
	 		    		        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev680484.app743139.provider.FileAssetProvider/" + photoPath));
	 			                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
	 			            }
	                 	}
	 			        if (chooser != null)
	 			        {
	 			            startActivity(chooser);
	 			        }
					}
			      	result = true;
					break;
				}
				default:
				{
					// Groups not handled here fall through to the base activity.
					result = super.onContextItemSelected(item);
					break;
				}
			}
	    }
	    else
	    {
	    	result = super.onContextItemSelected(item);
	    }
	    return result;
	}

	private Uri copyAssetToGallery(int index, boolean forWallpaper)
	{
		Uri u = null;
		
        // copy the wallpaper to a file at an external location

        Uri assetUri = null;

        // The asset path is relative to the assets root; it is parsed as a Uri only so its last
        // path segment can supply the name and extension.
        String photoPath = getAssetPath(index);
        if (photoPath != "")
        {
        	assetUri = Uri.parse(photoPath);
        }

        File target = null;
		if (assetUri != null)
		{
			String extension = "";
			String filename = "";
			{
				String path = assetUri.getLastPathSegment();
				extension = path.substring(path.lastIndexOf("."));
				if (forWallpaper)
				{
					if ((path == null) || "".equals(path))
					{
		        		filename = "wallpaper";
					    extension = ".jpg";
					}
					else
					{
		        		filename = "wallpaper";
						extension = path.substring(path.lastIndexOf("."));
					}
				}
				else
				{
					if ((path == null) || "".equals(path))
					{
						filename = "image";
					    extension = ".jpg";
					}
					else
					{
						filename = path;
					}
				}
			}
			File externalDirectory = null;
			// FROYO and later ask for the public Pictures directory; older builds build the same
			// location from the storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				externalDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Islamic Calligraphy Wallpaper");
			}
			else
			{
				externalDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Islamic Calligraphy Wallpaper");
			}

			// Creates the folder and any missing parents on first use.
			if (!externalDirectory.exists())
			{
				externalDirectory.mkdirs();
			}

			String externalPath = externalDirectory.getAbsolutePath();

			String uniquePath = null;
			if (externalPath != null)
			{
				uniquePath = uniqueFilePath(externalPath, filename, extension);
        	}

        	if (uniquePath != null)
        	{
				u = Uri.parse(uniquePath);
				if (u != null)
				{
	        		target = new File(u.getPath());
				}
	    	}
        	if (target != null)
        	{
	        	try
	        	{
	            //	Copy the stream from the asset to an external file.
	        		copyStream(getResources().getAssets().openFd(photoPath), target);
	                // Asks the media scanner to index the new file, which lets the MediaStore
	                // query in setAsWallpaper find it.
	                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, u));
	        	}
	        	catch (IOException e1)
	        	{
					e1.printStackTrace();
					// A partial copy is deleted so a broken file is not left in the public folder.
					target.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        	}
        	}
        }
		// The URI names the target path whether or not the copy succeeded; a failed copy is
		// removed, and setAsWallpaper checks file.exists() before inserting a MediaStore row.
		return u;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Listening for wallpaper changes starts before the UI is built and ends in onDestroy.
		IntentFilter wallpaperIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperIntent);

		// The theme id is looked up only while it still holds the -1 sentinel.
		if (themeId == -1)
		{
			themeId = OptionsHandler.getThemeId(this);
		}
		initializeActivity();
	    recyclerView = findViewById(R.id.recycler);
	    if (recyclerView != null)
	    {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// A third of the shorter screen side is the target cell size. For a 1000x1920 display:
			// smallestEdge = min(333, 640) = 333, 1000/333 = 3, but 3 < 3.003 so spanCount becomes
			// 4 and cells are 250 px; on 1080x1920 the division is exact, giving 3 columns of 360
			// px.
			int smallestEdge = Math.min(display.getWidth()/3, display.getHeight()/3);
		    spanCount = display.getWidth()/smallestEdge;
		    if (spanCount < (double)display.getWidth()/smallestEdge)
		    {
		    	++spanCount;
		    }
		    int cellSize = display.getWidth()/spanCount;
			itemWidth = cellSize;
	        recyclerView.setHasFixedSize(true);
	        RecyclerView.LayoutManager lm = null;
	        switch (layoutMode)
	        {
	            case 0:
	            {
	            	lm = new LinearLayoutManager(this);
	        		break;
	            }
	            case 1:
	            {
	            	lm = new GridLayoutManager(this, spanCount);
	            	break;
	            }
	            default:
	            {
	            	lm = new LinearLayoutManager(this);
	        		break;
	            }
	        }
	        layoutManager = lm;
	        recyclerView.setLayoutManager(layoutManager);
	        // The adapter receives the square cell size in pixels and this activity as its click
	        // listener.
	        adapter = new PhotoAdapter(this, cellSize, this);
	        if (layoutMode == 1)
	        {
	            // The spacing decoration is added only in grid mode.
	            float pixels = 4.0f;
	            recyclerView.addItemDecoration(new GridSpacingDecoration(this, pixels));
	        }
	        recyclerView.setAdapter(adapter);
		}
        AdManager.loadAds(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
    	super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Opens the detail screen for the tapped photo, passing its position as "index_position". The
	 * target class is looked up by name; if it cannot be found the tap does nothing. CLEAR_TOP
	 * brings an existing instance of that screen forward instead of stacking a new one.
	 */
	@Override
	public final void onItemClick(int position)
	{
		Class<?> c = null;
		try
		{
			c = Class.forName("com.mivorio.dev680484.app743139.Gallery217147_Content");
		    Intent intent = new Intent(this, c);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("index_position", position);
		    ActivityStarter.start(this, intent);
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_REQUEST_CODE_SET_WALLPAPER:
			{
		        // An empty result array, which an interrupted request can return, is treated like
		        // a denial.
		        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		        {
		            // permission was granted
		            setAsWallpaper(selectedPosition);
		        }
		        else
		        {
		             // permission denied ... feature will not be available
		        }
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Gallery217147_activity_title);
	}

	private static String uniqueFilePath(String path, String name, String extension)
	{
		String filename = name + extension;

		File f = new File(path, filename);

        int uniqueifier = 0;
        while (f.exists())
        {
        	++uniqueifier;
        	filename = name + uniqueifier + extension;
        	f = new File(path, filename);
        }

		return "file://" + path + File.separator + filename;
	}

	/**
	 * Copies the asset's bytes to dst in 8192-byte chunks until read returns -1. Both streams are
	 * closed in the finally block, and an IOException from either copying or closing is printed
	 * and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor afd, File dst) throws IOException
	{
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
        try
        {
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dst));
            int c = 0;
            while ((c = bis.read(buf)) != -1)
            {
                bos.write(buf, 0, c);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
        	try
        	{
                if (bis != null)
                {
                    bis.close();
                }
                if (bos != null)
                {
                	bos.close();
                }
            }
        	catch (IOException e)
        	{
                e.printStackTrace();
                throw e;
            }
        }
	}

	/**
	 * Maps a grid position to an asset path using the full-size photo_files array, while the
	 * adapter draws thumbnails from photo_index_files; both are indexed by the same position, so
	 * the two arrays must list photos in the same order. An empty entry yields "".
	 */
	private String getAssetPath(int index)
	{
        String[] galleryFiles = getResources().getStringArray(R.array.Gallery217147_photo_files);
        String wallpaperAsset = "";
        if (galleryFiles[index] != "")
        {
        	wallpaperAsset = "Gallery217147/gallery_743139_680484_217147/" + galleryFiles[index];
        }
        return wallpaperAsset;
	}

	/**
	 * Before GINGERBREAD, unless WallpaperHelper prefers a chooser, the asset is streamed straight
	 * into WallpaperManager. Otherwise it is copied to the gallery, given a MediaStore content URI
	 * and offered to other apps through an ACTION_ATTACH_DATA chooser, with a direct set as the
	 * last fallback.
	 */
	private void setAsWallpaper(int index)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser())
			{
				// Set the asset directly as the wallpaper.
		        String wallpaperAsset = getAssetPath(index);
		        if (wallpaperAsset != "")
		        {
	                try
	                {
			            // Set before setStream so the wallpaper-changed broadcast that follows
			            // finds it true and shows the success toast.
			            wallpaperPending = true;
						InputStream is = getResources().getAssets().open(wallpaperAsset);
						try
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally
						{
							is.close();
						}
	                }
	                catch (IOException e1)
	                {
			            wallpaperPending = false;
	                	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
		        }
			}
			else if (wallpaperEnabled)
			{
				String wallpaperAsset = getAssetPath(index);
		        if (wallpaperAsset != "")
		        {
			        // wallpaperEnabled is always true on this branch, so the copy is named
			        // "wallpaper" with a numeric suffix when needed.
			        Uri wallpaperUri = copyAssetToGallery(index, wallpaperEnabled);
			        Uri uri = null;

			        File file = new File(wallpaperUri.getPath());
			        String pathToImage = file.getAbsolutePath();
			        // Reuses an existing MediaStore row whose DATA column equals this path;
			        // otherwise a row is inserted, but only when the copied file exists.
			        Cursor c = this.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[] { Images.Media._ID }, Images.Media.DATA + "=? ", new String[] { pathToImage }, null);
			        if (c != null && c.moveToFirst())
			        {
			            int id = c.getInt(c.getColumnIndex(Images.Media._ID));
			            // The row id is appended to the collection URI, so id 42 gives
			            // .../images/media/42.
			            uri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			        }
			        else if (file.exists())
			        {
			            ContentValues values = new ContentValues();

			            values.put(Images.Media.DATA, pathToImage);

			            uri = this.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			        }
			        if (c != null)
			        {
			            c.close();
			        }

					if (uri != null)
			        {
			            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			            intent.setDataAndType(uri, "image/*");
			            intent.putExtra("mimeType", "image/*");
			            // The grant flags let whichever app the user picks open the MediaStore
			            // URI.
			            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			            // NEW_TASK lets the chosen app start in its own task.
			            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			            try
			            {
				            startActivity(chooser);
			            }
			            catch (ActivityNotFoundException e)
			            {
							// Reached only when no activity can handle the chooser;
							// WallpaperHelper's alternative comes first, then the asset is set
							// directly as on the older-platform path.
							if (WallpaperHelper.hasAlternative())
							{
								WallpaperHelper.showAlternative(this);
							}
							else
							{
					            // No app can handle the chooser, so set the asset directly.
					        	try
					        	{
					                try
					                {
							            wallpaperPending = true;
										InputStream is = getResources().getAssets().open(wallpaperAsset);
										try
										{
											WallpaperManager.getInstance(this).setStream(is);
										}
										finally
										{
											is.close();
										}
					                }
					                catch (IOException e1)
					                {
							            wallpaperPending = false;
					                	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
					        	}
					        	catch (NullPointerException e1)
					        	{
				    	        }
				            }
			            }
			        }
		        }
			}
		}
	}

	/**
	 * Runs for every wallpaper-changed broadcast, but shows the toast only while a set started
	 * here is pending, then clears the flag so later changes stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        if (wallpaperPending)
	        {
		    	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	            wallpaperPending = false;
	        }
	    }
	}

	/**
	 * Supplies the grid cells: one square thumbnail per entry of the photo index array, loaded
	 * from assets through BitmapLoader, with taps and context menus passed to the given listener.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		private GridItemClickListener listener;

	    int arrayId = R.array.Gallery217147_photo_index_files;

		private BitmapLoader bitmapLoader = null;
		private final LayoutInflater inflater;
	    String[] photoPaths;
	    Resources resources;
	    private int itemSize;

	    public PhotoAdapter(Context context, int size, GridItemClickListener listener)
	    {
	        inflater = LayoutInflater.from(context);
	        bitmapLoader = BitmapLoader.create(context);
        	resources = context.getResources();
        	// The item count is the length of this array, read once when the adapter is built.
        	photoPaths = resources.getStringArray(arrayId);
        	this.itemSize = size;
       		this.listener = listener;
	    }

	    @Override
		public final int getItemCount()
		{
	    	return photoPaths.length;
		}

	    @Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	    {
	        PhotoViewHolder vh = (PhotoViewHolder)holder;
	    	if (vh != null && vh.thumbnail != null)
	    	{
	    		String start = "Gallery217147/gallery_743139_680484_217147/";
	    		// Thumbnails live under the same asset folder that getAssetPath uses for full
	    		// photos.
	    		String path = start + photoPaths[position];
		        ImageLoadTask imageCallback = new ImageLoadTask(vh.thumbnail, path);
		        // The tag holds the requested path while a load may still be pending; an immediate
		        // hit from the loader shows the image and clears the tag.
		        vh.thumbnail.setTag(path);
		        BitmapDrawable image = bitmapLoader.load(path, imageCallback);
		        if (image != null)
		        {
		        	vh.thumbnail.setImageDrawable(image);
		        	vh.thumbnail.setTag(null);
		        }
	        }
	    }

	    @Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Each cell is inflated with the parent's context and not attached, as RecyclerView
			// requires.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	    	PhotoViewHolder vh = new PhotoViewHolder(view, itemSize, this.listener);
	    	return vh;
		}

	    /**
	     * Holds one cell's thumbnail, sized to a size x size square, and turns taps and long
	     * presses into calls on the listener or context menu entries.
	     */
	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
	    {
	        ImageView thumbnail = null;
			private GridItemClickListener listener;

			public PhotoViewHolder(View view, int size, GridItemClickListener listener)
	        {
	        	super(view);
	        	this.listener = listener;
	        	view.setOnClickListener(this);
	            // The context menu listener is attached only if at least one menu action is
	            // enabled, so long presses show nothing otherwise.
	            if (wallpaperEnabled || shareEnabled)
	            {
	         	    view.setOnCreateContextMenuListener(this);
	            }
	    	    thumbnail = view.findViewById(R.id.thumbnail);
		    	if (thumbnail != null)
		    	{
			    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			    	thumbnail.setLayoutParams(params);
	        	}
	        }

			@Override
			public final void onClick(View v)
		    {
		        if (listener != null)
		        {
		        	// During layout changes the position can be RecyclerView.NO_POSITION (-1); it
		        	// is passed to the listener as is.
		        	int position = getAdapterPosition();
		            listener.onItemClick(position);
		        }
		    }

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		    {
		        int position = getAdapterPosition();
		    	menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (wallpaperEnabled)
	            {
		    		// The item id carries the position and the group id carries the action, so the
		    		// same id can occur in both groups.
		    		menu.add(CONTEXT_MENU_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
	            }
	            if (shareEnabled)
	            {
		    		menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.photo_context_menu_share);
	            }
		    }
	    }
	}
}
