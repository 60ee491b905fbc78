/* Stand-in for the Facebook SDK's Facebook error, obfuscated as com.parse.d.f in the app (the
 * real SDK can't be had here). */
package com.parse.d;

public final class f extends Exception {
	private static final long serialVersionUID = 1L;

	public f(String message) {
		super(message);
	}
}
