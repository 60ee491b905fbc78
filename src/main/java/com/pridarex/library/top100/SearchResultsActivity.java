/*
 * Shows search results. On creation and on each new intent, it runs a search when the action is
 * ACTION_SEARCH, choosing a title or artist search from an int caller id in the search's app-data
 * bundle. It converts the resulting songs into SongTracks kept in tracks, and lists the results. A
 * tapped row opens the player with the whole result list and the row's 1-based rank.
 */
package com.pridarex.library.top100;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class SearchResultsActivity extends ListActivity {
	
	private ArrayList tracks;
	TopMusicApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.search_results);
        app = (TopMusicApplication)getApplication();
        Intent i = getIntent();
        performSearch(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because performSearch reads the app-data bundle through
        // getIntent, which would otherwise still return the old intent.
        setIntent(intent);
        performSearch(intent);
    }

    private void performSearch(Intent intent) {
        
        String queryAction = intent.getAction();
        
        if (Intent.ACTION_SEARCH.equals(queryAction)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            ArrayList results = null;
            
            Intent i = getIntent();
    		// The app-data bundle must be present, because getInt is called on it without a null
    		// check.
    		Bundle b = i.getBundleExtra(SearchManager.APP_DATA);
    		// A missing key reads as 0, which falls to the default title search.
    		int callerId = b.getInt("com.pridarex.library.top100.PARAM_CALLER");
    		
    		switch (callerId) {
    		case 1:
    			// search by song title
    			results = app.searchSongsByTitle(query);
    			break;
    		case 2:
    			// Caller id 2 searches by artist; id 1 and every other value search by title.
    			results = app.searchSongsByArtist(query);
    			break;
    		default:
    			results = app.searchSongsByTitle(query);
    		}
    		
            tracks = app.toTracks(results);
            // The adapter shows the Song results, while clicks read tracks; both come from the
            // same results in the same order, so a row position indexes both.
            setListAdapter(new SearchResultsAdapter(this, results));
        }
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		SongTrack song = (SongTrack)tracks.get(pos);
		String songName = song.getSongName();
		String singerName = song.getSingerName();
		String songUri = song.getSongUri();
		String albumName = song.getAlbumName();
		String albumThumbUri = song.getAlbumThumbUri();
		
		Intent i = new Intent(this, MusicPlayerActivity.class);
		i.putExtra("songname", songName);
		i.putExtra("singername", singerName);
		i.putExtra("albumname", albumName);
		i.putExtra("songuri", songUri);
		i.putExtra("albumThumbUri", albumThumbUri);
		i.putParcelableArrayListExtra("songs", tracks);
		// Ranks are 1-based, so tapping the third row (pos 2) opens the player at rank 3, which
		// displays tracks[2].
		i.putExtra("rank", pos + 1);
		
		startActivity(i);
	}

}
