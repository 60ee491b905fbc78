/* Stand-in for the Parse Android SDK's internal channel subscription store (the real SDK can't
 * be had here): only the maps UnsubscribeCallback uses. */
package com.parse;

import java.util.HashMap;
import java.util.Map;

final class SubscriptionRegistry {
	static final Map listeners = new HashMap();

	final Map subscriptions = new HashMap();
	final Map subscriptionDetails = new HashMap();

	SubscriptionRegistry() {
	}
}
