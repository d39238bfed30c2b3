/*
 * A base observer that counts the items it has asked for until a producer is attached, and then
 * sends requests straight to that producer. A child built from a parent can share the parent's
 * subscription list, so unsubscribing either one ends both. A child that has requested nothing can
 * also hand its producer to the parent.
 */
package d;

import rx.internal.util.SubscriptionList;

public abstract class Subscriber<T> implements rx.Observer<T>, Subscription {

    private final Subscriber<?> parent;
    private final SubscriptionList subscriptionList;

    private rx.Producer producer;
    private long requested = Long.MIN_VALUE; // default to Long.MIN_VALUE to track unassigned

    protected Subscriber() {
        this(null, false);
    }

    protected Subscriber(Subscriber<?> parent) {
        this(parent, true);
    }

    protected Subscriber(Subscriber<?> parent, boolean shareSubscriptions) {
        this.parent = parent;
        // The parent's list is shared only when sharing is asked for and a parent exists;
        // otherwise each subscriber owns a new list.
        this.subscriptionList = (!shareSubscriptions || parent == null) ? new SubscriptionList() : parent.subscriptionList;
    }

    private void addToRequested(long n) {
        if (requested == Long.MIN_VALUE) {
            requested = n;
        } else {
            final long total = requested + n;
            // A sum past Long.MAX_VALUE wraps negative: MAX_VALUE - 1 plus 5 overflows, so the
            // count is pinned at MAX_VALUE.
            if (total < 0) {
                // overflow ... so we'll go with max value
                requested = Long.MAX_VALUE;
            } else {
                requested = total;
            }
        }
    }

    protected final void request(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("number requested cannot be negative: " + n);
        }

        // if producer is set then we will request from it
        // otherwise we increase the requested count by n
        final rx.Producer producer;
        synchronized (this) {
            if (this.producer == null) {
                addToRequested(n);
                return;
            } else {
                producer = this.producer;
            }
        }
        // Called after leaving the synchronized block, so the producer's request runs without this
        // subscriber's lock held.
        producer.request(n);
    }

    public void setProducer(rx.Producer producer) {
        long toRequest;
        boolean passToSubscriber = false;
        synchronized (this) {
            toRequest = requested;
            this.producer = producer;
            // With no request of its own, the child lets its parent take the producer and set the
            // demand.
            if (parent != null && toRequest == Long.MIN_VALUE) {
                passToSubscriber = true;
            }
        }
        // do after releasing lock
        if (passToSubscriber) {
            parent.setProducer(this.producer);
        } else {
            if (toRequest == Long.MIN_VALUE) {
                // Nothing was ever requested and there is no parent, so everything is asked for.
                this.producer.request(Long.MAX_VALUE);
            } else {
                this.producer.request(toRequest);
            }
        }
    }

    public final void add(Subscription s) {
        subscriptionList.add(s);
    }

    @Override
    public final boolean isUnsubscribed() {
        return subscriptionList.isUnsubscribed();
    }

    @Override
    public final void unsubscribe() {
        subscriptionList.unsubscribe();
    }

    public void onStart() {
    }
}
