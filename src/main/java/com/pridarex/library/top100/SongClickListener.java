/*
 * Opens the music player screen for a tapped row, passing the song's name, singer, album and URIs,
 * the full track list and a one-based rank.
 */
package com.pridarex.library.top100;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class SongClickListener implements AdapterView.OnItemClickListener {
	final Hot100ListActivity activity;
	
	SongClickListener(Hot100ListActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
    	// position indexes localTracks directly, so that list must be in the same order as the
    	// rows.
    	SongTrack song = activity.application.localTracks.get(position);
		Intent it = new Intent(activity, MusicPlayerActivity.class);
		it.putExtra("songname", song.getSongName());
		it.putExtra("singername", song.getSingerName());
		it.putExtra("albumname", song.getAlbumName());
		it.putExtra("songuri", song.getSongUri());
		it.putExtra("albumThumbUri", song.getAlbumThumbUri());
		// The whole list is sent, not just the tapped song.
		it.putParcelableArrayListExtra("songs", activity.application.localTracks);
		// The rank is position plus one, so the first row gives 1; the player side indexes with
		// rank - 1, as TrackChangeReceiver does.
		it.putExtra("rank", position + 1);
        activity.startActivity(it);
    }
}
