// Stand-in for Realm Java (io.realm): a small persistent object store for the JVM; see README.

package io.realm;

/**
 * This is empty here, while Realm's change set reports whether the object was deleted and which
 * fields changed.
 */
public interface ObjectChangeSet {
}
