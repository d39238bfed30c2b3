/*
 * Holds two flags, enabled and reversed; the one-argument constructor leaves reversed false.
 */
package com.fennemex.gifsub.options;

public class Options {

    boolean enabled;

    boolean reversed;

    public Options(boolean enabled) {
        this(enabled, false);
    }

    public Options(boolean enabled, boolean reversed) {
        this.enabled = enabled;
        this.reversed = reversed;
    }
}
