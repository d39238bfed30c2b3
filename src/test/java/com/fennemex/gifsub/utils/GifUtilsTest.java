/*
 * Tests of GifUtils built on two helpers: template() makes a template with id t whose subtitles
 * take their frame ranges from the argument list, and gif() makes a gif tied to template t with
 * the given texts. Together the tests pin how gif texts pair with template ranges, what happens on
 * null or mismatched input, what the hash depends on, and how asset copying and GIF reading fail.
 */
package com.fennemex.gifsub.utils;

import android.content.Context;

import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.Subtitle;
import com.fennemex.gifsub.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;

import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GifUtilsTest {

    /**
     * The arguments are read in begin, end pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last end. Captions are numbered by pair: template(1,
     * 3, 4, 6) gives caption0 over frames 1 to 3 and caption1 over frames 4 to 6.
     */
    static Template template(int... ranges) {
        Template template = new Template();
        template.realmSet$id("t");
        template.realmSet$subtitles(new RealmList<Subtitle>());
        for (int i = 0; i < ranges.length; i += 2) {
            Subtitle subtitle = new Subtitle();
            subtitle.realmSet$caption("caption" + i / 2);
            subtitle.realmSet$begin(ranges[i]);
            subtitle.realmSet$end(ranges[i + 1]);
            template.realmGet$subtitles().add(subtitle);
        }
        return template;
    }

    /**
     * This helper is public so that GifViewTest can build gifs. Its template id t matches the one
     * template() sets, and callers may change it afterwards.
     */
    public static Gif gif(String... subtitles) {
        Gif gif = new Gif();
        gif.realmSet$template("t");
        gif.realmSet$subtitles(new RealmList<String>());
        gif.realmGet$subtitles().addAll(Arrays.asList(subtitles));
        return gif;
    }

    @Test
    public void subtitleMapPairsGifTextsWithTemplateRanges() {
        // With ranges 1 to 3 and 4 to 6, frame 3 still maps to a and frame 6 to caption1, so both
        // ends of a range count. Frame 7 lies outside every range and gives null.
        Template template = template(1, 3, 4, 6);
        assertEquals("b", GifUtils.buildSubtitleMap(gif("a", "b"), template).get(4));
        assertEquals("a", GifUtils.buildSubtitleMap(gif("a", "b"), template).get(3));
        assertEquals("caption1", GifUtils.buildCaptionMap(template).get(6));
        assertNull(GifUtils.buildCaptionMap(template).get(7));
    }

    @Test
    public void mapsAreEmptyWhenSubtitlesAreMissingOrDoNotMatch() {
        Template template = template(1, 3, 4, 6);
        // One text for two template subtitles yields an empty map rather than a partial one. A
        // null gif, and a template whose subtitles were never set, also give empty maps rather
        // than exceptions.
        assertTrue(GifUtils.buildSubtitleMap(gif("a"), template).asMapOfRanges().isEmpty());
        assertTrue(GifUtils.buildSubtitleMap(null, template).asMapOfRanges().isEmpty());
        Template bare = new Template();
        assertTrue(GifUtils.buildCaptionMap(bare).asMapOfRanges().isEmpty());
    }

    @Test
    public void hashDependsOnTemplateAndSubtitleOrder() {
        // Equal content gives equal hashes, while swapping the texts or changing the template id
        // changes the hash.
        assertEquals(GifUtils.computeHash(gif("a", "b")), GifUtils.computeHash(gif("a", "b")));
        assertNotEquals(GifUtils.computeHash(gif("a", "b")), GifUtils.computeHash(gif("b", "a")));
        Gif other = gif("a", "b");
        other.realmSet$template("u");
        assertNotEquals(GifUtils.computeHash(gif("a", "b")), GifUtils.computeHash(other));
    }

    @Test
    public void copyAssetsFailsOnAMissingAsset() {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getCacheDir(), "copy.gif");
        // A nonexistent asset name must make copyAssets return false rather than throw.
        assertFalse(GifUtils.copyAssets(context, "missing.gif", target.getPath()));
    }

    @Test
    public void gifInfoIsNullForAMissingOrBadFile() throws Exception {
        // This covers both failure cases, a plain-text file that is not a GIF and a path with no
        // file behind it, and each must give null.
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.gif");
        try (Writer out = new FileWriter(bad)) {
            out.write("not a gif");
        }
        assertNull(GifUtils.readGifInfo(bad.getPath()));
        assertNull(GifUtils.readGifInfo(bad.getPath() + ".missing"));
    }
}
