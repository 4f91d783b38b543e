package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads asset images on a background thread and caches them softly; results are delivered through
 * a Handler.
 */
public class BitmapLoader {

	private static final String TAG = "com.mivorio.dev680484.app743139.BitmapLoader";
    /**
     * Created on the constructing thread, so callbacks run on that thread's Looper.
     */
    private final Handler handler = new Handler();
    private final LoaderTask loaderTask = new LoaderTask();

	/**
	 * Held weakly so the loader does not keep the context alive; once it is collected, pending
	 * requests are dropped without a callback.
	 */
	private WeakReference<Context> contextRef = null;

    final BitmapCache cache;

	private final ArrayList<LoadRequest> queue;
    private Thread worker = new Thread(this.loaderTask);

    private BitmapLoader(BitmapCache cache, Context context)
    {
		this.cache = cache;
		this.queue = new ArrayList<>();

		// Use a weak reference to the context.
		this.contextRef = new WeakReference<>(context);
	}

	public static BitmapLoader create(Context context) {
		return new BitmapLoader(new MemoryBitmapCache(), context);
	}

	/**
	 * Loads the requested asset into a {@link android.graphics.drawable.BitmapDrawable}.
	 * <p/>
	 * The requested image might have already been loaded into the cache,
	 * in which case that cached item will be returned immediately. Otherwise
	 * the image is loaded in the background and handed to the callback, and null is returned.
	 *
	 * @param path The asset path of the image to be loaded.
	 * @param callback Receives the drawable once it has been loaded in the background.
	 * @return A {@link android.graphics.drawable.BitmapDrawable} for a cached bitmap, or null.
	 */
	public final synchronized BitmapDrawable load(String path, LoadCallback callback) {
		// An entry can exist with a cleared soft reference, so a null bitmap falls through to a
		// reload.
		if (this.cache.contains(path)) {
			final Bitmap bitmap = this.cache.get(path);
			if (bitmap != null) {
				return new BitmapDrawable(bitmap);
			}
		}

		final LoadRequest request = new LoadRequest(path, callback);
		this.queue.add(request);

		// A Thread can be started only once, so a finished worker is replaced by a new one running
		// the same task.
		if (this.worker.getState() == Thread.State.NEW) {
			this.worker.start();
        }
        else if (this.worker.getState() == Thread.State.TERMINATED) {
        	this.worker = new Thread(this.loaderTask);
        	this.worker.start();
        }
		return null;
	}

	final class LoadRequest {
		final String path;
		final LoadCallback callback;

		public LoadRequest(String path, LoadCallback callback) {
			this.path = path;
			this.callback = callback;
		}
	}

	/**
	 * The loading task takes care of background loading.
	 */
	final class LoaderTask implements Runnable {

		@Override
		public final void run() {
			synchronized (this) {
				// process whatever is in the queue at the moment
				while (true) {
					final LoadRequest request;
					// Taken under the lock that load adds under. An empty queue ends this worker and
					// leaves a new, unstarted one for the next load to start.
					synchronized (BitmapLoader.this) {
						if (queue.size() == 0) {
							worker = new Thread(this);
							break;
						}
						// Requests are served in arrival order.
						request = queue.remove(0);
					}
					if (request == null) {
						break;
					}

					// An earlier request for the same path may already have filled the cache, so
					// it is not decoded twice.
					if (cache.contains(request.path) && cache.get(request.path) != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (request.callback != null) {
									// The bitmap is read again here because the soft reference may
									// be cleared before this runs; the callback is then skipped.
									final Bitmap bitmap = cache.get(request.path);
									if (bitmap != null) {
										request.callback.onLoaded(new BitmapDrawable(bitmap));
									}
								}
							}
						});
					} else {
						Context context = null;
						if (contextRef != null) {
							context = contextRef.get();
						}

						if (context != null) {
							try {
								final AssetManager assets = context.getResources().getAssets();
								final InputStream stream = assets.open(request.path);
								try {
									// Configure the decoder's size limits if that has not happened yet.
									if (!BitmapDecoder.isConfigured()) {
										final int configuredMax = DisplayHelper.getMaxImageSize();
										// A non-positive size leaves the decoder's own limits in
										// place.
										if (configuredMax > 0) {
											BitmapDecoder.maxHeight = configuredMax;
											BitmapDecoder.maxWidth = configuredMax;
										}
									}
									final Bitmap bitmap = BitmapDecoder.decode(stream, BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());
									if (bitmap != null) {
										cache.put(request.path, bitmap);
										final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (request.callback != null) {
													request.callback.onLoaded(drawable);
												}
											}
										});
									}
								} finally {
									// Closed even when decoding throws.
									stream.close();
								}
							} catch (IOException e) {
								// The asset could not be read; skip this request.
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The loader will use the cache when loading to avoid reloading bitmaps during one instance's lifecycle.
	 */
	protected static interface BitmapCache {

		public abstract Bitmap get(String path);

		/**
		 * Puts the bitmap into the cache.
		 *
		 * @param path The asset path of the bitmap.
		 * @param bitmap The bitmap to put into the cache.
		 */
		public abstract void put(String path, Bitmap bitmap);

		public abstract boolean contains(String path);
	}

	protected static final class MemoryBitmapCache implements BitmapCache {

		private final HashMap<String, SoftReference<Bitmap>> bitmaps;

		public MemoryBitmapCache() {
			this.bitmaps = new HashMap<>();
		}

		@Override
		public final synchronized Bitmap get(String path) {
			// Callers check contains first, because a missing key has no reference to read.
			return this.bitmaps.get(path).get();
		}

		@Override
		public final synchronized void put(String path, Bitmap bitmap) {
			this.bitmaps.put(path, new SoftReference<>(bitmap));
		}

		@Override
		public final synchronized boolean contains(String path) {
			// Stays true after the bitmap is reclaimed.
			return this.bitmaps.containsKey(path);
		}
	}

	public interface LoadCallback {
		public abstract void onLoaded(BitmapDrawable drawable);
	}
}
