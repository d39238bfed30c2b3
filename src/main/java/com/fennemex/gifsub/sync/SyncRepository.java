/*
 * Runs the network-to-Realm syncs: each method makes a blocking Retrofit call, writes the result
 * into the default Realm in one transaction, and closes that Realm in finally. Because execute()
 * blocks, callers must be off the main thread, as SyncService's worker thread is. provideApi
 * builds one ApiService and hands the same instance to every caller.
 */
package com.fennemex.gifsub.sync;

import android.content.Context;

import retrofit2.converter.gson.GsonConverterFactory;

import com.fennemex.gifsub.model.SharedGif;
import com.fennemex.gifsub.model.Template;

import io.realm.Realm;

import java.io.IOException;
import java.util.List;

import retrofit2.Retrofit;

public class SyncRepository {

    private static final String TAG = SyncRepository.class.getSimpleName();

    private static ApiService api;

    public static void downloadTemplates(Context context) throws IOException {

        List<Template> templates = provideApi(context).fetchTemplates().execute().body();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(templates);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    public static void uploadSharedGifs(Context context) throws IOException {

        List<SharedGif> gifs = provideApi(context).fetchSharedGifs().execute().body();

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Deleting and inserting inside one transaction replaces the local table with the
            // server list as a whole, so entries missing from the server list disappear locally
            // too.
            realm.where(SharedGif.class).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(gifs);
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    public static ApiService provideApi(Context context) {
        if (api == null) {
            synchronized (SyncRepository.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // still build only one instance.
                if (api == null) {
                    GsonConverterFactory converter = GsonConverterFactory.create();
                    api = new Retrofit.Builder()
                            .addConverterFactory(converter)
                            .baseUrl(System.getProperty("gifsub.api_url", "http://203.0.113.10:8899/"))
                            .build()
                            .create(ApiService.class);
                }
            }
        }

        return api;
    }
}
