/*
 * Checks each launcher section on a 360x640 dp xhdpi screen with the local backend. It covers the
 * tab count and sync request, the templates, saved gifs and shared gifs lists and the editor each
 * one opens, the settings switches, the about page and the options menu. open selects a tab and
 * finds its fragment among those attached, and list waits until every adapter item has a child
 * view. post publishes a shared gif straight to the backend. Tests that need templates run the
 * queued sync service first.
 */
package com.fennemex.gifsub.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fennemex.gifsub.R;
import com.fennemex.gifsub.LocalBackend;
import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.SharedGif;
import com.fennemex.gifsub.ui.fragment.AboutFragment;
import com.fennemex.gifsub.ui.fragment.MyGifsFragment;
import com.fennemex.gifsub.ui.fragment.SettingsFragment;
import com.fennemex.gifsub.ui.fragment.ShareGifsFragment;
import com.fennemex.gifsub.ui.fragment.TemplatesFragment;
import com.fennemex.gifsub.ui.widgets.GifView;
import com.fennemex.gifsub.ui.widgets.Labels;
import com.fennemex.gifsub.utils.AppSettings;
import com.fennemex.gifsub.utils.GifUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends Fragment> T open(int tab, Class<T> type) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        // Fails with the requested type when no attached fragment is an instance of it.
        throw new AssertionError(type);
    }

    private static RecyclerView list(Fragment fragment) throws Exception {
        // All three list sections use the lv_templates id.
        final RecyclerView list = fragment.getView().findViewById(R.id.lv_templates);
        // Waits until the RecyclerView has one child per item, so child indexes match adapter
        // positions.
        LocalBackend.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /**
     * Creates a Gif with template t1, captions a and b, and the given time in ms, in its own
     * transaction.
     */
    private static void saveGif(Realm realm, String id, long time) {
        realm.beginTransaction();
        Gif gif = realm.createObject(Gif.class, id);
        gif.realmSet$template("t1");
        gif.realmSet$time(new Date(time));
        gif.realmSet$subtitles(new RealmList<String>());
        gif.realmGet$subtitles().addAll(Arrays.asList("a", "b"));
        realm.commitTransaction();
    }

    private void assertOpensEditor(String extra, String value) {
        // Takes the next started activity off the queue, so each call checks a different start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void startShowsFiveSectionsAndRequestsTemplateSync() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("关于", tabs.getTabAt(4).getText());
        // The sync is only queued here; no service runs in this test.
        Intent sync = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("templates", sync.getStringExtra("sync_type"));
    }

    @Test
    public void templatesListShowsEachSyncedTemplateAndOpensTheEditor() throws Exception {
        LocalBackend.runStartedServices();
        RecyclerView list = list(open(0, TemplatesFragment.class));
        // The backend's template data gives three rows.
        assertEquals(3, list.getChildCount());
        // Row order follows the stored results, so the second child is t2.
        assertEquals("t2", ((GifView) list.getChildAt(1)).getTemplateId());

        list.getChildAt(1).performClick();
        assertOpensEditor("template_id", "t2");
    }

    @Test
    public void myGifsListsSavedGifsNewestFirst() throws Exception {
        LocalBackend.runStartedServices();
        Realm realm = Realm.getDefaultInstance();
        saveGif(realm, "old", 1000);
        saveGif(realm, "new", 2000);
        // temp_edit_gif has the newest time, yet the list holds only two rows, so it is left out.
        saveGif(realm, "temp_edit_gif", 3000);

        RecyclerView list = list(open(1, MyGifsFragment.class));
        assertEquals(2, list.getChildCount());
        // Newest first: time 2000 comes before 1000.
        assertEquals("new", ((GifView) list.getChildAt(0)).getGifId());

        list.getChildAt(1).performClick();
        // The last row is the oldest gif, and the editor is opened on its own id.
        assertOpensEditor("gif_id", "old");
    }

    @Test
    public void sharedGifsAreSyncedSortedAndCopiedForEditing() throws Exception {
        post("{\"id\":\"once\",\"template\":\"t2\",\"subtitles\":[\"x\",\"y\"]}");
        post("{\"id\":\"twice\",\"template\":\"t1\",\"subtitles\":[\"p\",\"q\"]}");
        // twice is posted two times and must come before once in the list.
        post("{\"id\":\"twice\",\"template\":\"t1\",\"subtitles\":[\"p\",\"q\"]}");
        LocalBackend.runStartedServices(); // a shared gif row needs its template stored
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A local shared gif the backend does not have. The assert below checks that it is gone
        // after the tab's sync.
        realm.createObject(SharedGif.class, "gone").realmSet$template("t1");
        realm.commitTransaction();
        ShareGifsFragment fragment = open(2, ShareGifsFragment.class);
        // Opening the tab queues the shared gif sync, which is run here before the list is read.
        LocalBackend.runStartedServices();
        RecyclerView list = list(fragment);
        assertNull(realm.where(SharedGif.class).equalTo("id", "gone").findFirst());
        // Other test classes share gifs on the same backend, so only this test's rows are compared
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) ids.add(((GifView) list.getChildAt(i)).getGifId());
        assertTrue(ids.indexOf("twice") >= 0 && ids.indexOf("twice") < ids.indexOf("once"));

        // Clicking a shared gif copies its template and captions into temp_edit_gif and opens the
        // editor on that id.
        list.getChildAt(ids.indexOf("once")).performClick();
        Gif copy = realm.where(Gif.class).equalTo("id", "temp_edit_gif").findFirst();
        assertEquals("t2", copy.realmGet$template());
        assertEquals("y", copy.realmGet$subtitles().get(1));
        assertOpensEditor("gif_id", "temp_edit_gif");
    }

    @Test
    public void settingsSwitchesAreReadByAppSettings() throws Exception {
        PreferenceFragmentCompat settings = open(3, SettingsFragment.class);
        assertTrue(AppSettings.isAutoPlay(activity));
        // Each click toggles a switch. Auto play goes from on to off, auto add share goes off, and
        // auto add mine keeps its default of on.
        settings.findPreference("pref_auto_play").performClick();
        settings.findPreference("pref_auto_add_share").performClick();
        assertFalse(AppSettings.isAutoPlay(activity));
        assertTrue(AppSettings.isAutoAddMine(activity));
        assertFalse(AppSettings.isAutoAddShare(activity));

        LocalBackend.runStartedServices();
        RecyclerView list = list(open(0, TemplatesFragment.class));
        assertEquals(3, list.getChildCount());
        // With auto play off, GifRowAdapter binds the rows without starting playback.
        for (int i = 0; i < 3; i++) assertFalse(Labels.playing((GifView) list.getChildAt(i)));
    }

    @Test
    public void aboutShowsTheVersionAndPlaysTheGif() throws Exception {
        AboutFragment about = open(4, AboutFragment.class);
        assertEquals("V1.0.1", ((TextView) about.getView().findViewById(R.id.tv_version)).getText());
        final GifView gif = about.getView().findViewById(R.id.gif_view);
        // The frame is decoded in the background, so waitFor polls until the view has one.
        LocalBackend.waitFor(() -> Labels.frame(gif) != null);
        File copy = new File(activity.getCacheDir(), "banana.gif");
        // The shown frame is as wide as the banana.gif copy in the cache dir.
        assertEquals(GifUtils.readGifInfo(copy.getPath()).getWidth(), Labels.frame(gif).getWidth());
    }

    @Test
    public void menuSharesTheAppAndReportsAMissingQqApp() {
        shadowOf(activity).clickMenuItem(R.id.action_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing the app sends text/plain through a chooser.
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // With checkActivities on, starting an activity that nothing resolves fails, and the test
        // expects the unavailable toast as a result.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_join_qq);
        assertEquals(activity.getString(R.string.qq_unavailable), ShadowToast.getTextOfLatestToast());
    }

    private static void post(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalBackend.start().url() + "/api/gifs").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        // Reading the response code sends the request, and any status but 200 fails the test.
        assertEquals(200, connection.getResponseCode());
    }
}
