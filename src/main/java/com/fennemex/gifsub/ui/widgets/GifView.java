/*
 * Shows either a static preview image, loaded with this view as the Picasso Target, or the frames
 * a GifPlayer pushes while playing, each stretched to fill the view. play() starts the player on a
 * local gifPath. When a template is set, it resolves the template's file through GifUtils on an io
 * thread and starts the player back on the main thread. Frame labels come from two Guava range
 * maps built from the Realm Gif and Template, which the player reads through labelFor for every
 * frame. Attach and detach pause and resume the player through a counter, and release() closes the
 * Realm instance opened in the constructor.
 */
package com.fennemex.gifsub.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.fennemex.gifsub.utils.GifUtils;
import com.fennemex.gifsub.utils.ImageLoader;
import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.Template;

import io.realm.RealmModel;
import io.realm.RealmObjectChangeListener;

public class GifView extends View implements Target, RealmObjectChangeListener {
    private static final String TAG = GifView.class.getSimpleName();

    private GestureDetector gestureDetector;
    private OnLongPressListener longPressListener;

    private String imageUrl;
    private Drawable drawable;
    private Bitmap previewBitmap;
    private Bitmap frameBitmap;
    private Paint paint;

    private PlayMode mode = PlayMode.PREVIEW;
    private String gifPath;

    private int attachCount; // 0 is attached. > 0 is detached
    private io.realm.Realm realm;
    private Template template;
    private Gif gif;
    RangeMap<Integer, String> gifLabels = TreeRangeMap.create();
    RangeMap<Integer, String> templateLabels = TreeRangeMap.create();
    private GifPlayer player;
    private Matrix matrix = new Matrix();

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        realm = io.realm.Realm.getDefaultInstance();
        gestureDetector = new GestureDetector(new GestureListener());
    }

    private void loadAndPlay(String templateId) {
        rx.Observable.just(templateId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<String, String>() {
                    @Override
                    public String call(String templateId) {
                        // Runs on the io scheduler, keeping the lookup off the main thread; the
                        // returned local path is what the player opens.
                        return GifUtils.getOrDownloadTemplate(getContext(), templateId);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override public void call(String gifPath) {
                        // mode is checked again on the main thread because stop() may have run
                        // meanwhile, leaving the view in PREVIEW with player set to null.
                        if (PlayMode.PLAY == mode) {
                            player.setPath(gifPath);
                            player.setLabelStyle(GifUtils.createTextPaint(template), template.realmGet$offset());
                            player.start();
                        }
                    }
                });
    }

    /**
     * A gif's own label for a frame overrides the template's. With neither, it returns an empty
     * string, which the player skips drawing.
     * The player's index counts from 0; the label maps count frames from 1, as the encoder does.
     */
    String labelFor(int index) {
        String default_ = "";
        String label = gifLabels.get(index + 1);
        if (TextUtils.isEmpty(label)) {
            label = templateLabels.get(index + 1);
            if (TextUtils.isEmpty(label)) label = default_;
        }
        return label;
    }

    public void play() {
        // A second call while playing does nothing; a template, if set, wins over a plain gifPath.
        if (PlayMode.PLAY == mode) return;
        if (player == null) player = new GifPlayer(this);
        mode = PlayMode.PLAY;
        if (template != null) {
            loadAndPlay(template.realmGet$id());
        } else if (gifPath != null) {
            player.setPath(gifPath);
            player.start();
        }
    }

    /**
     * Called on the player's thread, so it only stores the bitmap and uses postInvalidate rather
     * than invalidate.
     */
    void onFrame(int index, Bitmap bitmap) {
        frameBitmap = bitmap;
        postInvalidate();
    }

    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Dropping the placeholder lets onDraw fall through to the loaded bitmap.
        drawable = null;
        previewBitmap = bitmap;
        if (PlayMode.PREVIEW == mode) postInvalidate();
    }

    @Override public void onPrepareLoad(Drawable drawable) {
        this.drawable = drawable;
        if (PlayMode.PREVIEW == mode) postInvalidate();
    }

    @Override public void onChange(RealmModel model, io.realm.ObjectChangeSet changeSet) {
        // Any change to the managed Gif rebuilds its labels; the player reads the new map from its
        // next frame on.
        gifLabels = GifUtils.buildSubtitleMap(this.gif, this.template);
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player = null;
        }
        mode = PlayMode.PREVIEW;
        // onDraw goes back to the preview, and the old frame is dropped so a later play() does not
        // show it before the first new frame.
        frameBitmap = null;
        postInvalidate();
    }

    @Override public void onBitmapFailed(Drawable errorDrawable) {
        drawable = errorDrawable;
        if (PlayMode.PREVIEW == mode) postInvalidate();
    }

    public void release() {
        if (gif != null && gif.isManaged()) gif.removeAllChangeListeners();
        realm.close();
    }

    public void pauseRendering() {
        // Only the first of several nested pauses pauses the player.
        if (attachCount == 0 && player != null) player.pause();
        ++attachCount;
    }

    public void resumeRendering() {
        // Resumes only when the last outstanding pause is undone. After two pauseRendering calls
        // the count is 2: the first resume leaves 1 with the player still paused, and the second
        // resumes it and leaves 0. The floor at 0 lets the first attach, with the count already 0,
        // pass without effect.
        if (1 == attachCount && player != null) player.resume();
        attachCount = Math.max(0, attachCount - 1);
    }

    public String getGifId() {
        return gif.realmGet$id();
    }

    public String getTemplateId() {
        return template.realmGet$id();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeRendering();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseRendering();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mode) {
            case PREVIEW:
                // A placeholder or error drawable takes priority over the bitmap, so a failed load
                // shows its error image.
                if (drawable != null) {
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(canvas);
                } else if (previewBitmap != null) {
                    matrix.reset();
                    // Scales each axis on its own to fill the view, ignoring aspect ratio: a
                    // 200x100 bitmap in a 400x400 view is scaled by 2 across and 4 down.
                    matrix.postScale(((float) getWidth()) / previewBitmap.getWidth(), ((float) getHeight()) / previewBitmap.getHeight());
                    canvas.drawBitmap(previewBitmap, matrix, paint);
                }
                break;
            case PLAY:
            case PAUSE:
                if (frameBitmap != null) {
                    matrix.reset();
                    matrix.postScale(((float) getWidth()) / frameBitmap.getWidth(), ((float) getHeight()) / frameBitmap.getHeight());
                    canvas.drawBitmap(frameBitmap, matrix, paint);
                }
                break;
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (template == null) return;
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        // Only a full-width, wrap-content view takes its height from the template's ratio: a
        // 480x270 template at 1080 wide gives 0.5625 and height 607, the int cast dropping the .5.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            float ratio = ((float) template.realmGet$height()) / template.realmGet$width();
            setMeasuredDimension(getMeasuredWidth(), (int)(ratio * getMeasuredWidth()));
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event only to report long presses; the return value still comes
        // from View.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setGif(Gif gif) {
        this.gif = gif;
        if (this.gif.isManaged()) this.gif.addChangeListener(this);
        // Must run before buildSubtitleMap, which reads the template this sets.
        setTemplateId(this.gif.realmGet$template());
        gifLabels = GifUtils.buildSubtitleMap(this.gif, this.template);
    }

    public void setGifId(String gifId) {
        setGif(realm.where(Gif.class).equalTo("id", gifId).findFirst());
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public void setImages(String imageUrl) {
        if (!TextUtils.equals(this.imageUrl, imageUrl)) {
            this.imageUrl = imageUrl;
            // Cleared so the previous URL's image is not drawn while the new one loads.
            previewBitmap = null;
            ImageLoader.loadIconInto(getContext(), imageUrl, this);
        }
    }

    public void setLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setRepeat(boolean repeat) {
        if (player == null) player = new GifPlayer(this);
        player.setRepeat(repeat);
    }

    public void setTemplateId(String templateId) {
        template = realm.where(Template.class).equalTo("id", templateId).findFirst();
        paint = GifUtils.createTextPaint(template);
        setImages(template.realmGet$icon());
        templateLabels = GifUtils.buildCaptionMap(template);
        // A template change while playing starts the new template's file.
        if (PlayMode.PLAY == mode) loadAndPlay(template.realmGet$id());
        // Requests layout only after the first pass, so onMeasure recomputes the height for the
        // new template's ratio.
        if (android.support.v4.view.ViewCompat.isLaidOut(this)) requestLayout();
    }

    private enum PlayMode {
        PREVIEW, PLAY, PAUSE
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            if (longPressListener != null) {
                longPressListener.onLongPress(GifView.this);
            }
        }
    }

    public interface OnLongPressListener {
        void onLongPress(View v);
    }
}
