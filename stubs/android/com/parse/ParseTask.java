/* Stand-in for the Parse Android SDK's internal callback base (the real SDK can't be had here):
 * something that is handed a result or an error. */
package com.parse;

public abstract class ParseTask {
	ParseTask() {
	}

	abstract void deliverResult(Object result, ParseException e);
}
