/* Stand-in for the Parse Android SDK's internal streaming entity (the real SDK can't be had
 * here): writes a request body's bytes to a stream. */
package com.parse.http.entity;

import java.io.IOException;
import java.io.OutputStream;

public class StreamingEntity {
	private final HttpRequestBody body;

	public StreamingEntity(HttpRequestBody body) {
		this.body = body;
	}

	/** Writes the body; an IOException comes out wrapped in a RuntimeException. */
	public void writeTo(OutputStream out) {
		try {
			out.write(body.getContent());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public long getContentLength() {
		return body.getContent().length;
	}
}
