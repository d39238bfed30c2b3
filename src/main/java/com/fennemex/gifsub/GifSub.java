/*
 * Sets up process-wide services when the app starts: an analytics SDK and the default Realm
 * database configuration at schema version 3. The inner Migration brings an older on-disk database
 * up to that version one step at a time, so every Realm.getDefaultInstance() elsewhere sees the
 * current schema.
 */
package com.fennemex.gifsub;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class GifSub extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

        // Realm must be initialised with a Context before any RealmConfiguration is built or any
        // instance is opened.
        Realm.init(this);

        // The schema version here must equal the last step handled in Migration, so adding a
        // schema change means raising it and adding a matching step.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    private class Migration implements RealmMigration {

        @Override
        public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();
            // Steps are cumulative and run in order: a database at version 0 gets all three, and
            // one at version 1 gets only the second and third.
            if (1 > oldVersion) {
                schema.get("Gif")
                        .addField("time", Date.class);
                // set time for existing gifs
                for (DynamicRealmObject item : realm.where("Gif").findAll()) {
                    // Existing Gif rows had no time, so each is stamped with the moment of
                    // migration.
                    item.set("time", new Date());
                }
            }
            if (2 > oldVersion) {
                RealmObjectSchema sharedGifSchema = schema.create("SharedGif");
                sharedGifSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                sharedGifSchema.addField("good", Integer.class, FieldAttribute.REQUIRED);
                sharedGifSchema.addField("share", Integer.class, FieldAttribute.REQUIRED);
                sharedGifSchema.addField("template", String.class, FieldAttribute.REQUIRED);
                sharedGifSchema.addField("subtitles", String.class);
            }
            if (3 > oldVersion) {
                schema.get("SharedGif")
                        .addField("time", Long.class, FieldAttribute.REQUIRED)
                        .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Stored in whole seconds, unlike Gif.time, which is a Date; for example,
                        // 12,345 ms becomes 12.
                        obj.set("time", System.currentTimeMillis() / 1000);
                    }
                });
            }
        }
    }
}
