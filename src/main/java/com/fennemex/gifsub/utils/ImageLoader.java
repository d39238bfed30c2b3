package com.fennemex.gifsub.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Target;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.fennemex.gifsub.R;

/**
 * Loads images with picasso using a custom okHttp downloader
 */
public class ImageLoader {

    // use tag to pause and resume requests
    private static final Object requestTag = new Object();
    /**
     * Built lazily by getPicasso. The scroll listener uses it directly, so getPicasso must have
     * run before the listener receives events.
     */
    private static Picasso picasso;
    private static PauseOnScrollListener scrollListener;

    /**
     * Get shared picasso instance
     *
     * @param context context for app
     * @return picasso
     */
    public static Picasso getPicasso(Context context) {
        // Checked a second time inside the lock so that two racing threads build only one
        // instance.
        if (picasso == null) {
            synchronized (ImageLoader.class) {
                if (picasso == null) {
                    // use with custom okHttp client
                    context = context.getApplicationContext();
                    OkHttpDownloader downloader = new OkHttpDownloader(context.getCacheDir());
                    picasso = new Picasso.Builder(context).downloader(downloader).build();
                    scrollListener = new PauseOnScrollListener();
                }
            }
        }

        return picasso;
    }

    /**
     * Scroll listener for the lists, built with the shared picasso instance
     */
    public static RecyclerView.OnScrollListener getScrollListener(Context context) {
        getPicasso(context);
        return scrollListener;
    }

    /**
     * Load icon with picasso
     */
    public static void loadIcon(Context context, String icon, ImageView imageView) {
        loadIconWithCallback(context, icon, imageView, null);
    }

    /**
     * Load icon and callback
     */
    public static void loadIconWithCallback(final Context context, final String icon, final ImageView imageView, final com.squareup.picasso.Callback callback) {
        // An empty icon shows the placeholder without any request and reports through
        // callback.onError().
        if (TextUtils.isEmpty(icon)) {
            imageView.setImageResource(R.drawable.placeholder);
            if (callback != null) {
                callback.onError();
            }
        } else {
            final String url = GifUtils.getIconUrl(icon);
            // load icon with picasso
            getPicasso(context)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .tag(requestTag)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError() {
                            // The retry passes no callback, so the caller only ever hears of
                            // success from the first attempt.
                            getPicasso(context)
                                    .load(url)
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .tag(requestTag)
                                    .into(imageView);
                        }
                    });
        }
    }

    /**
     * load icon into custom target
     */
    public static void loadIconInto(final Context context, final String icon, final Target target) {
        String url = GifUtils.getIconUrl(icon);
        // load icon with picasso
        getPicasso(context)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .tag(requestTag)
                .into(target);
    }

    /**
     * Scroll listener that pauses requests while the list is dragged and resumes them when it stops or settles
     */
    static class PauseOnScrollListener extends RecyclerView.OnScrollListener {

        private Runnable pendingRunnable = null;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // Idle cancels any pending delayed resume and resumes at once.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.removeCallbacks(pendingRunnable);
                // resume all requests
                picasso.resumeTag(requestTag);
            } else if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // resume all requests
                        picasso.resumeTag(requestTag);
                    }
                };
                // While settling, requests resume only after 500 ms, unless idle comes first and
                // resumes them directly.
                recyclerView.postDelayed(pendingRunnable, 500);
            } else {
                recyclerView.removeCallbacks(pendingRunnable);
                // pause all requests
                picasso.pauseTag(requestTag);
            }
        }
    }
}
