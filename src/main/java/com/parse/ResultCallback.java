/*
 * Adapts task delivery to a result-only callback, casting the object to ParseResult and dropping
 * the exception.
 */
package com.parse;

public abstract class ResultCallback extends ParseTask {
    public abstract void handleResult(ParseResult parseResult);

    @Override
    final void deliverResult(Object obj, ParseException parseException) {
        handleResult((ParseResult) obj);
    }
}
