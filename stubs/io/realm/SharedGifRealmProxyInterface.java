// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

public interface SharedGifRealmProxyInterface {
    String realmGet$id();
    String realmGet$template();
    Long realmGet$time();
    Integer realmGet$good();
    Integer realmGet$share();
    RealmList realmGet$subtitles();
    void realmSet$id(String id);
    void realmSet$template(String template);
    void realmSet$time(Long time);
    void realmSet$good(Integer good);
    void realmSet$share(Integer share);
    void realmSet$subtitles(RealmList subtitles);
}
