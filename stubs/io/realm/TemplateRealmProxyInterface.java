// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

public interface TemplateRealmProxyInterface {
    String realmGet$id();
    String realmGet$name();
    String realmGet$textColor();
    String realmGet$shadowColor();
    String realmGet$icon();
    int realmGet$width();
    int realmGet$height();
    int realmGet$fontSize();
    int realmGet$offset();
    RealmList realmGet$subtitles();
    void realmSet$id(String id);
    void realmSet$name(String name);
    void realmSet$textColor(String textColor);
    void realmSet$shadowColor(String shadowColor);
    void realmSet$icon(String icon);
    void realmSet$width(int width);
    void realmSet$height(int height);
    void realmSet$fontSize(int fontSize);
    void realmSet$offset(int offset);
    void realmSet$subtitles(RealmList subtitles);
}
