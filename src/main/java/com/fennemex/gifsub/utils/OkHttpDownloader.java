package com.fennemex.gifsub.utils;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

/**
 * Image downloader backed by a client with a disk cache. Responses with a code of 300 or above are
 * turned into Downloader.ResponseException errors.
 */
public final class OkHttpDownloader implements Downloader {

    private final OkHttpClient client;
    private final okhttp3.Cache cache;

    /**
     * Create new downloader that uses OkHttp. This will install an image cache into the
     * specified directory.
     *
     * @param cacheDir The directory in which the cache should be stored
     */
    public OkHttpDownloader(final File cacheDir) {
        this(cacheDir, calculateCacheSize(cacheDir));
    }

    /**
     * Create new downloader that uses OkHttp. This will install an image cache into the
     * specified directory.
     *
     * @param cacheDir The directory in which the cache should be stored
     * @param maxSize  The size limit for the cache.
     */
    public OkHttpDownloader(final File cacheDir, final long maxSize) {
        this(createClient(cacheDir, maxSize));
    }

    /**
     * Create a new downloader that uses the specified OkHttp instance. A response cache
     * will not be automatically configured.
     */
    public OkHttpDownloader(final OkHttpClient client) {
        this.client = client;
        cache = client.cache();
    }

    /**
     * The cache size is 2% of the total space on the volume, clamped to 5–80 MB. For example, 16
     * GB gives 320 MB, capped to 80 MB, and 200 MB gives 4 MB, raised to 5 MB.
     */
    private static long calculateCacheSize(File dir) {
        final long MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
        final long MAX_DISK_CACHE_SIZE = 80 * 1024 * 1024; // 80MB
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long blockCount = statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            // Target 2% of the total space.
            long size = blockCount * blockSize / 50;
            // Bound inside min/max size for disk cache.
            return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
        } catch (IllegalArgumentException ignored) {
            return MIN_DISK_CACHE_SIZE;
        }
    }

    private static OkHttpClient createClient(File cacheDir, long maxSize) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.cache(new okhttp3.Cache(cacheDir, maxSize));

        return builder.build();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        okhttp3.CacheControl cacheControl = null;
        // A policy of 0 sends the request with no cache-control override.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = okhttp3.CacheControl.FORCE_CACHE;
            } else {
                okhttp3.CacheControl.Builder builder = new okhttp3.CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();
        // The body is closed before throwing so the connection is released.
        if (responseCode >= 300) {
            response.body().close();
            throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // The caller takes over the body stream and must close it.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
