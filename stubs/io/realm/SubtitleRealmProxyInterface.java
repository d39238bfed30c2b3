// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

public interface SubtitleRealmProxyInterface {
    String realmGet$caption();
    String realmGet$icon();
    int realmGet$begin();
    int realmGet$end();
    void realmSet$caption(String caption);
    void realmSet$icon(String icon);
    void realmSet$begin(int begin);
    void realmSet$end(int end);
}
