/*
 * Package-level aliases for the view ids declared in the app's layouts: the EULA dialog, splash,
 * song and artist list rows, search results, player controls and the ad container. Each is only an
 * int id, so a lookup such as findViewById returns null when the current layout has no view with
 * that id.
 */
package com.pridarex.library.top100;

public final class ViewIds {
	static final int acceptButton = R.id.accept;
	static final int declineButton = R.id.decline;
	static final int eulaText = R.id.eula_text;
	static final int splash_progress = R.id.splash_progress;
	static final int songTitle = R.id.song_title;
	static final int artistName = R.id.artist_name;
	static final int rankText = R.id.rank_text;
	static final int albumThumb = R.id.album_thumb;
	static final int resultSongName = R.id.result_song_name;
	static final int resultArtistName = R.id.result_artist_name;
	static final int resultRank = R.id.result_rank;
	static final int artistImage = R.id.artist_image;
	/**
	 * songName and song_name below hold the same id, R.id.song_name, so either one finds the same
	 * view.
	 */
	static final int songName = R.id.song_name;
	static final int prev_button = R.id.prev_button;
	static final int play_button = R.id.play_button;
	static final int next_button = R.id.next_button;
	static final int song_name = R.id.song_name;
	static final int singer_name = R.id.singer_name;
	static final int album_name = R.id.album_name;
	static final int status = R.id.status;
	static final int now_playing = R.id.now_playing;
	static final int track_counter = R.id.track_counter;
	static final int seek_bar = R.id.seek_bar;
	static final int cover = R.id.cover;
	static final int ad_container = R.id.ad_container;
}
