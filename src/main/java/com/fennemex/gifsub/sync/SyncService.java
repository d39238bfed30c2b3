/*
 * Handles sync requests on the IntentService worker thread, one intent at a time, dispatching on
 * the sync_type extra. A template sync posts an Options event built with true before downloading
 * and with false after, or Options(false, true) if anything throws, so subscribers can follow it.
 * The shared-GIF sync only prints failures. An unrecognised type does nothing.
 */
package com.fennemex.gifsub.sync;

import android.app.IntentService;
import android.content.Intent;

import com.fennemex.gifsub.options.Options;

import org.greenrobot.eventbus.EventBus;

public class SyncService extends IntentService {

    private static final String SYNC_TYPE = "sync_type";
    private static final String SYNC_TEMPLATES = "templates";
    private static final String SYNC_SHARE_GIFS = "share_gifs";

    public SyncService() {
        super("sync");
    }

    public SyncService(String name) {
        super(name);
    }

    private void syncTemplates() {
        try {
            EventBus.getDefault().post(new Options(true));
            SyncRepository.downloadTemplates(getApplicationContext());
            EventBus.getDefault().post(new Options(false));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new Options(false, true));
        }
    }

    private void syncShareGifs() {
        try {
            SyncRepository.uploadSharedGifs(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String type = intent.getStringExtra(SYNC_TYPE);
        switch (type) {
            case SYNC_TEMPLATES:
                syncTemplates();
                break;
            case SYNC_SHARE_GIFS:
                syncShareGifs();
                break;
        }
    }
}
