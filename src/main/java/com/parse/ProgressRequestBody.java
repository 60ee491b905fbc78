/*
 * Request body that streams its content through a progress-counting wrapper, using its own content
 * length as the total so the callback sees percentages of the upload.
 */
package com.parse;

import com.parse.http.entity.HttpRequestBody;
import com.parse.http.entity.StreamingEntity;

import java.io.OutputStream;

final class ProgressRequestBody extends StreamingEntity {
    private final ProgressCallback progressCallback;

    public ProgressRequestBody(HttpRequestBody httpRequestBody, ProgressCallback progressCallback) {
        super(httpRequestBody);
        this.progressCallback = progressCallback;
    }

    @Override
    public final void writeTo(OutputStream outputStream) {
        super.writeTo(new ProgressOutputStream(outputStream, this.progressCallback, getContentLength()));
    }
}
