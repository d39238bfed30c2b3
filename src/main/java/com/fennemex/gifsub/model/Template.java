/*
 * Describes a subtitle template downloaded from the server and stored in Realm by id. Alongside
 * display settings such as colors, icon, size, font size and offset, it holds an ordered list of
 * Subtitle slots. A Gif points back to a template only through its id string and keeps its
 * captions by slot index, so the order of this list decides which caption belongs to which slot.
 * The accessor pairs read and write the public fields, and the constructor lets a managed proxy
 * attach itself.
 */
package com.fennemex.gifsub.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.TemplateRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Template extends RealmObject implements TemplateRealmProxyInterface {

    /**
     * Used in where(...).equalTo queries that look a template up from a Gif's template value.
     */
    public static final String FIELD_ID = "id";

    public String id;
    public String name;
    public String textColor;
    public String shadowColor;
    public String icon;
    public int width;
    public int height;
    public int fontSize;
    public int offset;
    /**
     * The editor walks this list by index and expects the editing Gif's caption list to be at
     * least as long, since caption i is read for slot i.
     */
    public RealmList<Subtitle> subtitles;

    public Template() {
        // Realm proxy subclasses set up their state here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$fontSize() {
        return fontSize;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$offset() {
        return offset;
    }

    @Override
    public String realmGet$shadowColor() {
        return shadowColor;
    }

    @Override
    public RealmList<Subtitle> realmGet$subtitles() {
        return subtitles;
    }

    @Override
    public String realmGet$textColor() {
        return textColor;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$fontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$offset(int offset) {
        this.offset = offset;
    }

    @Override
    public void realmSet$shadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    @Override
    public void realmSet$subtitles(RealmList subtitles) {
        this.subtitles = subtitles;
    }

    @Override
    public void realmSet$textColor(String textColor) {
        this.textColor = textColor;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }
}
