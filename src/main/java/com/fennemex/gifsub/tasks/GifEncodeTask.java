/*
 * Runs off the main thread to burn subtitle text into each frame of a template GIF and save the
 * result as a new GIF in the public Pictures folder. doInBackground loads the Gif and its Template
 * from Realm, makes sure the template file is present locally (downloading it if needed) and hands
 * both to encodeGif. encodeGif decodes frames one by one, draws the text mapped to each frame
 * number and re-encodes them. Progress, cancellation and the final result reach the Handler as
 * messages sent from the main-thread AsyncTask callbacks.
 */
package com.fennemex.gifsub.tasks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.google.common.collect.RangeMap;
import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.utils.GifUtils;
import com.waynejo.androidndkgif.GifDecoder;
import com.waynejo.androidndkgif.GifEncoder;
import com.waynejo.androidndkgif.GifImage;
import com.waynejo.androidndkgif.GifImageIterator;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Renders subtitles onto a template GIF in the background and reports to the handler. What = 0 is
 * progress (arg1 is the 1-based frame, arg2 comes from info.getNumFrames()), 1 is cancelled, 2 is failed, and
 * 3 is success with the path as obj.
 */
public class GifEncodeTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = GifEncodeTask.class.getSimpleName();
    private Context context;
    private Handler handler;

    public GifEncodeTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns true only when every frame was encoded and the file was registered with the media
     * store. Any early exit, including cancellation, returns false and leaves cleanup of the
     * partial output to doInBackground.
     */
    private Boolean encodeGif(Gif gif, Template template, String templatePath, String targetPath) throws FileNotFoundException {
        Boolean finished = false;
        if (gif == null || template == null) {
            return finished;
        }

        if (!TextUtils.isEmpty(templatePath) && new File(templatePath).exists()) {
            // ensure output gif is writable
            if (GifUtils.deleteFileAt(targetPath)) {
                // deleteDirectoryAt creates the missing parent directories of the output file; a
                // failure there aborts before any encoder is opened.
                if (!GifUtils.deleteDirectoryAt(targetPath)) {
                    return finished;
                }
                // The header is used here only for width, height and frame count; null means the
                // template could not be parsed.
                GifHeader info = GifUtils.readGifInfo(templatePath);
                if (info == null) {
                    return finished;
                }
                GifEncoder gifEncoder = new GifEncoder();
                gifEncoder.init(info.getWidth(), info.getHeight(), targetPath, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
                gifEncoder.setDither(true);
                try {
                    // prepare render paint
                    Paint textPaint = GifUtils.createTextPaint(template);

                    // map frame ranges to subtitles
                    RangeMap<Integer, String> subtitles = GifUtils.buildSubtitleMap(gif, template);

                    GifDecoder gifDecoder = new GifDecoder();

                    // start render image
                    GifImageIterator gifImageIterator = gifDecoder.loadUsingIterator(templatePath);
                    // step is 1-based, so the first frame is 1, and it is the key looked up in the
                    // subtitle range map.
                    int step = 0;
                    while (gifImageIterator.hasNext()) {
                        step++;
                        // check task if is cancelled
                        if (isCancelled()) {
                            // Closing the iterator releases the decoder; the finally block still
                            // closes the encoder.
                            gifImageIterator.close();
                            return finished;
                        }

                        GifImage gifImage = gifImageIterator.next();
                        Paint.FontMetrics fm = textPaint.getFontMetrics();
                        // The baseline y is chosen so that the text's vertical centre lands at the
                        // template offset: with offset 100, fm.top -30 and fm.bottom 8, it is 100
                        // + 15 - 4 = 111.
                        int bottomOffset = (int) (template.realmGet$offset() - fm.top / 2 - fm.bottom / 2);

                        // Frames outside every subtitle range get null here and are encoded
                        // unchanged.
                        String subtitle = subtitles.get(step);
                        if (!TextUtils.isEmpty(subtitle)) {
                            // add subtitle to target gif
                            Canvas canvas = new Canvas(gifImage.bitmap);
                            // Drawn at half the width because the paint is centre-aligned, so the
                            // text is horizontally centred; drawing changes the decoded bitmap
                            // before it is encoded.
                            canvas.drawText(subtitle, gifImage.bitmap.getWidth() / 2, bottomOffset, textPaint);
                        }

                        gifEncoder.encodeFrame(gifImage.bitmap, gifImage.delayMs);
                        publishProgress(step, info.getNumFrames());
                    }
                    gifImageIterator.close();

                    // encode done, add to media store
                    finished = true;
                    GifUtils.insertImage(context, targetPath, info.getWidth(), info.getHeight());
                } finally {
                    // close encoder
                    gifEncoder.close();
                }
            }
        }

        return finished;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The first argument is the Gif id; the second is the name passed to getSavedGifPath and
        // is also returned as the success result.
        String gifId = strings[0];
        String targetPath = strings[1];

        // Realm instances are per thread, so this one is opened here and closed in finally.
        Realm realm = Realm.getDefaultInstance();
        Gif gif = realm.where(Gif.class).equalTo("id", gifId).findFirst();
        Template template = realm.where(Template.class).equalTo("id", gif.realmGet$template()).findFirst();
        String templatePath = GifUtils.getOrDownloadTemplate(context, gif.realmGet$template());
        String gifPath = GifUtils.getSavedGifPath(targetPath);
        try {
            if (encodeGif(gif, template, templatePath, gifPath)) {
                return targetPath;
            } else {
                // A failed or cancelled encode removes the partial output.
                GifUtils.deleteFileAt(gifPath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            GifUtils.deleteFileAt(gifPath);
        } finally {
            realm.close();
        }
        return null;
    }

    protected void handleCancelled(String s) {
        super.onCancelled(s);
        // AsyncTask calls onCancelled instead of onPostExecute once cancel() has been requested,
        // so this replaces the result message.
        handler.sendEmptyMessage(1);
    }

    protected void handleResult(String s) {
        super.onPostExecute(s);
        // A null result from doInBackground becomes message 2.
        if (!TextUtils.isEmpty(s)) {
            handler.obtainMessage(3, s).sendToTarget();
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    protected void handleProgress(Integer... values) {
        super.onProgressUpdate(values);
        handler
                .obtainMessage(0, values[0], values[1])
                .sendToTarget();
    }

    @Override
    protected void onCancelled(String s) {
        handleCancelled(s);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }
}
