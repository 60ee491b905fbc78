/* Stand-in for the Parse Android SDK's internal request body (the real SDK can't be had here):
 * the bytes of one request body. */
package com.parse.http.entity;

public final class HttpRequestBody {
	private final byte[] content;

	public HttpRequestBody(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}
}
