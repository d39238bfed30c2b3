/*
 * Starts SyncService with an explicit intent whose sync_type extra, templates or share_gifs, picks
 * the job. These strings must match the constants SyncService switches on, and the request methods
 * only delegate to the start methods.
 */
package com.fennemex.gifsub.sync;

import android.content.Context;
import android.content.Intent;

public class SyncLauncher {

    public static void startTemplateSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("sync_type", "templates");
        context.startService(intent);
    }

    public static void requestTemplateSync(Context context) {
        startTemplateSync(context);
    }

    public static void startShareGifSync(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("sync_type", "share_gifs");
        context.startService(intent);
    }

    public static void requestShareGifSync(Context context) {
        startShareGifSync(context);
    }

}
