/*
 * Completion handler for an unsubscribe: on success it removes the key from both of the registry's
 * subscription maps and, if a listener is registered for that key, calls it with a null result. In
 * every case it then passes the outcome on to the chained callback when one is set.
 */
package com.parse;

import com.parse.subscription.SubscriptionListener;

final class UnsubscribeCallback extends ExceptionCallback {
    final String key;
    final ExceptionCallback next;
    final SubscriptionRegistry registry;

    UnsubscribeCallback(SubscriptionRegistry registry, String key) {
        this.registry = registry;
        this.key = key;
        this.next = null;
    }

    @Override
    public final void handleError(ParseException e) {
        if (e == null) {
            this.registry.subscriptions.remove(this.key);
            this.registry.subscriptionDetails.remove(this.key);
            if (SubscriptionRegistry.listeners.containsKey(this.key)) {
                ((SubscriptionListener) SubscriptionRegistry.listeners.get(this.key)).onResult(null);
            }
        }
        if (this.next != null) {
            this.next.handleError(e);
        }
    }
}
