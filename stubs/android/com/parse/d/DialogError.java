/* Stand-in for the Facebook SDK's dialog error (the real SDK can't be had here). */
package com.parse.d;

public final class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
