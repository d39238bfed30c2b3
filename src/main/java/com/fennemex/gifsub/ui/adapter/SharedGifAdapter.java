/*
 * Adapts SharedGif rows. For sizing, it looks up the shared gif's template by id in the given
 * Realm. For binding, it turns the SharedGif into a gif through GifUtils.fromSharedGif and sets
 * that on the view. A click reports the shared gif's id to the SharedGifClickListener.
 */
package com.fennemex.gifsub.ui.adapter;

import android.content.Context;

import com.fennemex.gifsub.model.SharedGif;
import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.ui.widgets.GifView;
import com.fennemex.gifsub.utils.GifUtils;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Lists shared gifs, each shown as its template with the shared captions; a click reports the
 * shared gif id.
 */
public class SharedGifAdapter extends GifRowAdapter<SharedGif> {

    private Realm realm;
    private SharedGifClickListener listener;

    public SharedGifAdapter(Context context, Realm realm, RealmResults<SharedGif> results, SharedGifClickListener listener) {
        super(context, results);
        this.realm = realm;
        this.listener = listener;
    }

    @Override
    Template templateAt(int position) {
        // Same lookup as GifAdapter's: one query per row, and null when the template is not stored
        // yet, which gives a square row.
        return realm.where(Template.class).equalTo(Template.FIELD_ID, results.get(position).realmGet$template()).findFirst();
    }

    @Override
    void bind(GifView view, SharedGif sharedGif) {
        // Unlike the other adapters, this passes a built object rather than an id, so the view
        // gets the shared captions directly.
        view.setGif(GifUtils.fromSharedGif(sharedGif));
    }

    @Override
    void onItemClick(SharedGif sharedGif) {
        listener.onSharedGifClick(sharedGif.realmGet$id());
    }

    public interface SharedGifClickListener {
        void onSharedGifClick(String sharedGifId);
    }
}
