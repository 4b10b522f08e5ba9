/*
 * Fetches bitmaps by URL through layered lookups: the memory caches first, then FastCachedBitmap
 * database rows, then an HTTP GET whose bytes are decoded, cached in memory and written back to
 * the database. get and getProfilePicture follow the same path but fill different memory caches
 * and fall back to different placeholder images, and both call contains as their first lookup. A
 * separate cache keyed by stream ID is filled only by putImage and read only by
 * getBitmapByStreamID. clear recycles and empties two of the caches, so it should run only when no
 * caller still draws bitmaps taken from them.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dallevio.looxcieapp.android.streaming.FastCachedBitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Bitmaps are held in three in-memory caches created with CACHE_SIZE (20) and in a database table
 * through FastCachedBitmap. urlsInFlight holds the URLs whose fetch is in progress.
 */
public class ImageDownloader {

	/**
	 * Also used as the initial capacity of urlsInFlight, which can still grow past it.
	 */
	private static final int CACHE_SIZE = 20;
	private Context ctx;
	private LruCache<String, Bitmap> mCache;
	/**
	 * Guarded by synchronizing on the list itself. Each get or getProfilePicture call adds its URL
	 * before any lookup and removes it in its finally block, so an entry lasts only for one call.
	 */
	private ArrayList<String> urlsInFlight;
	private LruCache<String, Bitmap> mLiveCache; //To cache last bitmap of all present streams.
    /**
     * Decoded once in the constructor and shared as the fallback for every URL that fails, which
     * is why clear skips defaultThumbnail when recycling.
     */
    private Bitmap defaultThumbnail, defaultFacebookThumbnail;
	private LruCache<String, Bitmap> mFacebookProfileCache;
		
	/**
	 * Needs a Context with resources, because both placeholder bitmaps are decoded here at
	 * construction.
	 */
	ImageDownloader(Context ctx) {
		this.ctx = ctx;
		mCache = new LruCache<String, Bitmap>(CACHE_SIZE);
		urlsInFlight = new ArrayList<String>(CACHE_SIZE);
		mLiveCache = new LruCache<String, Bitmap>(CACHE_SIZE); 
        defaultThumbnail = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.replay_thumbnail);
        defaultFacebookThumbnail = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.profilepictplaceholder);
		mFacebookProfileCache = new LruCache<String, Bitmap>(CACHE_SIZE);
	}

    /**
     * Returns null for a null or blank URL, for a URL that another call is already fetching, and
     * on any exception or OutOfMemoryError. Otherwise it returns a bitmap, which is
     * defaultThumbnail when the server answers with a non-200 status or sends bytes that do not
     * decode.
     */
    public Bitmap get(String url) {
        if (url == null || url.trim().length() == 0)
            return null;

        // url is already being fetched
        // Marks the URL as in flight, so a concurrent or re-entrant call returns null instead
        // of starting a second download.
        synchronized (urlsInFlight) {
            if (urlsInFlight.contains(url))
                return null;
            this.urlsInFlight.add(url);
        }

        Bitmap bm;

        InputStream in = null;
        OutputStream out = null;
        // Created before the try so the finally block can shut down its connection manager on
        // every exit path, including the early cache returns.
        DefaultHttpClient client = new DefaultHttpClient(); // used to connect to
        // the internet
        try {
            // contains searches mCache, mFacebookProfileCache and the database, so a hit here can
            // come from any of them. A database hit returned this way is not put into mCache.
            bm = this.contains(url);
            if (bm != null) {
                return bm;
            } else {
                // Look it up in the database cache
                FastCachedBitmap dbBm = FastCachedBitmap.getBitmap(url);
                if (dbBm != null) {
                    bm = BitmapFactory.decodeByteArray(dbBm.bmBytes, 0,
                            dbBm.bmBytes.length);
                    if (bm != null) {
                        this.mCache.put(url, bm);
                        bm.recycle();

                        bm = this.mCache.get(url);
                        return bm;
                    }
                }
                HttpGet _getRequest = new HttpGet(url);
                HttpResponse _response = client.execute(_getRequest);
                HttpEntity _entity = _response.getEntity();
                System.out.println("###########download image url is :" + url);
                System.out.println("------response code :" + _response.getStatusLine().getStatusCode());
                // Only status 200 reads the body. Any other status caches defaultThumbnail under
                // the URL without writing to the database, so later calls return the placeholder
                // from memory while that entry stays.
                if (_response.getStatusLine().getStatusCode() == 200) {
                    in = new BufferedInputStream(_entity.getContent(), 1024);
                    final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

                    // The whole body is buffered in memory because decodeByteArray needs the
                    // complete array. flush pushes the last buffered bytes into dataStream before
                    // toByteArray reads it.
                    out = new BufferedOutputStream(dataStream, 4096);
                    copy(in, out);
                    out.flush();

                    byte[] data = dataStream.toByteArray();

                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Bytes that do not decode are replaced by the placeholder, re-encoded as
                    // lossless PNG and stored under the URL, so the database row also yields the
                    // placeholder next time.
                    if (bm == null) {
                        bm = defaultThumbnail;
                        this.mCache.put(url, bm);
                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 100, blob);
                        byte[] newData = blob.toByteArray();
                        // and over write database row with this image bytes
                        FastCachedBitmap bmFast = new FastCachedBitmap();
                        bmFast.bmBytes = newData;
                        bmFast.url = url;
                        bmFast.createOrUpdate();
                    } else {
                        // Uses the same lock as clear, so a clear cannot run between the memory
                        // put and the database write in this branch.
                        synchronized (this) {
                            this.mCache.put(url, bm);
                            // and emplace your database row with this image byte
                            FastCachedBitmap bmFast = new FastCachedBitmap();
                            bmFast.bmBytes = data;
                            bmFast.url = url;
                            bmFast.createOrUpdate();
                        }
                    }

                    return bm;

                } else {
                    bm = defaultThumbnail;
                    this.mCache.put(url, bm);
                    return bm;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return path. It shuts down the HTTP connections, closes any streams
            // that were opened, and releases the URL so a later call can fetch it again.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            closeStream(in);
            closeStream(out);
            synchronized (urlsInFlight) {
                urlsInFlight.remove(url);
            }
        }
    }

    /**
     * Same flow as get, but uses mFacebookProfileCache and defaultFacebookThumbnail. It shares
     * urlsInFlight with get, so one URL cannot be fetched by both at once.
     */
    public Bitmap getProfilePicture(String url) {
        if (url == null || url.trim().length() == 0)
            return null;

        // url is already being fetched
        synchronized (urlsInFlight) {
            if (urlsInFlight.contains(url))
                return null;
            this.urlsInFlight.add(url);
        }

        Bitmap bm;
        InputStream in = null;
        OutputStream out = null;
        DefaultHttpClient client = new DefaultHttpClient(); // used to connect to
        // the internet
        try {
            // The shared contains lookup also searches mCache, so a URL fetched earlier through
            // get is returned here as is, not replaced by the profile placeholder.
            bm = this.contains(url);
            if (bm != null) {
                return bm;
            } else {
                // Look it up in the database cache
                FastCachedBitmap dbBm = FastCachedBitmap.getBitmap(url);
                if (dbBm != null) {
                    bm = BitmapFactory.decodeByteArray(dbBm.bmBytes, 0,
                            dbBm.bmBytes.length);
                    if (bm != null) {
                        this.mFacebookProfileCache.put(url, bm);
                        bm.recycle();

                        bm = this.mFacebookProfileCache.get(url);

                        return bm;
                    }
                }
                HttpGet _getRequest = new HttpGet(url);
                HttpResponse _response = client.execute(_getRequest);
                HttpEntity _entity = _response.getEntity();
                System.out.println("###########download image url is :" + url);
                System.out.println("------response code :" + _response.getStatusLine().getStatusCode());
                if (_response.getStatusLine().getStatusCode() == 200) {
                    in = new BufferedInputStream(_entity.getContent(), 1024);
                    final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

                    out = new BufferedOutputStream(dataStream, 4096);
                    copy(in, out);
                    out.flush();

                    byte[] data = dataStream.toByteArray();

                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm == null) {
                        bm = defaultFacebookThumbnail;
                        this.mFacebookProfileCache.put(url, bm);
                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.PNG, 100, blob);
                        byte[] newData = blob.toByteArray();
                        // and over write database row with this image bytes
                        FastCachedBitmap bmFast = new FastCachedBitmap();
                        bmFast.bmBytes = newData;
                        bmFast.url = url;
                        bmFast.createOrUpdate();
                    } else {
                        synchronized (this) {
                            this.mFacebookProfileCache.put(url, bm);
                            // and emplace your database row with this image byte
                            FastCachedBitmap bmFast = new FastCachedBitmap();
                            bmFast.bmBytes = data;
                            bmFast.url = url;
                            bmFast.createOrUpdate();
                        }
                    }

                    return bm;
                } else {
                    // Non-200 answers cache the profile placeholder here instead of
                    // defaultThumbnail.
                    bm = defaultFacebookThumbnail;
                    this.mFacebookProfileCache.put(url, bm);
                    return bm;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            closeStream(in);
            closeStream(out);
            synchronized (urlsInFlight) {
                urlsInFlight.remove(url);
            }
        }
    }

	/**
	 * Checks mCache, then mFacebookProfileCache, then the database. A database hit is decoded
	 * again on every call and is not stored in any memory cache. Returns null when nothing is
	 * found or the stored bytes do not decode.
	 */
	public Bitmap contains(String url) {
		Bitmap bm;
		bm = this.mCache.get(url);
		if (bm == null)
			bm = this.mFacebookProfileCache.get(url);

		if (bm == null) {
			// Not found in memory caches, check the database
			FastCachedBitmap dbBm = FastCachedBitmap.getBitmap(url);
			if (dbBm != null) {
                bm = BitmapFactory.decodeByteArray(dbBm.bmBytes, 0,
                        dbBm.bmBytes.length);
                if (bm != null) {
                    return bm;
                } else {
                    return null;
                }

			} else {
				return null;
			}

		} else {
			return bm;
		}

	}

	/**
	 * Keyed by stream ID rather than URL, and returns null until putImage has stored an image for
	 * that ID.
	 */
	public Bitmap getBitmapByStreamID(String str) {
		return mLiveCache.get(str);
	}

	/**
	 * Stores the latest image for a stream. Entries put here are recycled by clear.
	 */
	public void putImage(String streamID, Bitmap bm) {
		mLiveCache.put(streamID, bm);
	}

	/**
	 * Recycles every bitmap in mCache and mLiveCache, except the shared default thumbnail, before
	 * emptying them, so bitmaps obtained
	 * earlier from those caches must not be drawn afterwards. mFacebookProfileCache is left
	 * untouched.
	 */
	public void clear() {
		synchronized (this) {
			if (this.mCache.getAll() != null) {
				Iterator<Map.Entry<String, Bitmap>> iterator = this.mCache.getAll()
						.iterator();
				Map.Entry<String, Bitmap> bMap = null;
				while (iterator.hasNext()) {
					bMap = iterator.next();
					// defaultThumbnail is skipped because it can be stored under many URLs and is
					// handed out again after the clear. The mLiveCache loop below makes no such
					// exception.
					if (bMap.getValue() != null && bMap.getValue() != defaultThumbnail) {
						bMap.getValue().recycle();
					}
				}
			}
			this.mCache.clear();

			if (this.mLiveCache.getAll() != null) {
				Iterator<Map.Entry<String, Bitmap>> iterator = this.mLiveCache
						.getAll().iterator();
				Map.Entry<String, Bitmap> bMap = null;
				while (iterator.hasNext()) {
					bMap = iterator.next();
					if (bMap.getValue() != null) {
						bMap.getValue().recycle();
					}
				}
			}
			this.mLiveCache.clear();
		}

	}

	/**
	 * Copies in 4096-byte chunks until read returns -1. It neither flushes nor closes either
	 * stream; the caller does both.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[4096];
		for (int read; (read = in.read(b)) != -1;) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Ignores null streams, so the finally blocks can call it whether or not the 200 branch opened
	 * anything. Close failures are logged, not thrown.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e("IO", "Could not close stream", e);
			}
		}
	}
}
