/*
 * Adapts saved Gif rows to GifRowAdapter. Each row's aspect ratio comes from the Gif's template,
 * looked up by id in the same Realm. The view is bound by gif id, and a click hands that id to the
 * GifClickListener.
 */
package com.fennemex.gifsub.ui.adapter;

import android.content.Context;

import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.ui.widgets.GifView;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Lists saved gifs with their own captions; a click reports the gif id.
 */
public class GifAdapter extends GifRowAdapter<Gif> {

    private Realm realm;
    private GifClickListener listener;

    public GifAdapter(Context context, Realm realm, RealmResults<Gif> results, GifClickListener listener) {
        super(context, results);
        this.realm = realm;
        this.listener = listener;
    }

    @Override
    Template templateAt(int position) {
        // Runs one query per call, keyed by template id. A template that is not stored gives null,
        // and the base class turns that into a ratio of 1.
        return realm.where(Template.class).equalTo(Template.FIELD_ID, results.get(position).realmGet$template()).findFirst();
    }

    @Override
    void bind(GifView view, Gif gif) {
        // Only the id is passed; the view works out what to show from it.
        view.setGifId(gif.realmGet$id());
    }

    @Override
    void onItemClick(Gif gif) {
        listener.onGifClick(gif.realmGet$id());
    }

    public interface GifClickListener {
        void onGifClick(String gifId);
    }
}
