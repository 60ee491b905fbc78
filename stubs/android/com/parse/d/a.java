/* Stand-in for the Facebook SDK's dialog error, obfuscated as com.parse.d.a in the app (the
 * real SDK can't be had here). */
package com.parse.d;

public final class a extends Exception {
	private static final long serialVersionUID = 1L;

	public a(String message) {
		super(message);
	}
}
