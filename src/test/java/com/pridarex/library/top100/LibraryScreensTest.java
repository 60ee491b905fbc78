/*
 * Drives the library screens as the app runs them: launch() builds TopmusicActivity and opens the
 * Hot 100 tab, and eula() finds the licence dialog so tests can accept or decline it. awaitList()
 * polls until the list has an adapter, starting SplashScreenActivity whenever the app asks for it
 * and keeping it in splash. The recorder receiver, registered in setUp, collects progress steps
 * and counts image broadcasts, and awaitImages() waits on that count. acceptHoldingImages() blocks
 * the AsyncTask serial executor on the gate latch so tests can watch adapters before images
 * arrive; tearDown releases the gate and unregisters the recorder. SearchRecorder stands in for
 * the system search so a SEARCH intent can be built with the screen's app data.
 */
package com.pridarex.library.top100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pridarex.library.top100.content.SongUris;
import com.pridarex.stubs.AndroidHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;

/** The library screens, driven as the app runs them against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
	/**
	 * The action the app broadcasts when an image download finishes.
	 */
	static final String IMAGE = "com.pridarex.library.top100.DOWNLOADED_IMAGE";
	/**
	 * The exact action string the app uses for load progress; the filter only matches this
	 * spelling.
	 */
	static final String PROGRESS = "com.pridarex.libray.top100.progress";

	/**
	 * Every progress value in arrival order, -1 for a broadcast without the extra.
	 */
	final ArrayList<Integer> progress = new ArrayList<Integer>();
	/**
	 * Counts image broadcasts; awaitImages compares it to the expected total.
	 */
	int images;
	/**
	 * One count: a single countDown lets the task that holds the serial executor finish.
	 */
	final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Set by each launch(), so helpers always open tabs on the newest tab host.
	 */
	TopmusicActivity tabs;
	/**
	 * Set by awaitList when it starts the splash screen; null until the app asks for one.
	 */
	SplashScreenActivity splash;
	/**
	 * The filter passes only the two actions, so anything that is not progress is an image.
	 */
	final BroadcastReceiver recorder = new BroadcastReceiver() {
		public void onReceive(Context c, Intent i) {
			if (i.getAction().equals(PROGRESS)) {
				progress.add(i.getIntExtra("com.pridarex.libray.top100.param_progress", -1));
			} else {
				images++;
			}
		}
	};

	@Before
	public void setUp() {
		AndroidHost.boot();
		IntentFilter filter = new IntentFilter(PROGRESS);
		filter.addAction(IMAGE);
		// Registered on the application context before any screen is built, so no broadcast from
		// the first load is missed.
		LocalBroadcastManager.getInstance(AndroidHost.app()).registerReceiver(recorder, filter);
	}

	@After
	public void tearDown() {
		// Releases a still-held executor when a test fails before its own countDown. On a latch
		// already at zero, this does nothing.
		gate.countDown();
		LocalBroadcastManager.getInstance(AndroidHost.app()).unregisterReceiver(recorder);
	}

	@Test
	public void libraryActivityOpensWithMainLayout() {
		Top100LibraryActivity activity = Robolectric.buildActivity(Top100LibraryActivity.class).setup().get();
		assertTrue(activity.findViewById(android.R.id.tabhost) instanceof TabHost);
	}

	@Test
	public void eulaBackFinishesDeclineAndAcceptLoadLaterStartsSkipIt() {
		// A first launch shows the EULA because the eula preferences are empty.
		Hot100ListActivity first = launch();
		Dialog eula = eula();
		// The dialog shows text from resources; the test also requires that no asterisk shows.
		String text = ((TextView) eula.findViewById(R.id.eula_text)).getText().toString();
		assertTrue(text.contains("Top 100 is provided") && !text.contains("*"));
		// Back on the EULA finishes the screen and stores no answer, so the next launch shows it
		// again.
		eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());

		Hot100ListActivity declined = launch();
		eula().findViewById(R.id.decline).performClick();
		// Declining still records the EULA as accepted but turns push off.
		assertFalse(prefs().getBoolean("push.accepted", true));
		assertTrue(prefs().getBoolean("eula.accepted", false));
		// No push-start alarm is scheduled on decline.
		assertNull(alarms().peekNextScheduledAlarm());
		awaitList(declined);
		// The first load fetches all seven images, so all seven broadcasts must arrive.
		awaitImages(7);

		prefs().edit().clear().commit(); // a new user: the EULA is shown again
		Hot100ListActivity accepted = launch();
		// Taken before the click so the alarm time can be checked against it.
		long now = System.currentTimeMillis();
		eula().findViewById(R.id.accept).performClick();
		assertTrue(prefs().getBoolean("eula.accepted", false) && prefs().getBoolean("push.accepted", false));
		ShadowAlarmManager.ScheduledAlarm start = alarms().getNextScheduledAlarm();
		// The alarm's pending intent must start the push client's message receiver.
		Intent obvoro = shadowOf(start.operation).getSavedIntent();
		assertEquals("com.obvoro.ACTION_START", obvoro.getAction());
		assertEquals(com.obvoro.MessageReceiver.class.getName(), obvoro.getComponent().getClassName());
		// The start alarm fires about 10 s after accepting, with 1000 ms of slack for the time the
		// click takes.
		assertEquals(now + 10000, start.getTriggerAtMs(), 1000);
		awaitList(accepted);

		Hot100ListActivity later = launch();
		// An answer already given means no dialog on a later launch.
		assertNull(eula());
		awaitList(later);
	}

	@Test
	public void noNetworkShowsErrorDialogWhoseOkRetries() {
		ConnectivityManager cm = (ConnectivityManager) AndroidHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored before the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is how the screen detects being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Hot100ListActivity hot100 = launch();
		eula().findViewById(R.id.decline).performClick();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		// The error is a managed dialog with id 1, not a free-standing one.
		assertEquals(error, shadowOf(hot100).getDialogById(1));
		assertNull(hot100.listView.getAdapter());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Pressing OK retries the load, which now succeeds because the network is back.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitList(hot100);
		awaitImages(7);
		// Four rows: the Hot 100 list shows only the latest week.
		assertEquals(4, hot100.listView.getAdapter().getCount());
	}

	@Test
	public void loadDownloadsStoresAndListsTheLatestHot100() {
		Hot100ListActivity hot100 = acceptHoldingImages();
		// The observer is added while images are still held, so any count above zero comes from
		// image arrivals.
		int[] refreshed = refreshes(hot100.adapter);
		gate.countDown();
		awaitImages(7);
		assertTrue(refreshed[0] > 0);
		assertTrue(splash.isFinishing());
		assertEquals(100, splash.progressBar.getProgress());
		// The store holds the seven songs of both weeks, while the list shows four.
		assertEquals(7, hot100.application.allSongs.size());

		ListView list = hot100.listView;
		String[] titles = { "Northbound", "Glass Orchard", "Echo Valley", "Summer Static" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], text(row, R.id.song_title));
			assertEquals(String.valueOf(i + 1), text(row, R.id.rank_text));
			assertNotNull(((ImageView) row.findViewById(R.id.album_thumb)).getDrawable());
			// Each row's thumbnail comes from a file named week2_small_<rank>.jpg in the app's
			// files directory.
			assertTrue(new File(hot100.getFilesDir(), "week2_small_" + (i + 1) + ".jpg").length() > 0);
		}
		assertEquals("week2", LibraryManager.getSavedLatestDir(hot100));
		assertEquals(2, LibraryManager.getSavedLibraryDirs(hot100).size());
	}

	@Test
	public void nothingNewShowsStoredListAndInvitesOnEveryThirdLaunch() throws Exception {
		// The first launch loads everything, so later launches find nothing new.
		loadLibrary();
		// The invite recorder is static, so it is cleared after the first launch.
		com.parse.Facebook.lastAction = null;
		progress.clear();
		for (int launch = 2; launch <= 3; launch++) {
			// Checked before each launch: no invite after launch 1 or 2, only after the third.
			assertNull(com.parse.Facebook.lastAction);
			// Keeps each launch in its own second, since launches are recorded by the second.
			nextSecond();
			Hot100ListActivity again = launch();
			awaitList(again);
			assertEquals(4, again.listView.getAdapter().getCount());
		}
		assertTrue(progress.isEmpty()); // nothing was loaded again
		assertEquals("apprequests", com.parse.Facebook.lastAction);
		assertEquals("Listen to the Hot 100 with Top 100!", com.parse.Facebook.lastParams.getString("message"));
	}

	@Test
	public void aNewWeekLoadsOnlyTheDirectoriesNotSavedBefore() {
		// Pretends week1 was loaded before: it is the saved latest and the only saved directory.
		AndroidHost.app().getSharedPreferences("MyPrefsFile", 0).edit().putString(LibraryManager.latestDirKey, "week1").commit();
		AndroidHost.app().getSharedPreferences("MyLibraryDirsPrefs2", 0).edit().putString("week1", "week1").commit();
		Hot100ListActivity hot100 = launch();
		eula().findViewById(R.id.decline).performClick();
		awaitList(hot100);
		awaitImages(4);
		// Only week2 is loaded: four steps of 25, then the closing 100.
		assertEquals(Arrays.asList(25, 50, 75, 100, 100), progress);
		assertEquals(4, hot100.application.allSongs.size());
		assertEquals("week2", LibraryManager.getSavedLatestDir(hot100));
		assertEquals(2, LibraryManager.getSavedLibraryDirs(hot100).size());
	}

	@Test
	public void hot100RowOpensThePlayerOnThatTrack() {
		Hot100ListActivity hot100 = loadLibrary();
		// Position 1 is the second row, so the player gets rank 2 of the four listed songs.
		hot100.listView.performItemClick(null, 1, 1);
		Intent player = shadowOf(hot100).getNextStartedActivity();
		assertPlayer(player, "Glass Orchard", 2, 4);
		assertEquals("http://mp3.songserver.example/week2/2.mp3", player.getStringExtra("songuri"));
	}

	@Test
	public void artistsTabListsEverySongByArtistAndRefreshesOnImages() {
		Hot100ListActivity hot100 = acceptHoldingImages();
		// The artists tab is opened while images are still held, so its adapter can be watched.
		ArtistListActivity artists = AndroidHost.openTab(tabs, "tid3");
		int[] refreshed = refreshes(artists.adapter);
		gate.countDown();
		awaitImages(7);
		assertTrue(refreshed[0] > 0);

		ListView list = (ListView) artists.findViewById(R.id.bg);
		// One row per song of both weeks, sorted by artist name, so an artist can appear twice.
		String[] names = { "Ada Quinn", "Ada Quinn", "Bram Toller", "Mira Holt", "Mira Holt", "The Vantage Lines", "Zeno Park" };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.artist_name));
			assertNotNull(((ImageView) row.findViewById(R.id.artist_image)).getDrawable());
		}
		list.performItemClick(null, 2, 2);
		// Position 2 is Echo Valley, passed as rank 3 of all seven artist rows.
		assertPlayer(shadowOf(artists).getNextStartedActivity(), "Echo Valley", 3, 7);

		// a recycled row whose artist has no picture file shows none
		assertTrue(new File(artists.getFilesDir(), "week2_small_1.jpg").delete());
		// Row 0's view is reused for row 6, so a picture left over from row 0 would show if it
		// were not cleared.
		View recycled = list.getAdapter().getView(6, list.getAdapter().getView(0, null, list), list);
		assertNull(((ImageView) recycled.findViewById(R.id.artist_image)).getDrawable());

		// a library load after the tab opened: a row still opens the song it shows
		ContentValues song = new ContentValues();
		song.put("title", "Open Road");
		song.put("artist", "Aaron Vale");
		song.put("dir", "week1");
		artists.getContentResolver().insert(SongUris.CONTENT_URI, song);
		// Makes the hot 100 screen show its results again, as it does after a library load.
		hot100.showResults(null);
		list.performItemClick(null, 2, 2);
		// The row the tab still shows at position 2 must open the same song and list as before.
		assertPlayer(shadowOf(artists).getNextStartedActivity(), "Echo Valley", 3, 7);
	}

	@Test
	@Config(shadows = SearchRecorder.class)
	public void searchByTitleFromHot100AndByArtistFromArtists() {
		Hot100ListActivity hot100 = loadLibrary();
		// The search button ends in startSearch, where SearchRecorder keeps the app data.
		hot100.findViewById(R.id.searchbutton).performClick();
		SearchResultsActivity results = search("glass");
		ListView byTitle = results.getListView();
		assertEquals(1, byTitle.getAdapter().getCount());
		View row = byTitle.getAdapter().getView(0, null, byTitle);
		assertEquals("Glass Orchard", text(row, R.id.result_song_name));
		assertEquals("Mira Holt", text(row, R.id.result_artist_name));
		// The rank shown is the song's rank in its week.
		assertEquals("2", text(row, R.id.result_rank));
		assertNotNull(((ImageView) row.findViewById(R.id.artist_image)).getDrawable());
		byTitle.performItemClick(row, 0, 0);
		// The player gets only the search results, so the single match is rank 1 of 1.
		assertPlayer(shadowOf(results).getNextStartedActivity(), "Glass Orchard", 1, 1);

		ArtistListActivity artists = AndroidHost.openTab(tabs, "tid3");
		// Menu item 2 on the artists tab starts a search whose app data is recorded like the title
		// search.
		shadowOf(artists).clickMenuItem(2);
		results = search("quinn");
		ListView byArtist = results.getListView();
		// Two songs by Ada Quinn match.
		assertEquals(2, byArtist.getAdapter().getCount());
		row = byArtist.getAdapter().getView(1, null, byArtist);
		assertEquals("Ada Quinn", text(row, R.id.result_artist_name));
		byArtist.performItemClick(row, 1, 1);
		// The second result opens as rank 2 of the two results.
		assertPlayer(shadowOf(results).getNextStartedActivity(), text(row, R.id.result_song_name), 2, 2);
	}

	/** The system's search: keeps the app data of the last search asked for. */
	@Implements(SearchManager.class)
	public static class SearchRecorder extends ShadowSearchManager {
		/**
		 * Static, so the last search asked for in any test wins until another replaces it.
		 */
		static Bundle appData;

		@Implementation
		protected void startSearch(String query, boolean select, ComponentName from, Bundle data, boolean global) {
			// Only records the app data; no search screen is opened.
			appData = data;
		}
	}

	/** Delivers the SEARCH intent the system would send for the search last asked for. */
	private static SearchResultsActivity search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(AndroidHost.app(), SearchResultsActivity.class);
		// Builds the intent the system would deliver, with the query and the recorded app data.
		intent.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, SearchRecorder.appData);
		return (SearchResultsActivity) AndroidHost.start(intent);
	}

	private static void assertPlayer(Intent player, String title, int rank, int count) {
		assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(title, player.getStringExtra("songname"));
		assertEquals(rank, player.getIntExtra("rank", 0));
		ArrayList<SongTrack> songs = player.getParcelableArrayListExtra("songs");
		assertEquals(count, songs.size());
		// rank is 1-based: the named title must sit at index rank-1 of the passed songs.
		assertEquals(title, songs.get(rank - 1).getSongName());
	}

	private Hot100ListActivity launch() {
		// A new tab host each time; tabs always holds the latest one.
		tabs = Robolectric.buildActivity(TopmusicActivity.class).setup().get();
		return AndroidHost.openTab(tabs, "tid1");
	}

	/** Accepts the EULA of a first launch and waits for the whole load, images included. */
	private Hot100ListActivity loadLibrary() {
		Hot100ListActivity hot100 = launch();
		eula().findViewById(R.id.accept).performClick();
		awaitList(hot100);
		awaitImages(7);
		return hot100;
	}

	/**
	 * Accepts the EULA of a first launch and waits for the list. The image downloads wait for the
	 * gate: once the refresh has begun (the splash asked for), a task queued behind it holds them.
	 */
	private Hot100ListActivity acceptHoldingImages() {
		Hot100ListActivity hot100 = launch();
		eula().findViewById(R.id.accept).performClick();
		// The splash request is the sign that the refresh has begun and taken its place on the
		// serial executor.
		AndroidHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(AndroidHost.app()).peekNextStartedActivity() != null;
			}
		}, 20000);
		// Queued behind the refresh on the one serial thread, this task blocks until the gate
		// opens. The image tasks queued after it cannot start until then.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					gate.await();
				} catch (InterruptedException e) {
					// Keeps the interrupt flag for the executor thread instead of swallowing it.
					Thread.currentThread().interrupt();
				}
			}
		});
		awaitList(hot100);
		return hot100;
	}

	/** The showing EULA dialog, or null. */
	private static Dialog eula() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the EULA has an accept button, so an error dialog or a closed EULA gives null.
		return d != null && d.isShowing() && d.findViewById(R.id.accept) != null ? d : null;
	}

	/** Waits until the list is shown, starting the splash screen when the app asks for it. */
	private void awaitList(final Hot100ListActivity hot100) {
		AndroidHost.await(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(AndroidHost.app()).peekNextStartedActivity();
				// Peek leaves other intents queued. getNextStartedActivity takes the splash intent
				// off the queue, so the splash is started once.
				if (next != null && next.getComponent().getClassName().equals(SplashScreenActivity.class.getName())) {
					splash = (SplashScreenActivity) AndroidHost.start(shadowOf(AndroidHost.app()).getNextStartedActivity());
				}
				return hot100.listView.getAdapter() != null;
			}
		}, 20000);
	}

	private static int[] refreshes(android.widget.BaseAdapter adapter) {
		// A one-element array lets the observer add to a count the caller can still read.
		final int[] count = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				count[0]++;
			}
		});
		return count;
	}

	private void awaitImages(final int count) {
		AndroidHost.await(new Callable<Boolean>() {
			public Boolean call() {
				// Equality, so more images than expected never satisfy the wait.
				return images == count;
			}
		}, 20000);
	}

	/** Launches are recorded by the second: waits for the next one. */
	private static void nextSecond() throws InterruptedException {
		// Date.toString changes only once per second. The loop sleeps in 20 ms steps until it
		// does.
		String now = new Date().toString();
		while (new Date().toString().equals(now)) {
			Thread.sleep(20);
		}
	}

	private static android.content.SharedPreferences prefs() {
		// The eula file holds the eula.accepted and push.accepted flags.
		return AndroidHost.app().getSharedPreferences("eula", 0);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) AndroidHost.app().getSystemService(Context.ALARM_SERVICE));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
