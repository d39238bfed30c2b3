package com.fennemex.gifsub.ui.widgets;

/**
 * Gives tests outside this package the label a GifView draws on a frame.
 */
public final class Labels {

    public static String of(GifView view, int index) {
        return view.labelFor(index);
    }
}
