/*
 * Runs a template sync end to end. SyncLauncher queues the service, LocalBackend runs it against
 * the local backend, and the test records every Options event posted on the default EventBus as
 * "enabled/reversed". The success test checks stored Template fields and the event pair; the
 * failure test points the API at a closed port. SyncRepository keeps its api in a static field, so
 * every change of gifsub.api_url is followed by clearing that field by reflection.
 */
package com.fennemex.gifsub.options;

import com.fennemex.gifsub.LocalBackend;
import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.sync.SyncLauncher;
import com.fennemex.gifsub.sync.SyncRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;

/**
 * The template sync through SyncService; in this package to read the posted Options.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onOptions(Options options) {
        events.add(options.enabled + "/" + options.reversed);
    }

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        // Registering needs the @Subscribe method declared on this class, which onOptions
        // provides.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Restores the backend address even after the failure test changed it, then clears the
        // cached api so the next test builds it again.
        System.setProperty("gifsub.api_url", LocalBackend.start().url() + "/");
        resetApi();
    }

    private static void resetApi() throws Exception {
        Field api = SyncRepository.class.getDeclaredField("api");
        api.setAccessible(true);
        // The field is static, so the instance argument is null.
        api.set(null, null);
    }

    @Test
    public void templatesAreStoredAndTheSyncIsAnnounced() {
        SyncLauncher.requestTemplateSync(RuntimeEnvironment.getApplication());
        LocalBackend.runStartedServices();

        Template t3 = Realm.getDefaultInstance().where(Template.class).equalTo("id", "t3").findFirst();
        // t3's stored fields come from the backend's template data, including the caption of its
        // second subtitle.
        assertEquals(135, t3.realmGet$height());
        assertEquals("就这样吧", t3.realmGet$subtitles().get(1).realmGet$caption());
        // The first event has enabled true. The closing event has enabled false, and its reversed
        // flag is false on success.
        assertEquals(Arrays.asList("true/false", "false/false"), events);
    }

    @Test
    public void aFailedSyncIsAnnounced() throws Exception {
        // Binding port 0 takes a free port, which closes again when the try block ends, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("gifsub.api_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        resetApi();
        SyncLauncher.requestTemplateSync(RuntimeEnvironment.getApplication());
        LocalBackend.runStartedServices();

        // The same pair of events as on success, except that the closing event carries reversed
        // true.
        assertEquals(Arrays.asList("true/false", "false/true"), events);
    }
}
