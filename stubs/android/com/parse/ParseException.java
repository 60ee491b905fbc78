/* Stand-in for the Parse Android SDK's ParseException (the real SDK can't be had here):
 * a failed request, a bad status or an unreadable answer. */
package com.parse;

public final class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
