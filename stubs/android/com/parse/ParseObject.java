/* Stand-in for the Parse Android SDK's ParseObject (the real SDK can't be had here):
 * one object from the REST API, held as its JSON. */
package com.parse;

import org.json.JSONObject;

public final class ParseObject {
	private final JSONObject json;

	ParseObject(JSONObject json) {
		this.json = json;
	}

	/** The string value of key, or null when it is missing. */
	public String getString(String key) {
		return json.optString(key, null);
	}
}
