/*
 * Base RecyclerView adapter over live RealmResults, and also the size delegate for
 * GreedoLayoutManager. Subclasses supply three hooks: the Template used for sizing, how a GifView
 * is bound to an item, and what a click does. Each bind may start playback, depending on
 * AppSettings. Attaching the adapter to a RecyclerView resumes rendering of the children present
 * at that moment, and detaching pauses them.
 */
package com.fennemex.gifsub.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.ui.widgets.GifView;
import com.fennemex.gifsub.utils.AppSettings;
import com.fivehundredpx.greedolayout.GreedoLayoutManager;

import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * Rows of GifViews over live results. Each row is sized by its template's aspect ratio and plays
 * when auto play is on.
 */
abstract class GifRowAdapter<T extends RealmModel> extends RecyclerView.Adapter<GifRowAdapter.GifHolder>
        implements GreedoLayoutManager.SizeCalculatorDelegate {

    protected Context context;
    protected RealmResults<T> results;

    GifRowAdapter(Context context, RealmResults<T> results) {
        this.context = context;
        this.results = results;
    }

    abstract Template templateAt(int position);

    abstract void bind(GifView view, T item);

    abstract void onItemClick(T item);

    @Override
    public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is a bare GifView with no layout params of its own.
        return new GifHolder(new GifView(context, null));
    }

    @Override
    public void onBindViewHolder(GifHolder holder, int position) {
        // The item is captured in a final local, so the click reports the item bound at this
        // position. A rebind replaces the listener.
        final T item = results.get(position);
        bind(holder.gifView, item);
        // The setting is read on every bind, so a change takes effect as rows are rebound. When it
        // is off, nothing here stops a view that is already playing.
        if (AppSettings.isAutoPlay(context)) {
            holder.gifView.play();
        }
        holder.gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the live results, so it changes as soon as the underlying Realm data
        // changes.
        return results.size();
    }

    @Override
    public double aspectRatioForIndex(int index) {
        Template template = templateAt(index);
        // A missing template or a zero height falls back to a square, which also avoids dividing
        // by zero. Otherwise the ratio is width over height: 240 wide by 135 high gives about
        // 1.78. The cast to double avoids integer division, which would give 1.
        if (template == null || template.realmGet$height() == 0) {
            return 1;
        }
        return (double) template.realmGet$width() / template.realmGet$height();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast assumes every child is a GifView, which holds because onCreateViewHolder only
        // creates GifViews.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ((GifView) recyclerView.getChildAt(i)).resumeRendering();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ((GifView) recyclerView.getChildAt(i)).pauseRendering();
        }
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        GifView gifView;

        GifHolder(GifView gifView) {
            super(gifView);
            this.gifView = gifView;
        }
    }
}
