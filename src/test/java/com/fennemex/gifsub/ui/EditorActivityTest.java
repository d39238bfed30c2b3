/*
 * Drives EditorActivity against the local backend and a MediaStore provider that keeps file paths.
 * setUp syncs templates and opens the editor on template t1, whose working copy the tests read
 * back as the Gif stored under temp_edit_gif. The tests cover several paths: caption edits
 * reaching that Gif and the preview labels, and the card scaling with the app bar. Sharing encodes
 * a file, adds it to the media store and Realm, starts a chooser and uploads the gif. They also
 * cover the settings that keep a made gif local, copying a saved gif, encoding failures, and
 * cancelling the encoding on stop.
 */
package com.fennemex.gifsub.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennemex.gifsub.R;
import com.fennemex.gifsub.LegacyMediaStore;
import com.fennemex.gifsub.LocalBackend;
import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.sync.SyncLauncher;
import com.fennemex.gifsub.ui.widgets.GifView;
import com.fennemex.gifsub.ui.widgets.Labels;
import com.fennemex.gifsub.utils.DensityUtils;
import com.fennemex.gifsub.utils.GifUtils;
import com.waynejo.androidndkgif.GifDecoder;
import com.waynejo.androidndkgif.GifImageIterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Kept so that tests can move the activity through pause and stop.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;
    private Realm realm;
    private LegacyMediaStore mediaStore;

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        // Installed before the activity exists, so the share step inserts into this store.
        mediaStore = LegacyMediaStore.install();
        SyncLauncher.startTemplateSync(RuntimeEnvironment.getApplication());
        // Runs the queued sync at once, so t1 is stored before the editor opens on it.
        LocalBackend.runStartedServices();
        realm = Realm.getDefaultInstance();
        // template_id starts a fresh edit of a template; aSavedGifIsCopiedForEditing opens one
        // with gif_id instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("template_id", "t1");
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // ButterKnife's click debouncing is re-enabled by a posted runnable
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Gif editGif() {
        // The editor keeps its working copy under this fixed id, so this reads whatever the
        // activity last stored.
        return realm.where(Gif.class).equalTo("id", "temp_edit_gif").findFirst();
    }

    @Test
    public void typingStoresTheCaptionAndRedrawsTheLabels() throws Exception {
        // t1 starts with two captions, and the stored copy already holds the first one.
        assertEquals("今天真开心", editGif().realmGet$subtitles().get(0));
        ViewGroup rows = activity.findViewById(R.id.vg_subtitles);
        // One row per caption.
        assertEquals(2, rows.getChildCount());

        ((EditText) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).setText("你好");
        // Idling delivers whatever the activity posted after the text change, before the Realm
        // copy and the preview are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("你好", editGif().realmGet$subtitles().get(1));
        GifView preview = activity.findViewById(R.id.iv_gif);
        // Labels are looked up by frame index: the second caption is drawn at frame 3 and the
        // first at frame 0.
        assertEquals("你好", Labels.of(preview, 3));
        assertEquals("今天真开心", Labels.of(preview, 0));
    }

    @Test
    public void cardFollowsTheAppBarOffset() {
        ((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Collapsed, the card is scaled down to 100 dp high
        CardView card = activity.mVgGifCard;
        // Compares the drawn height, which is layout height times scaleY, with 100 dp in pixels,
        // allowing one pixel for rounding.
        assertEquals(DensityUtils.dpToPx(activity, 100), card.getHeight() * card.getScaleY(), 1);
    }

    /** Light pixels in the caption band of a frame (template t1: offset 140, font size 20). */
    private static int lightPixels(String path, int frame) {
        GifImageIterator frames = new GifDecoder().loadUsingIterator(path);
        // Calls next once per frame to skip, so frame 0 decodes the first frame.
        for (int i = 0; i < frame; i++) frames.next();
        Bitmap bitmap = frames.next().bitmap;
        frames.close();
        int count = 0;
        // 30 rows around offset 140. A pixel counts when both red and blue exceed 0xC0, so light
        // text such as white counts.
        for (int y = 125; y < 155; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.red(bitmap.getPixel(x, y)) > 0xC0 && Color.blue(bitmap.getPixel(x, y)) > 0xC0) count++;
            }
        }
        return count;
    }

    @Test
    public void shareMakesTheGifAddsItSharesAndUploadsIt() throws Exception {
        activity.onSubtitleChanged(1, "");
        // The hash is taken after the edit, because the saved path and the stored id are both
        // built from the gif's current content.
        final String hash = GifUtils.computeHash(editGif());
        activity.findViewById(R.id.btn_share).performClick();
        // Encoding runs off the main thread, and a queued chooser marks the end of the share step.
        LocalBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File made = new File(GifUtils.getSavedGifPath(hash));
        // The made gif keeps six frames.
        assertEquals(6, GifUtils.readGifInfo(made.getPath()).getNumFrames());
        // The first caption is drawn into frame 1; frame 4's caption was cleared, so it gets none
        String template = GifUtils.getTemplatePath(activity, "t1");
        assertTrue(lightPixels(made.getPath(), 0) > lightPixels(template, 0));
        assertEquals(lightPixels(template, 3), lightPixels(made.getPath(), 3));
        // The first row inserted into the media store carries the made file's path in _data.
        assertEquals(made.getPath(), mediaStore.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertNotNull(realm.where(Gif.class).equalTo("id", hash).findFirst());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the media store uri with id 1, the id that LegacyMediaStore gave
        // its first row.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The upload completes asynchronously, so the test waits until the hash appears in the
        // backend's gif list.
        LocalBackend.waitFor(() -> get("/api/gifs").contains(hash));

        // The made file is shared again at once
        activity.findViewById(R.id.btn_share).performClick();
        // There is no waitFor here: the test expects the chooser queued synchronously, because the
        // file for this hash already exists.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsOffKeepTheMadeGifLocal() throws Exception {
        // Both auto-add settings are turned off in the app_settings preferences before the share.
        activity.getSharedPreferences("app_settings", 0).edit()
                .putBoolean("pref_auto_add_mine", false).putBoolean("pref_auto_add_share", false).commit();
        activity.onSubtitleChanged(0, "local");
        final String hash = GifUtils.computeHash(editGif());
        activity.findViewById(R.id.btn_share).performClick();
        LocalBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The made gif is not added to Realm.
        assertNull(realm.where(Gif.class).equalTo("id", hash).findFirst());
        // A single read after the chooser appeared; the hash must not be in the backend list.
        assertFalse(get("/api/gifs").contains(hash));
    }

    @Test
    public void aSavedGifIsCopiedForEditing() {
        // copyFromRealm gives an unmanaged copy, whose id and caption can be changed outside a
        // transaction before it is stored as a separate gif.
        Gif saved = realm.copyFromRealm(editGif());
        saved.realmSet$id("saved");
        saved.realmGet$subtitles().set(0, "mine");
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(saved);
        realm.commitTransaction();

        Intent intent = new Intent(activity, EditorActivity.class).putExtra("gif_id", "saved");
        Robolectric.buildActivity(EditorActivity.class, intent).setup();
        // The second editor replaced temp_edit_gif with a copy of the saved gif, so the edited
        // caption shows up there.
        assertEquals("mine", editGif().realmGet$subtitles().get(0));
    }

    @Test
    public void failedEncodingShowsTheToast() throws Exception {
        // With the template file deleted and the gif pointing at an unknown template, there is
        // nothing to encode from.
        new File(GifUtils.getTemplatePath(activity, "t1")).delete();
        realm.beginTransaction();
        editGif().realmSet$template("missing");
        realm.commitTransaction();

        activity.findViewById(R.id.btn_share).performClick();
        // The test waits for the share button to be enabled again before reading the toast.
        LocalBackend.waitFor(() -> activity.findViewById(R.id.btn_share).isEnabled());
        assertEquals("压缩Gif失败", ShadowToast.getTextOfLatestToast());

        // A gif file that cannot be opened fails the same way, with nothing stored or shared
        realm.beginTransaction();
        editGif().realmSet$template("t1");
        realm.commitTransaction();
        File made = new File(GifUtils.getSavedGifPath(GifUtils.computeHash(editGif())));
        made.getParentFile().mkdirs();
        // The symbolic link points into a directory that does not exist, so the path is listed but
        // cannot be opened.
        Files.createSymbolicLink(made.toPath(), new File(made.getParentFile(), "missing/x.gif").toPath());
        activity.findViewById(R.id.btn_share).performClick();
        LocalBackend.waitFor(() -> activity.findViewById(R.id.btn_share).isEnabled());
        // Two toasts in all, one for each failed share.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stoppingCancelsTheEncoding() throws Exception {
        activity.findViewById(R.id.btn_share).performClick();
        // The stop comes right after the click, before any looper idle, so the encoding ends
        // before it can deliver a result.
        controller.pause().stop();
        LocalBackend.waitFor(() -> activity.findViewById(R.id.btn_share).isEnabled());
        // No toast and no chooser, so a stopped encoding reports nothing.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static String get(String path) throws Exception {
        try (Scanner scanner = new Scanner(new URL(LocalBackend.start().url() + path).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
