/*
 * Builds one editor row in code: an icon loaded by ImageLoader sits beside an EditText seeded with
 * the caption. Every finished edit goes to a SubtitleChangeListener together with the row's fixed
 * position. createView must run before setEditable, because editText is only assigned there.
 */
package com.fennemex.gifsub.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennemex.gifsub.utils.DensityUtils;
import com.fennemex.gifsub.utils.ImageLoader;

/**
 * One editable subtitle row of the editor: the subtitle's icon and its caption.
 */
public class SubtitleHolder implements TextWatcher {

    private Context context;
    /**
     * This index is passed back with every change. It is fixed at construction, so a row always
     * reports the index it was built with.
     */
    private int position;
    private String content;
    private String icon;
    private SubtitleChangeListener listener;
    private EditText editText;

    public SubtitleHolder(Context context, int position, String content, String icon) {
        this.context = context;
        this.position = position;
        this.content = content;
        this.icon = icon;
    }

    public View createView() {
        // 48 dp gives both the icon's square and the row's height; at density 2.0 that is 96 px.
        int size = DensityUtils.dpToPx(context, 48);
        LinearLayout row = new LinearLayout(context);
        ImageView iconView = new ImageView(context);
        row.addView(iconView, new LinearLayout.LayoutParams(size, size));
        ImageLoader.loadIcon(context, icon, iconView);

        editText = new EditText(context);
        editText.setText(content);
        // The watcher is added after setText, so seeding the initial caption does not report a
        // change.
        editText.addTextChangedListener(this);
        // Width 0 with weight 1 makes the text field take all the width left after the icon.
        row.addView(editText, new LinearLayout.LayoutParams(0, size, 1));
        return row;
    }

    public void setEditable(boolean editable) {
        // Valid only after createView has created editText.
        editText.setEnabled(editable);
    }

    public void setListener(SubtitleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made while no listener is set are dropped, not queued, so a listener set later
        // only hears of later edits.
        if (listener != null) {
            listener.onSubtitleChanged(position, s.toString());
        }
    }

    public interface SubtitleChangeListener {
        void onSubtitleChanged(int position, String caption);
    }
}
