// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
