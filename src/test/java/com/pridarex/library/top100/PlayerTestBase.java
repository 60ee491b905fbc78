package com.pridarex.library.top100;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.pridarex.stubs.AndroidHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

/** Reaches the player as the app does: a Hot 100 row of the running app, then the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
	static final String SONGS = "http://mp3.songserver.example/week2/";
	MediaPlayerService service;
	private final List<ActivityController<MusicPlayerActivity>> players = new ArrayList<ActivityController<MusicPlayerActivity>>();

	/** Opens the player from Hot 100 row `row` (week2: Northbound, Glass Orchard, Echo Valley, Summer Static). */
	MusicPlayerActivity openRow(int row) {
		AndroidHost.boot();
		TopmusicActivity tabs = Robolectric.buildActivity(TopmusicActivity.class).setup().get();
		Hot100ListActivity hot100 = AndroidHost.openTab(tabs, "tid1");
		ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
		final ListView list = (ListView) hot100.findViewById(R.id.main);
		AndroidHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 30000);
		// Parse.initialize started com.parse.PushService: not the player's, left undelivered.
		shadowOf(AndroidHost.app()).clearStartedServices();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		service = AndroidHost.prepareService(MediaPlayerService.class);
		final MusicPlayerActivity p = show(shadowOf(hot100).getNextStartedActivity());
		awaitTrack(p, null);
		assertPlaying(row + 1);
		return p;
	}

	/** Creates the player, hands the service its start command (as Android does before the bind's connection), then shows it. */
	MusicPlayerActivity show(Intent intent) {
		ActivityController<MusicPlayerActivity> c = Robolectric.buildActivity(MusicPlayerActivity.class, intent).create();
		players.add(c);
		assertSame(service, AndroidHost.deliverStart(service));
		c.start().postCreate(null).resume().visible();
		return c.get();
	}

	/** Runs a click that restarts playback and waits for the new track. */
	void clickAndAwaitPlaying(MusicPlayerActivity p, int id) {
		CoverArtTask before = p.coverArtTask;
		p.findViewById(id).performClick();
		awaitTrack(p, before);
	}

	/**
	 * Waits for the PLAYING broadcast to start a new cover task, and for its lyrics task to show a
	 * first text: a later cancel then cannot interrupt its host look-up (this JVM caches an
	 * interrupted look-up as failed for 10 s).
	 */
	static void awaitTrack(final MusicPlayerActivity p, final CoverArtTask before) {
		AndroidHost.await(() -> p.coverArtTask != before && p.coverArtTask.getStatus() != AsyncTask.Status.PENDING
				&& text(p, R.id.status).length() > 0, 10000);
	}

	void assertPlaying(int track) {
		ShadowMediaPlayer mp = shadowOf(service.player);
		assertTrue(service.playState == 0 && mp.getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue(DataSource.toDataSource(SONGS + track + ".mp3").equals(mp.getDataSource()));
	}

	static String text(MusicPlayerActivity p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) AndroidHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void closePlayers() {
		for (ActivityController<MusicPlayerActivity> c : players) {
			c.destroy();
		}
		players.clear();
		AndroidHost.idle();
	}
}
