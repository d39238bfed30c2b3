/*
 * Checks the schema migration by writing default.realm as a JSON document with a version number
 * and tables. It then opens the default Realm so the migration runs on that file. Each test starts
 * from one stored version: version 0 gifs gain a time, version 1 gifs keep a null time, and
 * version 2 shared gifs get the current time in seconds.
 */
package com.fennemex.gifsub;

import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.SharedGif;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * GifSub's migration, run by the Realm stand-in on a stored database of an older schema.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private static Realm open(long version, String tables) throws Exception {
        // The file is overwritten before the test's first getDefaultInstance call, so the stored
        // version is what the migration sees.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");
        try (Writer out = new FileWriter(file)) {
            // Tables are given as raw JSON members, e.g. GIF below, so the whole document is
            // {"version":0,"tables":{"Gif":[...]}}.
            out.write("{\"version\":" + version + ",\"tables\":{" + tables + "}}");
        }
        return Realm.getDefaultInstance();
    }

    /**
     * One Gif with template t1, one caption and no time field.
     */
    private static final String GIF = "\"Gif\":[{\"id\":\"g\",\"template\":\"t1\",\"subtitles\":[\"a\"]}]";

    @Test
    public void version0GifsGetATimeAndSharedGifsAreCreated() throws Exception {
        Realm realm = open(0, GIF);
        // Version 0 rows had no time, so a non-null time here can only come from the migration.
        assertNotNull(realm.where(Gif.class).equalTo("id", "g").findFirst().realmGet$time());
        // A readable, empty SharedGif table shows that migrating from version 0 created the table.
        assertEquals(0, realm.where(SharedGif.class).findAll().size());
    }

    @Test
    public void version1KeepsGifsAsTheyAre() throws Exception {
        Realm realm = open(1, GIF);
        // Starting from version 1, the same row keeps its missing time, so the gif time step runs
        // only for version 0.
        assertNull(realm.where(Gif.class).equalTo("id", "g").findFirst().realmGet$time());
    }

    @Test
    public void version2SharedGifsGetATimeInSeconds() throws Exception {
        // Taken before opening, so a stamp made during the migration, in seconds, must land at or
        // after it. Five seconds of slack cover the run time.
        long now = System.currentTimeMillis() / 1000;
        Realm realm = open(2, "\"SharedGif\":[{\"id\":\"s\",\"template\":\"t1\",\"good\":0,\"share\":1}]");
        long time = realm.where(SharedGif.class).equalTo("id", "s").findFirst().realmGet$time();
        assertTrue(time >= now && time <= now + 5);
    }
}
