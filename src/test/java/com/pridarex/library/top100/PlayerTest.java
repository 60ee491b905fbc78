/*
 * Tests the player screen and MediaPlayerService, each opened from a Hot 100 row through openRow
 * of PlayerTestBase. The tests cover what the screen shows, play and pause including a stopped
 * player, moving between tracks, user seeks and the progress bar, and the ongoing notification and
 * completion. They also cover cover art taken from the cache or downloaded into it, including a
 * cut-off download, and the lyrics line for the current second.
 */
package com.pridarex.library.top100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elvalin.ads.ElvalinAdView;
import com.pridarex.stubs.AndroidHost;
import com.utils.utils.CacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player screen and its service, each from a Hot 100 row of the running app. */
public class PlayerTest extends PlayerTestBase {
	@Test
	public void playerScreenShowsTheTrackAndPlaysIt() {
		// Row 1 is Glass Orchard, rank 2 of four.
		MusicPlayerActivity p = openRow(1);
		assertEquals("Glass Orchard", text(p, R.id.song_name));
		assertEquals("Mira Holt", text(p, R.id.singer_name));
		assertEquals("Lantern Songs", text(p, R.id.album_name));
		// now_playing names the following track in the list, not the current one.
		assertEquals("Echo Valley : Bram Toller", text(p, R.id.now_playing));
		assertEquals("Track 2 of 4", text(p, R.id.track_counter));
		assertEquals(2, service.rank);
		// The screen's player is the service itself.
		assertSame(service, p.player);
		assertPlaying(2);
		assertTrue(((ViewGroup) p.findViewById(R.id.ad_container)).getChildAt(0) instanceof ElvalinAdView);
		RoboMenu menu = new RoboMenu(p);
		p.onCreateOptionsMenu(menu);
		// The options menu has a Share item under id 2.
		assertEquals("Share", menu.findItem(2).getTitle().toString());
	}

	@Test
	public void playPausePausesResumesAndReplaysAStoppedTrack() {
		MusicPlayerActivity p = openRow(0);
		// On a playing track, prev_button pauses: playState becomes 1, lyrics pause and the icon
		// shows play.
		p.findViewById(R.id.prev_button).performClick();
		assertEquals(1, service.playState);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player).getState());
		assertTrue(p.lyricsTask.paused);
		assertEquals(R.drawable.play, shadowOf(p.playPauseButton.getDrawable()).getCreatedFromResId());
		// A second click resumes the same track, and the icon goes back to pause.
		clickAndAwaitPlaying(p, R.id.prev_button);
		assertPlaying(1);
		assertTrue(!p.lyricsTask.paused);
		assertEquals(R.drawable.pause, shadowOf(p.playPauseButton.getDrawable()).getCreatedFromResId());
		// as on Android, start() on a stopped player is an error
		shadowOf(service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		service.stop();
		clickAndAwaitPlaying(p, R.id.prev_button);
		assertPlaying(1);
	}

	@Test
	public void backAndOnButtonsRestartPlaybackOnTheNewTrack() {
		MusicPlayerActivity p = openRow(1);
		// next_button goes from rank 2 back to rank 1, and play_button then returns to rank 2.
		clickAndAwaitPlaying(p, R.id.next_button);
		assertEquals("Northbound", text(p, R.id.song_name));
		assertEquals("Track 1 of 4", text(p, R.id.track_counter));
		assertPlaying(1);
		clickAndAwaitPlaying(p, R.id.play_button);
		assertEquals("Glass Orchard", text(p, R.id.song_name));
		assertPlaying(2);
	}

	@Test
	public void userSeekGoesToThePlayerAndTheProgressThreadMovesTheBar() {
		final MusicPlayerActivity p = openRow(0);
		SeekBar bar = p.progressBar;
		// fromUser true makes this a user drag to 30 s, which must reach the player.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		AndroidHost.idle();
		assertTrue(service.getCurrentPosition() >= 30000);
		// The progress thread, not the drag, moves the bar up to the player's position.
		AndroidHost.await(() -> p.progressBar.getProgress() >= 30000, 5000);
		// The bar's maximum is the track length in milliseconds, 60 s here.
		assertEquals(60000, bar.getMax());
	}

	@Test
	public void notificationReopensThePlayerAndCompletionPlaysTheNextTrack() {
		final MusicPlayerActivity p = openRow(1);
		Notification n = notifications().getNotification(101);
		// Notification 101 is ongoing while a track plays.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Glass Orchard - Mira Holt", n.tickerText.toString());
		android.media.MediaPlayer playing = service.player;
		// The notification's intent reopens the player screen.
		MusicPlayerActivity reopened = show(shadowOf(n.contentIntent).getSavedIntent());
		AndroidHost.idle();
		// Reopening keeps the same MediaPlayer, with no restart.
		assertSame(playing, service.player);
		assertEquals("Glass Orchard", text(reopened, R.id.song_name));
		assertEquals("Track 2 of 4", text(reopened, R.id.track_counter));
		assertPlaying(2);
		// awaitTrack waits for a cover art task other than this one, the sign that the next track
		// has loaded.
		CoverArtTask before = p.coverArtTask;
		// Sixty seconds ends Glass Orchard, so completion moves on to rank 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		awaitTrack(p, before);
		assertEquals("Track 3 of 4", text(p, R.id.track_counter));
		assertEquals("Echo Valley", text(p, R.id.song_name));
		assertPlaying(3);
		assertEquals("Echo Valley - Bram Toller", notifications().getNotification(101).tickerText.toString());
		// The notification's intent also carries the new track's album.
		assertEquals("Hollow Hills", shadowOf(notifications().getNotification(101).contentIntent).getSavedIntent().getStringExtra("albumname"));
	}

	@Test
	public void coverArtFromTheCacheFileElseDownloadedIntoIt() throws Exception {
		// Week1's large_2 bytes are stored under the cache name for large_1. If the shown bytes
		// match, they came from the cache, not a download.
		byte[] seeded = Files.readAllBytes(new File(AndroidHost.DATA, "songserver/week1/img/large_2.jpg").toPath());
		OutputStream out = AndroidHost.app().openFileOutput(CacheUtils.fileNameForUrl(SONGS + "img/large_1.jpg"), 0);
		out.write(seeded);
		out.close();
		final MusicPlayerActivity p = openRow(0);
		AndroidHost.await(() -> ((BitmapDrawable) p.coverImage.getDrawable()).getBitmap() != null, 10000);
		assertArrayEquals(seeded, cacheFile(p, 1));
		clickAndAwaitPlaying(p, R.id.play_button);
		AndroidHost.await(() -> ((BitmapDrawable) p.coverImage.getDrawable()).getBitmap() != null, 10000);
		// Track 2 has no cache file, so it is downloaded and the cache file matches the server's
		// copy.
		assertArrayEquals(Files.readAllBytes(new File(AndroidHost.DATA, "songserver/week2/img/large_2.jpg").toPath()), cacheFile(p, 2));

		// a download cut off partway leaves no cache file behind, so the next load tries again
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				// Per HTTP chunked encoding, the size line announces 0x1000 (4096) bytes, but only
				// 100 follow before the socket closes.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
				s.getOutputStream().write(new byte[100]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}).start();
		String cut = "http://mp3.songserver.example:" + server.getLocalPort() + "/img/large_3.jpg";
		((SongTrack) service.songs.get(2)).setAlbumThumbUri(cut);
		clickAndAwaitPlaying(p, R.id.play_button);
		// The cut-off download yields no image.
		assertNull(p.coverArtTask.get(10, TimeUnit.SECONDS));
		server.close();
		// No cache file is left, so the next load downloads again.
		assertFalse(new File(p.getFilesDir(), CacheUtils.fileNameForUrl(cut)).exists());
	}

	static byte[] cacheFile(MusicPlayerActivity p, int track) throws Exception {
		// Reads the cache file for week1's large_<track>.jpg URL.
		return Files.readAllBytes(new File(p.getFilesDir(), CacheUtils.fileNameForUrl(SONGS + "img/large_" + track + ".jpg")).toPath());
	}

	@Test
	public void lyricsLineForTheCurrentSecondElseNoLyricsFound() {
		final MusicPlayerActivity p = openRow(0);
		// 4.2 s past the start is when this line of the first track's lyrics shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
		AndroidHost.await(() -> text(p, R.id.status).equals("The road keeps turning, so does my mind"), 5000);
		clickAndAwaitPlaying(p, R.id.play_button);
		// The second track has no lyrics, so the status shows the fallback text.
		AndroidHost.await(() -> text(p, R.id.status).equals("No Lyrics Found"), 5000);
	}
}
