// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import java.util.Date;

public interface GifRealmProxyInterface {
    String realmGet$id();
    String realmGet$template();
    Date realmGet$time();
    RealmList realmGet$subtitles();
    void realmSet$id(String id);
    void realmSet$template(String template);
    void realmSet$time(Date time);
    void realmSet$subtitles(RealmList subtitles);
}
