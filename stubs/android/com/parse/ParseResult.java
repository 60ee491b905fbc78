/* Stand-in for the Parse Android SDK's internal result type (the real SDK can't be had here):
 * ResultCallback casts what it is handed to this; it carries nothing. */
package com.parse;

public class ParseResult {
	public ParseResult() {
	}
}
