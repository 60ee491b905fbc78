/*
 * Lists application.allSongs through an ArtistListAdapter, and routes search through the system
 * search dialog, tagged with caller id 2. A local broadcast receiver for downloaded-image notices
 * is registered in onCreate and unregistered in onDestroy, so background downloads reach this
 * activity only while it lives.
 */
package com.pridarex.library.top100;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

public class ArtistListActivity extends Activity {
	TopMusicApplication application;
	ArtistListAdapter adapter;
	ListView listView;
	ImageButton searchButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.artist_list);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//Register the broadcast manager
		LocalBroadcastManager lcm = LocalBroadcastManager.getInstance(this);
		IntentFilter mFilter = new IntentFilter("com.pridarex.library.top100.DOWNLOADED_IMAGE");
		// The receiver field is set when the activity is constructed, before onCreate runs, so it
		// is non-null here; the same instance must later go to unregisterReceiver.
		lcm.registerReceiver(receiver, mFilter);
		application = (TopMusicApplication)this.getApplication();
		this.listView = (ListView)findViewById(R.id.bg);
		listView.setClickable(true);	
		this.searchButton = (ImageButton)findViewById(R.id.searchbutton);
		 // The 'technical' search provided by the system
		searchButton.setOnClickListener(new SearchClickListener(this));
		this.adapter = new ArtistListAdapter(this, this.application.allSongs);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(new ArtistItemClickListener(this));
		// Key presses that nothing else handles start a local search.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);	
				// Item id 2 is the value onOptionsItemSelected matches.
				menu.add(Menu.NONE,2,Menu.NONE, getString(R.string.menu_search))
				.setIcon(R.drawable.search);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);  
		switch(item.getItemId()) {
			case 2:
				onSearchRequested();
				return true;
			
		}
		// Any other item is reported as not handled.
		return false;
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle searchBundle = new Bundle();
		// Caller id 2: the artist list
		searchBundle.putInt("com.pridarex.library.top100.PARAM_CALLER", 2);
		// The bundle travels to the search activity as app data, letting it tell which list the
		// search came from.
		startSearch(null, false, searchBundle, false);
		return true;
	}
	
	private BroadcastReceiver receiver = new ArtistListReceiver(this);
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager lcm = LocalBroadcastManager.getInstance(this);
		lcm.unregisterReceiver(this.receiver);
	}
	
}
