package com.pridarex.library.top100.content;

/**
 * One row of the artists table. The art URI is the name of the artist's picture file in
 * app-private storage.
 */
public final class ArtistInfo {
	private int id;
	private String name;
	private String artUri;

	public ArtistInfo() {
		super();
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getArtUri() {
		return artUri;
	}

	public final void setArtUri(String artUri) {
		this.artUri = artUri;
	}
}
