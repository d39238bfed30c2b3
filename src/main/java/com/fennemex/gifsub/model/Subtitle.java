/*
 * Describes one subtitle slot of a template: a default caption, an icon, and two int bounds, begin
 * and end. Templates keep these slots in order. The editor uses each slot's caption as the
 * fallback text and its icon for the input row, and the accessors only read and write the public
 * fields.
 */
package com.fennemex.gifsub.model;

import io.realm.RealmObject;
import io.realm.SubtitleRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Subtitle extends RealmObject implements SubtitleRealmProxyInterface {
    public String caption;
    public String icon;
    /**
     * Stored as primitive ints, so an unset bound reads as 0 rather than null.
     */
    public int begin;
    public int end;

    public Subtitle() {
        // Realm proxy subclasses set up their state here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$begin() {
        return begin;
    }

    @Override
    public String realmGet$caption() {
        return caption;
    }

    @Override
    public int realmGet$end() {
        return end;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public void realmSet$begin(int begin) {
        this.begin = begin;
    }

    @Override
    public void realmSet$caption(String caption) {
        this.caption = caption;
    }

    @Override
    public void realmSet$end(int end) {
        this.end = end;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }
}
