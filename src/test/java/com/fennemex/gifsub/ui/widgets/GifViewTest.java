/*
 * Robolectric tests of GifView. One test checks which subtitle text the view shows at each frame
 * once a gif on template t1 is set. Another checks that nested pause and resume calls must balance
 * before they reach the GifPlayer. The third checks that a resume sent while the player thread is
 * about to wait still lets frames advance. Private fields of GifView and GifPlayer are read by
 * reflection, so these tests depend on the field names player, paused, lock and thread.
 */
package com.fennemex.gifsub.ui.widgets;

import com.fennemex.gifsub.LocalBackend;
import com.fennemex.gifsub.sync.SyncLauncher;
import com.fennemex.gifsub.utils.GifUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

    private GifView view;

    @Before
    public void setUp() throws Exception {
        // The order matters for the label test. The local backend runs before the template sync is
        // launched, and the started services run before the view is built, because that test sets
        // template t1 and expects its text at frame 0.
        LocalBackend.start();
        SyncLauncher.startTemplateSync(RuntimeEnvironment.getApplication());
        LocalBackend.runStartedServices();
        view = new GifView(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void gifLabelsOverTemplateLabelsFromFrameOne() {
        // The gif's first text is empty and its second is B. The labels expected below follow from
        // the frame ranges of template t1.
        com.fennemex.gifsub.model.Gif gif = GifUtilsTest.gif("", "B");
        gif.realmSet$template("t1");
        view.setGif(gif);
        assertEquals("今天真开心", view.labelFor(0));
        assertEquals("B", view.labelFor(3));
        assertEquals("", view.labelFor(6));
    }

    private boolean paused() throws Exception {
        Field player = GifView.class.getDeclaredField("player");
        player.setAccessible(true);
        Field paused = GifPlayer.class.getDeclaredField("paused");
        paused.setAccessible(true);
        return paused.getBoolean(player.get(view));
    }

    @Test
    public void onlyTheOutermostPauseAndResumeReachThePlayer() throws Exception {
        // Trace: one resume, then two pauses, then one resume leave one pause still open, so the
        // player stays paused until the second resume.
        view.setRepeat(true);
        view.resumeRendering();
        view.pauseRendering();
        view.pauseRendering();
        view.resumeRendering();
        assertTrue(paused());
        view.resumeRendering();
        assertFalse(paused());
    }

    @Test
    public void aResumeBeforeThePlayerWaitsIsNotLost() throws Exception {
        GifPlayer player = new GifPlayer(view);
        player.setPath(new File("stubs/backend/gif/t1.gif").getPath());
        Field lock = GifPlayer.class.getDeclaredField("lock");
        lock.setAccessible(true);
        Field thread = GifPlayer.class.getDeclaredField("thread");
        thread.setAccessible(true);
        player.start();
        Thread playing = (Thread) thread.get(player);
        try {
            // The player thread has seen the pause and stands at the lock when resume comes.
            synchronized (lock.get(player)) {
                player.pause();
                // This waits at most 500 tries of 10 ms each for the player thread to block on the
                // lock inside waitWhilePaused; if that never happens, the resume is sent anyway.
                for (int i = 0; i < 500 && !(playing.getState() == Thread.State.BLOCKED
                        && "waitWhilePaused".equals(playing.getStackTrace()[0].getMethodName())); i++) {
                    Thread.sleep(10);
                }
                player.resume();
            }
            Object frame = Labels.frame(view);
            // Frames are compared by reference, so any new Bitmap within about 3 seconds counts as
            // progress. The finally block stops the thread even when the assertion fails.
            for (int i = 0; i < 300 && Labels.frame(view) == frame; i++) Thread.sleep(10);
            assertTrue("playback hangs", Labels.frame(view) != frame);
        } finally {
            player.stop();
        }
    }
}
