package com.pridarex.library.top100;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passed to BitmapFactory so that skip() covers the whole requested count even when the wrapped
 * stream skips in smaller steps.
 */
public final class SkippingInputStream extends FilterInputStream
{
    final MusicPlayerActivity activity;

    // Keeps skipping until the requested count is reached or the stream skips nothing.
    public final long skip(long paramLong)
        throws IOException
    {
        long l = 0L;
        do
        {
            if(l >= paramLong)
                break;
            long l1 = in.skip(paramLong - l);
            // A zero skip ends the loop so an exhausted stream cannot spin forever; the result may
            // then be less than requested.
            if(l1 == 0L)
                break;
            l += l1;
        } while(true);
        return l;
    }

    public SkippingInputStream(MusicPlayerActivity musicplayeractivity, InputStream inputstream)
    {
        super(inputstream);
        activity = musicplayeractivity;
    }
}
