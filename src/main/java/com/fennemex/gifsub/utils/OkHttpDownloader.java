package com.fennemex.gifsub.utils;

import a.ab;
import a.ac;
import a.w;
import a.z;

import android.net.Uri;
import android.os.StatFs;

import com.d.a.j;
import com.d.a.q;

import java.io.File;
import java.io.IOException;

/**
 * Image downloader backed by a client with a disk cache. Responses with a code of 300 or above are
 * turned into j.b_2 errors.
 */
public final class OkHttpDownloader implements j {

    private final w client;
    private final a.c_2 cache;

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
    public OkHttpDownloader(final w client) {
        this.client = client;
        cache = client.g();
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

    private static w createClient(File cacheDir, long maxSize) {
        w.a_2 builder = new w.a_2();

        builder.a(new a.c_2(cacheDir, maxSize));

        return builder.a();
    }

    @Override
    public j.a_2 a(Uri uri, int networkPolicy) throws IOException {
        a.d_2 cacheControl = null;
        // A policy of 0 sends the request with no cache-control override.
        if (networkPolicy != 0) {
            if (q.c(networkPolicy)) {
                cacheControl = a.d_2.b;
            } else {
                a.d_2.a_2 builder = new a.d_2.a_2();
                if (!q.a(networkPolicy)) {
                    builder.a();
                }
                if (!q.b(networkPolicy)) {
                    builder.b();
                }
                cacheControl = builder.d();
            }
        }

        z.a_2 builder = new z.a_2().a(uri.toString());
        if (cacheControl != null) {
            builder.a(cacheControl);
        }

        ab response = client.a(builder.a()).a();
        int responseCode = response.c();
        // The body is closed before throwing so the connection is released.
        if (responseCode >= 300) {
            response.h().close();
            throw new j.b_2(responseCode + " " + response.e(), networkPolicy, responseCode);
        }

        boolean fromCache = response.k() != null;

        ac responseBody = response.h();
        // The caller takes over the body stream and must close it.
        return new j.a_2(responseBody.d(), fromCache, responseBody.b());
    }
}
