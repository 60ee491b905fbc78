/*
 * Tests the static methods of LibraryManager that the library load relies on, against the
 * replacement servers. setUp boots the host and builds Hot100ListActivity, which only shows the
 * EULA, so each test calls the manager directly with that activity as its Context. The tests cover
 * choosing the latest directory, the refresh with its progress broadcasts and file and row naming,
 * a parse that stops at a bad song, and a failed Parse query. refresh() wraps the directories for
 * refreshLibrary, and row() reads the named columns of one matching row.
 */
package com.pridarex.library.top100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.parse.Parse;
import com.pridarex.library.top100.content.AlbumUris;
import com.pridarex.library.top100.content.ArtistUris;
import com.pridarex.library.top100.content.SongUris;
import com.pridarex.stubs.AndroidHost;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the library load rests on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryManagerTest {
	/**
	 * Used only as a Context and as the owner of the list; nothing in these tests finishes it.
	 */
	Hot100ListActivity activity;

	@Before
	public void setUp() {
		AndroidHost.boot();
		activity = Robolectric.buildActivity(Hot100ListActivity.class).setup().get(); // EULA shown, nothing loaded
	}

	@Test
	public void checkLatestVersionGivesTheLatestDirOnlyWhenNew() {
		assertEquals("week2", LibraryManager.checkLatestVersion(activity, "week2")); // nothing saved yet
		// Once week2 is saved under latestDirKey in MyPrefsFile, the same name no longer counts as
		// new.
		activity.getSharedPreferences("MyPrefsFile", 0).edit().putString(LibraryManager.latestDirKey, "week2").commit();
		assertNull(LibraryManager.checkLatestVersion(activity, "week2"));
		// Also sets currentDir to the new name with a trailing slash. The saved value stays week2,
		// as the next assertion shows.
		assertEquals("week3", LibraryManager.checkLatestVersion(activity, "week3"));
		assertEquals("week3/", LibraryManager.currentDir);
		assertNull(LibraryManager.checkLatestVersion(activity, null)); // the lookup failed: keep the saved one
		// currentDir falls back to the saved week2 because the week3 call above did not save
		// anything.
		assertEquals("week2/", LibraryManager.currentDir);
	}

	@Test
	public void refreshLibraryReportsItsStepsAndNamesEachFile() {
		final ArrayList<Integer> steps = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				// A broadcast without the extra records -1, so a malformed step would show up in
				// the list.
				steps.add(i.getIntExtra("com.pridarex.libray.top100.param_progress", -1));
			}
		}, new IntentFilter("com.pridarex.libray.top100.progress"));
		// week2 is the latest, and both week1 and week2 are refreshed.
		HashMap images = refresh("week2", "week1", "week2");
		AndroidHost.idle();
		// Eight steps for the two directories, each 100*k/8 truncated (k=3 gives 37, k=7 gives
		// 87), then a closing 100.
		assertEquals(Arrays.asList(12, 25, 37, 50, 62, 75, 87, 100, 100), steps);
		// Maps each image URL to its local file name, seven in all across the two weeks.
		assertEquals(7, images.size());
		// A local name is the directory plus the last path segment: week1/img/small_3.jpg becomes
		// week1_small_3.jpg.
		assertEquals("week1_small_3.jpg", images.get("http://mp3.songserver.example/week1/img/small_3.jpg"));
		// Each directory's song list is also kept as <dir>_topsongs.xml, the same name the parse
		// test seeds.
		assertTrue(activity.getFileStreamPath("week1_topsongs.xml").length() > 0);
		// A song row keeps the full mp3 URL, and stores its directory and rank as text.
		assertEquals(Arrays.asList("http://mp3.songserver.example/week2/3.mp3", "week2", "3"),
				row(SongUris.CONTENT_URI, "song_uri, dir, rank", "title", "Echo Valley"));
		// An artist row points to the local thumbnail file, but an album row keeps the remote
		// large image URL.
		assertEquals(Arrays.asList("week2_small_1.jpg"), row(ArtistUris.CONTENT_URI, "art_uri", "name", "Zeno Park"));
		assertEquals(Arrays.asList("The Vantage Lines", "http://mp3.songserver.example/week1/img/large_2.jpg"),
				row(AlbumUris.CONTENT_URI, "artist, art_uri", "title", "Static Bloom"));
		// After the refresh, week2 is saved as the latest directory and both directories are saved
		// as loaded.
		assertEquals("week2", LibraryManager.getSavedLatestDir(activity));
		assertEquals(2, LibraryManager.getSavedLibraryDirs(activity).size());
	}

	@Test
	public void parsingStopsAtASongWithAMissingElement() throws Exception {
		// No such directory on the server: the copy kept from an earlier run is parsed.
		OutputStream out = activity.openFileOutput("kept_topsongs.xml", 0);
		// The second song has no artist element.
		out.write(("<songs><song><title>One</title><artist>A</artist><album>B</album></song>"
				+ "<song><title>Two</title><album>B</album></song>"
				+ "<song><title>Three</title><artist>A</artist><album>B</album></song></songs>").getBytes("UTF-8"));
		out.close();
		// With no latest directory and no such directory on the server, only the seeded file can
		// supply songs.
		refresh(null, "kept");
		Cursor c = activity.getContentResolver().query(SongUris.CONTENT_URI, new String[] { "title" }, null, null, null);
		// Only the first song is stored: parsing stops at the second song, so the well-formed
		// third one is lost too.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("One", c.getString(0));
		c.close();
	}

	@Test
	public void aFailedParseQueryGivesNoLatestDirNoDirsAndTheStoredList() {
		// Wrong credentials make every Parse query in this test fail.
		Parse.initialize(activity, "wrong-id", "wrong-key");
		try {
			assertNull(LibraryManager.fetchLatestDir(activity));
			assertTrue(LibraryManager.fetchLibraryDirs().isEmpty());
			// Declining the EULA starts the app's own load, which runs into the same failing
			// queries.
			ShadowDialog.getLatestDialog().findViewById(R.id.decline).performClick();
			final ListView list = activity.listView;
			// The list only gets an adapter once the load has finished, here after the failed
			// queries.
			AndroidHost.await(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter() != null;
				}
			}, 20000);
			// The adapter is set, but the stored list is empty because nothing was ever loaded.
			assertEquals(0, list.getAdapter().getCount());
			assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()); // no splash: nothing loads
		} finally {
			// Puts back the app's own keys so the tests that follow query with working
			// credentials.
			Parse.initialize(activity, activity.getString(R.string.parse_application_id), activity.getString(R.string.parse_client_key));
		}
	}

	private HashMap refresh(String latest, String... dirs) {
		// A new DataLoadTask each time, since each refresh gets its own task.
		return LibraryManager.refreshLibrary(activity, latest, new ArrayList<String>(Arrays.asList(dirs)), new DataLoadTask(activity));
	}

	/**
	 * Reads the first row where key equals value. Columns are given as one comma-and-space list,
	 * and callers pick a value that matches one row.
	 */
	private ArrayList<String> row(Uri uri, String columns, String key, String value) {
		Cursor c = activity.getContentResolver().query(uri, columns.split(", "), key + " = ?", new String[] { value }, null);
		ArrayList<String> values = new ArrayList<String>();
		c.moveToFirst();
		for (int i = 0; i < c.getColumnCount(); i++) {
			values.add(c.getString(i));
		}
		c.close();
		return values;
	}
}
