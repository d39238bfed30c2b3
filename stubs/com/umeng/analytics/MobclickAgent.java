// Stand-in for the analytics SDK (com.umeng): the served SDK fails bytecode verification under
// Robolectric, so this does nothing. See README.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Both methods are empty in this stub, while in the Umeng SDK onResume and onPause time each
     * session and page.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
