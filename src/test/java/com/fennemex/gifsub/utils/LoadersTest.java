/*
 * Tests OkHttpDownloader and ImageLoader without a network. Each downloader gets an OkHttp client
 * whose interceptor records the request and answers with a fixed code, the message M and the
 * three-byte body png, so no request leaves the process. The recorded requests show which cache
 * headers each Picasso network policy produces.
 */
package com.fennemex.gifsub.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test and
     * its indexes follow the order of the load calls.
     */
    private final List<Request> requests = new ArrayList<>();

    private OkHttpDownloader downloader(final int code) {
        // The interceptor returns a built response without calling chain.proceed, so the host in
        // the URI is never contacted.
        return new OkHttpDownloader(new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(code).message("M").body(ResponseBody.create(MediaType.get("image/png"), "png")).build();
        }).build());
    }

    @Test
    public void cachePolicyFollowsTheNetworkPolicy() throws Exception {
        OkHttpDownloader downloader = downloader(200);
        Uri uri = Uri.parse("http://127.0.0.1/img/icon/a.png");
        // Policy 0 adds no Cache-Control header. OFFLINE asks for only-if-cached, and NO_CACHE
        // together with NO_STORE (3) asks for both no-cache and no-store.
        downloader.load(uri, 0);
        // Picasso's NetworkPolicy flags: NO_CACHE 1, NO_STORE 2, OFFLINE 4
        downloader.load(uri, 4);
        downloader.load(uri, 1 | 2);
        assertNull(requests.get(0).header("Cache-Control"));
        assertTrue(requests.get(1).cacheControl().onlyIfCached());
        assertTrue(requests.get(2).cacheControl().noCache());
        assertTrue(requests.get(2).cacheControl().noStore());
    }

    @Test
    public void codesOf300AndUpAreErrors() throws Exception {
        // 299 is the last success code, and the body png gives a content length of 3. At 300 the
        // exception message joins the code and the message as 300 M.
        assertEquals(3, downloader(299).load(Uri.parse("http://127.0.0.1/a"), 0).getContentLength());
        try {
            downloader(300).load(Uri.parse("http://127.0.0.1/a"), 0);
            fail();
        } catch (Downloader.ResponseException expected) {
            assertEquals("300 M", expected.getMessage());
        }
    }

    @Test
    public void anEmptyIconShowsThePlaceholderAndReportsAnError() {
        final boolean[] failed = {false};
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.loadIconWithCallback(view.getContext(), "", view, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        // These checks run right after the call, so for an empty path the error callback must run
        // synchronously and a placeholder drawable must already be set.
        assertTrue(failed[0]);
        assertTrue(view.getDrawable() != null);
    }
}
