/* Stand-in for the Parse Android SDK's internal subscription listener (the real SDK can't be
 * had here): told when a subscription changes. */
package com.parse.subscription;

public interface SubscriptionListener {
	void onResult(Object result);
}
