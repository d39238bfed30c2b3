/*
 * Wires EditorActivity's view fields to the layout: for each id it finds the view in the source
 * and casts it into the matching field. For the share button it also attaches a click listener
 * that calls the activity's onClick. The quoted descriptions only feed the error that
 * findRequiredView raises when an id is missing. bind must run after the content view is set, as
 * EditorActivity.onCreate does, and the returned unbinder keeps the share button view.
 */
package com.fennemex.gifsub.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fennemex.gifsub.R;

public class EditorActivity$$ViewBinder<T extends EditorActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.appbar, "field 'mAppBar'");
        target.mAppBar = finder.castView(view, R.id.appbar, "field 'mAppBar'");
        view = finder.findRequiredView(source, R.id.vg_gif, "field 'mVgGif'");
        target.mVgGif = finder.castView(view, R.id.vg_gif, "field 'mVgGif'");
        view = finder.findRequiredView(source, R.id.vg_gif_card, "field 'mVgGifCard'");
        target.mVgGifCard = finder.castView(view, R.id.vg_gif_card, "field 'mVgGifCard'");
        view = finder.findRequiredView(source, R.id.iv_gif, "field 'mIvGif'");
        target.mIvGif = finder.castView(view, R.id.iv_gif, "field 'mIvGif'");
        view = finder.findRequiredView(source, R.id.vg_subtitles, "field 'mVgSubtitles'");
        target.mVgSubtitles = finder.castView(view, R.id.vg_subtitles, "field 'mVgSubtitles'");
        view = finder.findRequiredView(source, R.id.btn_share, "field 'mBtnShare' and method 'onClick'");
        target.mBtnShare = finder.castView(view, R.id.btn_share, "field 'mBtnShare'");
        // Saved before the local view variable is reused for the progress bar, so the unbinder
        // holds the share button.
        unbinder.view = view;
        // DebouncingOnClickListener drops clicks that arrive right after one another, so a quick
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.prg, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.prg, "field 'mProgressBar'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends EditorActivity> implements Unbinder {
        private T target;

        View view;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Bindings are not cleared
        }
    }
}
