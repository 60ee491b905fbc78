/*
 * Wraps an input stream so that skip calls the inner stream's skip repeatedly; every other call
 * passes through FilterInputStream unchanged.
 */
package com.pridarex.library.top100;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SkippingInputStream extends FilterInputStream
{
    final MusicPlayerActivity activity;

    // Keeps skipping until the requested count is reached or the stream skips nothing.
    public final long skip(long byteCount)
        throws IOException
    {
        long skipped = 0L;
        do
        {
            if(skipped >= byteCount)
                break;
            // Only the remainder is requested. For example, a request for 100 where the inner
            // stream skips 60 and then 40 returns 100.
            long step = in.skip(byteCount - skipped);
            // A zero step ends the loop, so at end of stream the method returns less than
            // requested instead of looping forever.
            if(step == 0L)
                break;
            skipped += step;
        } while(true);
        return skipped;
    }

    public SkippingInputStream(MusicPlayerActivity activity, InputStream in)
    {
        super(in);
        this.activity = activity;
    }
}
