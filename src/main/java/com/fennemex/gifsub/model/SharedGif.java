/*
 * Describes a GIF as the server lists it, stored in Realm after each sync of shared GIFs. Besides
 * id, template id and captions, it carries a time as a Long and two Integer values, good and
 * share, so any of these can be null when they are never set. The FIELD_* constants name the
 * stored columns for queries. The accessor pairs only read and write the public fields, and the
 * constructor lets a managed proxy attach itself.
 */
package com.fennemex.gifsub.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.SharedGifRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SharedGif extends RealmObject implements SharedGifRealmProxyInterface {

    public static final String TABLE_NAME = "SharedGif";
    public static final String FIELD_ID = "id";
    public static final String FIELD_GOOD = "good";
    public static final String FIELD_SHARE = "share";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_TEMPLATE = "template";
    public static final String FIELD_SUBTITLES = "subtitles";

    public String id;
    /**
     * A Long here, unlike the Date in Gif, so time values cannot move between the two records
     * without conversion.
     */
    public Long time;
    public String template;
    public Integer good;
    public Integer share;
    public RealmList<String> subtitles;

    public SharedGif() {
        // Realm proxy subclasses set up their state here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Integer realmGet$good() {
        return good;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Integer realmGet$share() {
        return share;
    }

    @Override
    public RealmList realmGet$subtitles() {
        return subtitles;
    }

    @Override
    public String realmGet$template() {
        return template;
    }

    @Override
    public Long realmGet$time() {
        return time;
    }

    @Override
    public void realmSet$good(Integer good) {
        this.good = good;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$share(Integer share) {
        this.share = share;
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
    public void realmSet$time(Long time) {
        this.time = time;
    }
}
