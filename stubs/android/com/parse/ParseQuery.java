/* Stand-in for the Parse Android SDK's ParseQuery (the real SDK can't be had here):
 * fetches one object or all objects of a class from the REST API at api.parse.com. */
package com.parse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParseQuery {
	static final String BASE_URL = "http://api.parse.com/1/classes/";

	private final String className;

	public ParseQuery(String className) {
		this.className = className;
	}

	/** Gets the object with the given id. */
	public ParseObject get(String objectId) throws ParseException {
		return new ParseObject(fetch(BASE_URL + className + "/" + objectId));
	}

	/** Gets all objects of the class, from {"results":[...]}. */
	public List<ParseObject> find() throws ParseException {
		JSONObject answer = fetch(BASE_URL + className);
		List<ParseObject> objects = new ArrayList<ParseObject>();
		try {
			JSONArray results = answer.getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				objects.add(new ParseObject(results.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new ParseException("bad results from " + className, e);
		}
		return objects;
	}

	private static JSONObject fetch(String url) throws ParseException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("X-Parse-Application-Id", Parse.applicationId);
			connection.setRequestProperty("X-Parse-REST-API-Key", Parse.clientKey);
			int status = connection.getResponseCode();
			// Any status other than 200 gives a ParseException whose message holds only the
			// status, whereas the Parse SDK reads the error body and gives the exception the
			// server's error code.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ParseException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ParseException("could not read " + url, e);
		} catch (JSONException e) {
			throw new ParseException("bad json from " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
