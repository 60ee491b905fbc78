/*
 * Checks the rules beneath the player screen, using the helpers and the service field of
 * PlayerTestBase. The list test walks a four-track list: next_button at rank 1 does nothing,
 * play_button moves forward to rank 4 and no further, and completing the last track stops on it.
 * The other tests cover a paused player stopping the service when it is left, an LRC line with two
 * time tags, and cache file names.
 */
package com.pridarex.library.top100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.pridarex.stubs.AndroidHost;
import com.utils.utils.CacheUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules beneath the player screen: the ends of the list, LRC time tags, cache names. */
public class PlayerRulesTest extends PlayerTestBase {

	@Test
	public void theEndsOfTheListStopTheButtonsAndPlayback() {
		// Row 0 opens rank 1 of four.
		MusicPlayerActivity p = openRow(0);
		MediaPlayer first = service.player;
		// At rank 1, next_button keeps the rank and the same MediaPlayer.
		p.findViewById(R.id.next_button).performClick();
		assertEquals(1, p.rank);
		assertSame(first, service.player);
		// Each click moves one track forward and waits until it plays, reaching rank 3.
		clickAndAwaitPlaying(p, R.id.play_button);
		clickAndAwaitPlaying(p, R.id.play_button);
		// second-to-last: the last track is next
		assertEquals("Summer Static : Ada Quinn", text(p, R.id.now_playing));
		clickAndAwaitPlaying(p, R.id.play_button);
		assertEquals("Track 4 of 4", text(p, R.id.track_counter));
		assertEquals("Summer Static : Ada Quinn", text(p, R.id.now_playing));
		MediaPlayer last = service.player;
		// At rank 4, play_button leaves the rank, the player and playback as they were.
		p.findViewById(R.id.play_button).performClick();
		assertEquals(4, p.rank);
		assertSame(last, service.player);
		assertPlaying(4);
		// Sixty seconds of main-looper time plays the last track to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		AndroidHost.idle();
		// Completing the last track does not move on: the rank stays 4 and the same player ends in
		// PLAYBACK_COMPLETED.
		assertEquals(4, service.rank);
		assertSame(last, service.player);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(last).getState());
	}

	@Test
	public void leavingAPausedPlayerStopsTheService() {
		MusicPlayerActivity p = openRow(0);
		// prev_button pauses the playing track.
		p.findViewById(R.id.prev_button).performClick();
		closePlayers();
		// Leaving the screen while paused sends a stop to MediaPlayerService.
		Intent stop = shadowOf(AndroidHost.app()).getNextStoppedService();
		assertEquals(MediaPlayerService.class.getName(), stop.getComponent().getClassName());
	}

	@Test
	public void anLrcLineWithTwoTimeTagsShowsAtTheSecondTagToo() {
		final MusicPlayerActivity p = openRow(0);
		// 7.2 s lies past the line's second time tag, so the line shows again there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7200));
		AndroidHost.await(() -> text(p, R.id.status).equals("Northbound, northbound, follow the line"), 5000);
	}

	@Test
	public void distinctUrlsGetDistinctPlainCacheNames() {
		// The same URL always gives the same name, different URLs give different names, and no
		// name contains a slash, so each can be a file in the files directory.
		String a = CacheUtils.fileNameForUrl(SONGS + "img/large_1.jpg");
		String b = CacheUtils.fileNameForUrl(SONGS + "img/large_2.jpg");
		assertNotEquals(a, b);
		assertFalse(a.contains("/") || b.contains("/"));
		assertEquals(a, CacheUtils.fileNameForUrl(SONGS + "img/large_1.jpg"));
	}
}
