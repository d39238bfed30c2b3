package com.fennemex.gifsub.sync;

import android.content.Context;

import c.a.a.a_2;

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

        List<Template> templates = provideApi(context).fetchTemplates().a().a();
        Realm realm = Realm.k();
        try {
            realm.b();
            realm.a(templates);
            realm.c();
        } finally {
            realm.close();
        }
    }

    public static void uploadSharedGifs(Context context) throws IOException {

        List<SharedGif> gifs = provideApi(context).fetchSharedGifs().a().a();

        Realm realm = Realm.k();
        try {
            realm.b();
            realm.a(SharedGif.class).a().a();
            realm.a(gifs);
            realm.c();
        } finally {
            realm.close();
        }
    }

    public static ApiService provideApi(Context context) {
        if (api == null) {
            synchronized (SyncRepository.class) {
                if (api == null) {
                    a_2 converter = a_2.a();
                    api = new Retrofit.Builder()
                            .a(converter)
                            .baseUrl("http://203.0.113.10:8899/")
                            .build()
                            .create(ApiService.class);
                }
            }
        }

        return api;
    }
}
