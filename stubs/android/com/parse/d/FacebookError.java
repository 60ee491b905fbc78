/* Stand-in for the Facebook SDK's Facebook error (the real SDK can't be had here). */
package com.parse.d;

public final class FacebookError extends Exception {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
