/*
 * Adapts task result delivery to an error-only callback, discarding any result object.
 */
package com.parse;

public abstract class ExceptionCallback extends ParseTask {
    public abstract void handleError(ParseException parseException);

    @Override
    final void deliverResult(Object obj, ParseException parseException) {
        handleError(parseException);
    }
}
