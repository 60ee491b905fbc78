package com.pridarex.library.top100;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Track data passed between activities and the player service inside the "songs" list extra.
 */
public class SongTrack implements Parcelable {
	
	public static final Parcelable.Creator CREATOR
    = new SongTrackCreator();
	
	public SongTrack() {
		
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them. Changing one order without
	 * the other shifts every later field.
	 */
	public SongTrack(Parcel p) {
		songName = p.readString();
		singerName = p.readString();
		albumName = p.readString();
		songUri = p.readString();
		// The int sits between strings, so the field types must line up on both sides as well as
		// the order.
		rank = p.readInt();
		artistThumbUri = p.readString();
		albumThumbUri = p.readString();
	}
	
	@Override
	public int describeContents() {
		// Only strings and an int are written, with no file descriptors, hence 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(songName);
		dest.writeString(singerName);
		dest.writeString(albumName);
		dest.writeString(songUri);
		dest.writeInt(rank);
		dest.writeString(artistThumbUri);
		dest.writeString(albumThumbUri);
	}
	
	/**
	 * @return the songUri
	 */
	public final String getSongUri() {
		return songUri;
	}
	
	/**
	 * @param songUri the songUri to set
	 */
	public final void setSongUri(String songUri) {
		this.songUri = songUri;
	}
	
	/**
	 * @return the songName
	 */
	public final String getSongName() {
		return songName;
	}

	/**
	 * @param songName the songName to set
	 */
	public final void setSongName(String songName) {
		this.songName = songName;
	}

	/**
	 * @return the singerName
	 */
	public final String getSingerName() {
		return singerName;
	}

	/**
	 * @param singerName the singerName to set
	 */
	public final void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	/**
	 * @return the rank
	 */
	public final int getRank() {
		return rank;
	}

	/**
	 * @param rank the rank to set
	 */
	public final void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @return the artistThumbUri
	 */
	public final String getArtistThumbUri() {
		return artistThumbUri;
	}

	/**
	 * @param artistThumbUri the artistThumbUri to set
	 */
	public final void setArtistThumbUri(String artistThumbUri) {
		this.artistThumbUri = artistThumbUri;
	}

	/**
	 * @return the albumThumbUri
	 */
	public final String getAlbumThumbUri() {
		return albumThumbUri;
	}

	/**
	 * @param albumThumbUri the albumThumbUri to set
	 */
	public final void setAlbumThumbUri(String albumThumbUri) {
		this.albumThumbUri = albumThumbUri;
	}

	private String songName;
	private String singerName;
	private String albumName;
	private String songUri;
	/**
	 * Copied from the song row. The player screen takes its list position from the intent's rank
	 * extra, not from this field.
	 */
	private int rank;
	private String artistThumbUri;
	private String albumThumbUri;

	/**
	 * @return the albumName
	 */
	public final String getAlbumName() {
		return albumName;
	}

	/**
	 * @param albumName the albumName to set
	 */
	public final void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
}
