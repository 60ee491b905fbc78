/*
 * Checks that ProgressOutputStream, given a total of 4, passes writes through to the wrapped
 * stream and reports progress through the callback only on the main thread. Writes made on a
 * worker thread deliver nothing until the main looper is idled; then the percentages arrive as 50,
 * 75 and 100.
 */
package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pridarex.stubs.AndroidHost;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressOutputStreamTest {

	@Test
	public void uploadHandsPercentagesToTheCallbackOnTheMainThreadAndHundredOnce() throws Exception {
		final List<Object> percents = new ArrayList<Object>();
		final boolean[] offMain = { false };
		ProgressCallback callback = new ProgressCallback() {
			@Override
			void deliverResult(Object result, ParseException e) {
				// Records whether any delivery ran off the main looper's thread.
				offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
				percents.add(result);
			}
		};
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		final ProgressOutputStream out = new ProgressOutputStream(sink, callback, 4);
		Thread upload = new Thread(new Runnable() {
			public void run() {
				try {
					out.write(new byte[] { 1, 2 });
					out.write(3);
					out.write(4);
					out.write(5);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		upload.start();
		upload.join();
		assertTrue(percents.isEmpty());
		AndroidHost.idle();
		// Two of four bytes give 50, and each single byte adds 25 up to 100. The fifth byte, past
		// the total, reports no second 100, though all five still reach the sink.
		assertEquals(Arrays.<Object>asList(50, 75, 100), percents);
		assertFalse(offMain[0]);
		assertEquals(5, sink.size());
	}
}
