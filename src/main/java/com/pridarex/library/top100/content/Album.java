/*
 * Mutable holder for one album's values, filled through setters. The id can be set but has no
 * getter here, so only the title, artist and art URI can be read back.
 */
package com.pridarex.library.top100.content;

/**
 * One row of the albums table.
 */
public final class Album {
	private int id;
	private String title;
	private String artist;
	private String artUri;

	public Album() {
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

	public final String getArtUri() {
		return artUri;
	}

	public final void setArtUri(String artUri) {
		this.artUri = artUri;
	}
}
