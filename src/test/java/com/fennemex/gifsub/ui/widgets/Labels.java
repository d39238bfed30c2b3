/*
 * These helpers read private GifView fields by reflection, so renaming frameBitmap or mode breaks
 * them at run time with NoSuchFieldException.
 */
package com.fennemex.gifsub.ui.widgets;

import android.graphics.Bitmap;

import java.lang.reflect.Field;

/**
 * Gives tests outside this package what a GifView shows: the label it draws on a frame, the frame
 * it last received, and whether it plays.
 */
public final class Labels {

    public static String of(GifView view, int index) {
        return view.labelFor(index);
    }

    public static Bitmap frame(GifView view) throws Exception {
        return (Bitmap) field(view, "frameBitmap");
    }

    public static boolean playing(GifView view) throws Exception {
        // String.valueOf turns a null mode into the text null, so playing returns false in that
        // case; any mode whose string form is PLAY counts as playing.
        return "PLAY".equals(String.valueOf(field(view, "mode")));
    }

    private static Object field(GifView view, String name) throws Exception {
        Field field = GifView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }
}
