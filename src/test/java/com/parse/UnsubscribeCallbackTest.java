/*
 * Checks both outcomes of UnsubscribeCallback.deliverResult on a registry holding a "news"
 * subscription. With a ParseException, the subscription, its details and the listener stay
 * untouched. With no error, both maps lose the key and the listener is called once. The listener
 * map is static, so the finally block removes the test's listener.
 */
package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.subscription.SubscriptionListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnsubscribeCallbackTest {

	@Test
	@SuppressWarnings("unchecked")
	public void successDropsTheSubscriptionAndTellsTheListenerAnErrorKeepsIt() {
		// Collects every result the listener receives, so the test can tell whether it was called
		// and how often.
		final List<Object> told = new ArrayList<Object>();
		SubscriptionRegistry registry = new SubscriptionRegistry();
		registry.subscriptions.put("news", "channel");
		registry.subscriptionDetails.put("news", "details");
		// The listener map is shared by all registries, unlike the two per-instance maps.
		SubscriptionRegistry.listeners.put("news", new SubscriptionListener() {
			public void onResult(Object result) {
				told.add(result);
			}
		});
		try {
			// A failed unsubscribe must leave the registry as it was and tell no one.
			new UnsubscribeCallback(registry, "news").deliverResult(null, new ParseException("offline"));
			assertTrue(registry.subscriptions.containsKey("news") && registry.subscriptionDetails.containsKey("news"));
			assertTrue(told.isEmpty());

			// The same key with a null error counts as success.
			new UnsubscribeCallback(registry, "news").deliverResult(null, null);
			assertTrue(registry.subscriptions.isEmpty() && registry.subscriptionDetails.isEmpty());
			// Exactly one call: the failed attempt before this one added nothing.
			assertEquals(1, told.size());
		} finally {
			// Runs even when an assertion fails, so no listener for "news" reaches other tests.
			SubscriptionRegistry.listeners.remove("news");
		}
	}
}
