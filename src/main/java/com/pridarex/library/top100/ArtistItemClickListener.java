package com.pridarex.library.top100;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class ArtistItemClickListener implements AdapterView.OnItemClickListener
{
	final ArtistListActivity activity;
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The list position indexes the tracks of the songs the adapter shows, which a later library
		// load does not replace. The rank extra is position + 1, which the player turns back into an
		// index with rank - 1.
		ArrayList tracks = activity.application.toTracks(activity.adapter.songs);
		SongTrack track = (SongTrack) tracks.get(position);
		Intent intent = new Intent(activity, MusicPlayerActivity.class);
		
		intent.putExtra("songname", track.getSongName());
		intent.putExtra("singername", track.getSingerName());
		intent.putExtra("albumname", track.getAlbumName());
		intent.putExtra("songuri", track.getSongUri());
		intent.putExtra("albumThumbUri", track.getAlbumThumbUri());
		// The whole list is parceled; SongTrackCreator rebuilds it on the other side.
		intent.putParcelableArrayListExtra("songs", tracks);
		intent.putExtra("rank", position + 1);
		activity.startActivity(intent);
		
	}
	
	ArtistItemClickListener(ArtistListActivity activity)
	{
		super();
		this.activity = activity;
	}
}
