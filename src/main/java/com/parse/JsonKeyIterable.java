/*
 * Wraps a JSON object so its keys can drive a for-each loop, handing iteration to the object's own
 * key iterator.
 */
package com.parse;

import java.util.Iterator;

import org.json.JSONObject;

final class JsonKeyIterable implements Iterable {
    final JSONObject json;

    JsonKeyIterable(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    @Override
    public final Iterator iterator() {
        return this.json.keys();
    }
}
