/*
 * Adapts Template rows directly. Each item is its own sizing template, the view is bound by
 * template id, and a click reports that id to the TemplateClickListener.
 */
package com.fennemex.gifsub.ui.adapter;

import android.content.Context;

import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.ui.widgets.GifView;

import io.realm.RealmResults;

/**
 * Lists templates; a click reports the template id.
 */
public class TemplateAdapter extends GifRowAdapter<Template> {

    private TemplateClickListener listener;

    public TemplateAdapter(Context context, RealmResults<Template> results, TemplateClickListener listener) {
        super(context, results);
        this.listener = listener;
    }

    @Override
    Template templateAt(int position) {
        // No query is needed, because the item at this position already is the template, so it is
        // never null while the position is valid.
        return results.get(position);
    }

    @Override
    void bind(GifView view, Template template) {
        view.setTemplateId(template.realmGet$id());
    }

    @Override
    void onItemClick(Template template) {
        listener.onTemplateClick(template.realmGet$id());
    }

    public interface TemplateClickListener {
        void onTemplateClick(String templateId);
    }
}
