/*
 * Passes every write through to the wrapped stream while counting the bytes, and after each write
 * posts the completed percentage of the expected total to the given callback. Once a 100 percent
 * report has been posted, no more reports are sent.
 */
package com.parse;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {
    private long bytesWritten;
    private final ProgressCallback callback;
    private boolean finished = false;
    private long totalBytes;

    public ProgressOutputStream(OutputStream underlyingStream, ProgressCallback callback, long totalBytes) {
        super(underlyingStream);
        this.callback = callback;
        this.totalBytes = totalBytes;
        this.bytesWritten = 0;
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        this.out.write(buffer, offset, length);
        this.bytesWritten += length;
        reportProgress();
    }

    @Override
    public final void write(int oneByte) throws IOException {
        this.out.write(oneByte);
        this.bytesWritten++;
        reportProgress();
    }

    private void reportProgress() {
        if (!this.finished) {
            // Percent of totalBytes written so far, rounded; for example 512 of 1024 bytes gives
            // 50.
            int round = Math.round((((float) this.bytesWritten) / ((float) this.totalBytes)) * 100.0f);
            ProgressReporter.post(new ProgressResult(this, this.callback, round));
            // After this, later writes post nothing.
            if (round == 100) {
                this.finished = true;
            }
        }
    }
}
