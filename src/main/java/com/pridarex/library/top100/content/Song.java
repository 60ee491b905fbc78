/*
 * Mutable holder for one song's values, filled through setters. The id can be set but never read
 * back, and rank stays 0 until setRank is called. The songs table also has lrc_uri and dir
 * columns, which this class has no fields for.
 */
package com.pridarex.library.top100.content;

/**
 * One row of the songs table.
 */
public final class Song {
	private int id;
	private String title;
	private String artist;
	private String album;
	private String songUri;
	private int rank;

	public Song() {
		super();
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getArtist() {
		return artist;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final String getSongUri() {
		return songUri;
	}

	public final void setSongUri(String songUri) {
		this.songUri = songUri;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}
}
