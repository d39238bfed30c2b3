/*
 * Tests how d.Subscriber tracks demand and unsubscription. A Producer stub records every amount it
 * is asked for, and Recorder is a subscriber that ignores all events. The tests fix how demand is
 * summed before a producer arrives, capped at Long.MAX_VALUE, and handed to a parent, and how
 * unsubscribing a parent reaches a child's subscriptions.
 */
package d;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Producer;
import rx.subscriptions.BooleanSubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubscriberTest {

    private final List<Long> requests = new ArrayList<>();
    private final Producer producer = new Producer() {
        @Override
        public void request(long n) {
            requests.add(n);
        }
    };

    /**
     * Recorder ignores every event; its parent constructor is what links a child to a parent in
     * the producer and unsubscribe tests.
     */
    static class Recorder extends Subscriber<Object> {
        Recorder() {
        }

        Recorder(Subscriber<?> parent) {
            super(parent);
        }

        @Override
        public void onNext(Object o) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onCompleted() {
        }
    }

    @Test
    public void requestsBeforeTheProducerReachItWhenSet() {
        Recorder subscriber = new Recorder();
        // Demand made before a producer is set is summed: 3 + 4 reaches the producer as one
        // request of 7, and the later 5 goes straight through.
        subscriber.request(3);
        subscriber.request(4);
        subscriber.setProducer(producer);
        subscriber.request(5);
        assertEquals(7L, (long) requests.get(0));
        assertEquals(5L, (long) requests.get(1));
    }

    @Test
    public void demandSaturatesAtMaxValue() {
        Recorder subscriber = new Recorder();
        // (MAX_VALUE - 1) + 5 would overflow to a negative long, so the test expects the sum to be
        // capped at MAX_VALUE.
        subscriber.request(Long.MAX_VALUE - 1);
        subscriber.request(5);
        subscriber.setProducer(producer);
        assertEquals(Long.MAX_VALUE, (long) requests.get(0));
    }

    @Test
    public void noRequestMeansUnboundedDemand() {
        // With no request before setProducer, the producer is asked for Long.MAX_VALUE, meaning no
        // limit.
        new Recorder().setProducer(producer);
        assertEquals(Long.MAX_VALUE, (long) requests.get(0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeRequestThrows() {
        new Recorder().request(-1);
    }

    @Test
    public void parentTakesTheProducerWhenNothingWasRequested() {
        Recorder parent = new Recorder();
        parent.request(2);
        // The child requested nothing, so its producer goes to the parent, which passes on its own
        // demand of 2.
        new Recorder(parent).setProducer(producer);
        assertEquals(2L, (long) requests.get(0));
    }

    @Test
    public void unsubscribeReachesAddedSubscriptionsAndSharedLists() {
        Recorder parent = new Recorder();
        Recorder child = new Recorder(parent);
        final BooleanSubscription added = new BooleanSubscription();
        // This wraps a BooleanSubscription because add takes this package's Subscription type.
        // Unsubscribing the parent must reach this wrapper and also mark the child as
        // unsubscribed.
        child.add(new Subscription() {
            @Override
            public void unsubscribe() {
                added.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return added.isUnsubscribed();
            }
        });
        parent.unsubscribe();
        assertTrue(added.isUnsubscribed());
        assertTrue(child.isUnsubscribed());
    }
}
