/*
 * Re-declares the two methods of rx.Subscription for the d package.
 */
package d;

public interface Subscription extends rx.Subscription {
    void unsubscribe();
    boolean isUnsubscribed();
}
