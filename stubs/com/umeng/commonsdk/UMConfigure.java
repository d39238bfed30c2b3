// Stand-in for the analytics SDK (com.umeng): the served SDK fails bytecode verification under
// Robolectric, so this does nothing. See README.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * This stub ignores all its arguments, while the Umeng SDK's init of this form reads the app
     * key from the manifest and starts the SDK.
     */
    public static void init(Context application, int device, String noSecret) {
    }
}
