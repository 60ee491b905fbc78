package com.pridarex.library.top100;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ArtistItemClickListener implements AdapterView.OnItemClickListener
{
	final ArtistListActivity activity;
	
	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		// The list position indexes application.allTracks. The rank extra is position + 1, which the
		// player turns back into an index with rank - 1.
		SongTrack track = (SongTrack) ( activity.application.allTracks.get(i) );
		Intent intent = new Intent(activity, MusicPlayerActivity.class);
		
		intent.putExtra("songname", track.getSongName());
		intent.putExtra("singername", track.getSingerName());
		intent.putExtra("albumname", track.getAlbumName());
		intent.putExtra("songuri", track.getSongUri());
		intent.putExtra("albumThumbUri", track.getAlbumThumbUri());
		// The whole list is parceled; SongTrackCreator rebuilds it on the other side.
		intent.putParcelableArrayListExtra("songs", activity.application.allTracks);
		intent.putExtra("rank", i + 1);
		activity.startActivity(intent);
		
	}
	
	ArtistItemClickListener(ArtistListActivity ArtistListActivityParam)
	{
		super();
		activity = ArtistListActivityParam;
	}
}
