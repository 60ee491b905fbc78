package com.elvalin.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    /**
     * Reads and converts the specified input stream to a string.
     * @param inputStream the stream of data to read
     * @return the contents of the stream as string
     * @throws IOException if the stream could not be read
     */
    public static String readStream(final InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        for (int n; (n = inputStream.read(bytes)) != -1;) {
            out.write(bytes, 0, n);
        }
        return out.toString("UTF-8");
    }
}
