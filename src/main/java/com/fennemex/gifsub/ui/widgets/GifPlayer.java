/*
 * Plays an animated GIF on a background thread. Each pass decodes the file frame by frame, paints
 * the view's label onto each frame, hands the frame to the GifView and sleeps for its delay. run()
 * calls decodeAndPlay again and again, and each pass reopens the decoder, so playback loops.
 * Callers set path, paused and repeat from their own thread, and the player thread reads them.
 * lock only parks and wakes the thread while paused.
 */
package com.fennemex.gifsub.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.waynejo.androidndkgif.GifDecoder;
import com.waynejo.androidndkgif.GifImage;
import com.waynejo.androidndkgif.GifImageIterator;

public class GifPlayer implements Runnable {
    private static final String TAG = GifPlayer.class.getSimpleName();
    private String path;

    private GifView view;
    private Thread thread;
    private boolean paused;
    private Object lock;

    private boolean repeat = true;
    private Paint paint;
    private int textY;

    public GifPlayer(GifView view) {
        this.view = view;
        this.lock = new Object();
    }

    private void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    private void drawLabel(Bitmap bitmap, int index) {
        if (paint == null) return;
        String text;
        int centerY = textY;
        float x = bitmap.getWidth() / 2;

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Moves the baseline so the text's middle sits on textY: with top -30 and bottom 10 the
        // shift is -15 + 5 = -10, so the baseline lands 10 pixels below textY.
        centerY -= fm.top / 2 + fm.bottom / 2;

        text = view.labelFor(index);
        if (TextUtils.isEmpty(text)) return;

        // The label is painted into the decoded frame bitmap itself, before the view receives it.
        new Canvas(bitmap).drawText(text, x, centerY, paint);
    }

    private void playFrames(String gifPath, GifImageIterator it) throws InterruptedException {
        int index;
        for (index = 0; it.hasNext(); index++) {
            GifImage frame = it.next();
            Bitmap bitmap = frame.bitmap;
            drawLabel(bitmap, index);
            view.onFrame(index, bitmap);

            sleep(frame.delayMs);
            // A new path from setPath takes effect here, at most one frame delay later;
            // decodeAndPlay then returns and run() opens the new file.
            if (!TextUtils.equals(gifPath, path)) break;
            while (paused) waitWhilePaused();
        }
    }

    private void decodeAndPlay(String gifPath) throws InterruptedException {
        if (TextUtils.isEmpty(gifPath)) {
            sleep(100);
            return;
        }
        while (true) {
            GifDecoder decoder = new GifDecoder();
            GifImageIterator it = decoder.loadUsingIterator(gifPath);
            try {
                playFrames(gifPath, it);
            } finally {
                it.close();
            }

            if (!TextUtils.equals(gifPath, path)) return;
            // With repeat off the file is still reopened, but playFrames blocks after showing its
            // first frame until resume() is called.
            if (!repeat) pause();
        }
    }

    private void waitWhilePaused() throws InterruptedException {
        synchronized (lock) {
            // Rechecks under the lock so a resume() that just cleared the flag is not waited on;
            // the caller's loop rechecks after waking.
            if (!paused) return;
            lock.wait();
        }
    }

    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        if (paused) resume();
    }

    public void setLabelStyle(Paint paint, int offset) {
        this.paint = paint;
        this.textY = offset;
    }

    public void setPath(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.equals(this.path, path)) return;
        this.path = path;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void stop() {
        if (thread != null) {
            // The pending or next sleep or wait throws on interrupt, so run() returns and the
            // finally in decodeAndPlay closes the iterator.
            thread.interrupt();
            thread = null;
        }
    }

    public void pause() {
        if (!paused) paused = true;
    }

    public void resume() {
        if (paused) {
            paused = false;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    @Override public void run() {
        try {
            while (true) decodeAndPlay(path);
        } catch (InterruptedException ie) {
            // no-op
        }
    }
}
