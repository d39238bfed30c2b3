/*
 * Holds one subtitled GIF as a Realm record: the id of the template it was made from, a time
 * stamp, and one caption string per template subtitle slot, in slot order. The realmGet$/realmSet$
 * pairs read and write the plain fields. When the object is a Realm-managed proxy, the constructor
 * lets the proxy attach itself so that storage goes through the database instead.
 */
package com.fennemex.gifsub.model;

import io.realm.GifRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Gif extends RealmObject implements GifRealmProxyInterface {

    public static final String TABLE_NAME = "Gif";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TEMPLATE = "template";
    public static final String FIELD_TIME = "time";

    public String id;
    /**
     * Stores the template's id rather than a link, so readers look the template up by this value.
     */
    public String template;
    public Date time;
    public RealmList<String> subtitles;

    public Gif() {
        // Realm proxy subclasses set up their state here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList<String> realmGet$subtitles() {
        return subtitles;
    }

    @Override
    public String realmGet$template() {
        return template;
    }

    @Override
    public Date realmGet$time() {
        return time;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$subtitles(RealmList subtitles) {
        this.subtitles = subtitles;
    }

    @Override
    public void realmSet$template(String template) {
        this.template = template;
    }

    @Override
    public void realmSet$time(Date time) {
        this.time = time;
    }
}
