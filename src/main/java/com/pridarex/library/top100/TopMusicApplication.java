/*
 * Holds an app-wide song catalog read from the app's own content provider. loadAllSongs fills
 * allSongs, then localSongs (the rows for the saved directory), then the artist and album lookup
 * maps, and finally both SongTrack lists. That order matters because the track builders read
 * thumbnail URIs from the two maps. The two search methods query the same provider on demand, and
 * toTracks converts their results using the maps as they stand at that moment. Each load builds a
 * new list or map and then replaces the public field instead of editing it in place.
 */
package com.pridarex.library.top100;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.pridarex.library.top100.content.AlbumUris;
import com.pridarex.library.top100.content.Album;
import com.pridarex.library.top100.content.ArtistInfo;
import com.pridarex.library.top100.content.ArtistUris;
import com.pridarex.library.top100.content.Song;
import com.pridarex.library.top100.content.SongUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TopMusicApplication extends Application {
	/**
	 * Maps an artist name to its ArtistInfo and stays empty until loadArtists runs; when names
	 * repeat, the last row read wins.
	 */
	public HashMap artistsByName = new HashMap(1);
	/**
	 * Maps an album title to its Album and stays empty until loadAlbums runs; albums sharing a
	 * title collapse into one entry.
	 */
	public HashMap albumsByTitle = new HashMap(1);
	public ArrayList allSongs = new ArrayList(1);
	public ArrayList localSongs = new ArrayList(1);
	/**
	 * SongTracks for the saved directory in rank order, built from localSongs.
	 */
	public ArrayList<SongTrack> localTracks = new ArrayList(1);
	public ArrayList allTracks = new ArrayList(1);
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public final void loadAllSongs() {
		Uri uri = SongUris.CONTENT_URI;
		// Values below are read by their position in this array (0 id, 1 title, 2 artist, 3 album,
		// 4 song URI, 6 rank), so reordering it changes which column fills each field.
		String[] projection = {"_id", "title", "artist", "album", "song_uri", "lrc_uri", "rank"};
		String sortOrder = "artist";
		
		ContentResolver resolver = getContentResolver();
		// The cursor is walked with moveToNext from before the first row, so an empty result
		// simply leaves an empty list.
		Cursor c = resolver.query(uri, projection, null, null, sortOrder);
		
		ArrayList songs = new ArrayList();
		while (c.moveToNext()) {
			Song s = new Song();
			int songId = c.getInt(0);
			String title = c.getString(1);
			String artist = c.getString(2);
			String album = c.getString(3);
			String songUri = c.getString(4);
			int rank = c.getInt(6);
			
			s.setId(songId);
			s.setTitle(title);
			s.setArtist(artist);
			s.setAlbum(album);
			s.setSongUri(songUri);
			s.setRank(rank);
			
			songs.add(s);
		}
		c.close();
		// The field is replaced only after the loop finishes; it must be set before
		// buildAllTracks, which reads it, and the artist and album maps are loaded before either
		// track builder runs.
		allSongs = songs;
		
		// load all local songs
		loadLocalSongs();
		
		// load all artists 
		loadArtists();
		
		// load all albums
		loadAlbums();
		
		// load local SongTracks
		buildLocalTracks();
		
		// load all SongTracks
		buildAllTracks();
	}
	
	/**
	 * Loads the songs from the directory that LibraryManager reports as the saved latest one,
	 * sorted by rank.
	 */
	private void loadLocalSongs() {
		Uri uri = SongUris.CONTENT_URI;
		String[] projection = {"_id", "title", "artist", "album", "song_uri", "lrc_uri", "rank"};
		String sortOrder = "rank";
		
		ContentResolver resolver = getContentResolver();
		
		String savedDir = LibraryManager.getSavedLatestDir(this);
		
		// Keeps only rows whose dir column equals the saved directory, bound as an argument.
		String selection = String.format("%s = ?", "dir");
		
		// The directory is passed as a bound selection argument, so its text is never spliced into
		// the SQL.
		Cursor c = resolver.query(uri, projection, selection, new String[] { savedDir }, sortOrder);
		
		ArrayList songs = new ArrayList();
		while (c.moveToNext()) {
			Song s = new Song();
			int songId = c.getInt(0);
			String title = c.getString(1);
			String artist = c.getString(2);
			String album = c.getString(3);
			String songUri = c.getString(4);
			int rank = c.getInt(6);
			
			s.setId(songId);
			s.setTitle(title);
			s.setArtist(artist);
			s.setAlbum(album);
			s.setSongUri(songUri);
			s.setRank(rank);
			
			songs.add(s);
		}
		c.close();
		localSongs = songs;
	}
	
	/**
	 * Substring match on the title, sorted by rank: the query "love" becomes the pattern "%love%",
	 * which matches any title containing it. A % or _ typed in the query also acts as a LIKE
	 * wildcard, because the query is not escaped.
	 */
	public final ArrayList searchSongsByTitle(String query) {
		Uri uri = SongUris.CONTENT_URI;
		String[] projection = {"_id", "title", "artist", "album", "song_uri", "lrc_uri", "rank"};
		String sortOrder = "rank";
		// The column name is double-quoted so that it is read as an identifier; only the pattern
		// itself is bound.
		String selection = String.format("\"%s\" LIKE ?", "title");
		String[] selectionArgs = {"%" + query + "%"};
		
		ContentResolver resolver = getContentResolver();
		
		Cursor c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		
		ArrayList songs = new ArrayList();
		while (c.moveToNext()) {
			Song s = new Song();
			int songId = c.getInt(0);
			String title = c.getString(1);
			String artist = c.getString(2);
			String album = c.getString(3);
			String songUri = c.getString(4);
			int rank = c.getInt(6);
			
			s.setId(songId);
			s.setTitle(title);
			s.setArtist(artist);
			s.setAlbum(album);
			s.setSongUri(songUri);
			s.setRank(rank);
			
			songs.add(s);
		}
		c.close();
		
		return songs;
	}
	
	/**
	 * Same substring match as the title search but on the artist column, and sorted by artist
	 * instead of rank.
	 */
	public final ArrayList searchSongsByArtist(String query) {
		Uri uri = SongUris.CONTENT_URI;
		String[] projection = {"_id", "title", "artist", "album", "song_uri", "lrc_uri", "rank"};
		String selection = String.format("\"%s\" LIKE ?", "artist");
		String[] selectionArgs = {"%" + query + "%"};
		String sortOrder = "artist";
		
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		
		ArrayList songs = new ArrayList();
		while (c.moveToNext()) {
			Song s = new Song();
			int songId = c.getInt(0);
			String title = c.getString(1);
			String artist = c.getString(2);
			String album = c.getString(3);
			String songUri = c.getString(4);
			int rank = c.getInt(6);
			
			s.setId(songId);
			s.setTitle(title);
			s.setArtist(artist);
			s.setAlbum(album);
			s.setSongUri(songUri);
			s.setRank(rank);
			
			songs.add(s);
		}
		c.close();
		
		return songs;
	}
	
	/**
	 * Builds the artist lookup that the track builders use for artist thumbnails; it is keyed by
	 * name, so a later row with the same name replaces an earlier one.
	 */
	private void loadArtists() {
		
		Uri uri = ArtistUris.CONTENT_URI;

		String[] projection = {"_id", "name", "art_uri"};
		String sortOrder = "name";
		
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(uri, projection, null, null, sortOrder);
		
		HashMap artistsMap = new HashMap();
		while (c.moveToNext()) {
			ArtistInfo info = new ArtistInfo();
			int artistId = c.getInt(0);
			String artistName = c.getString(1);
			String artUri = c.getString(2);
			
 			info.setId(artistId);
 			info.setName(artistName);
 			info.setArtUri(artUri);
			
 			artistsMap.put(artistName, info);
		}
		c.close();
		
		artistsByName = artistsMap;
	}
	
	/**
	 * Builds the album lookup, keyed by title only. Rows are read in title order, so when two
	 * albums share a title, the later row replaces the earlier one.
	 */
	private void loadAlbums() {
		Uri uri = AlbumUris.CONTENT_URI;

		String[] projection = {"_id", "title", "artist", "art_uri"};
		String sortOrder = "title";
		
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(uri, projection, null, null, sortOrder);
		
		HashMap albumsMap = new HashMap();
		while (c.moveToNext()) {
			Album album = new Album();
			int albumId = c.getInt(0);
			String albumTitle = c.getString(1);
			String albumArtist = c.getString(2);
			String albumArtUri = c.getString(3);
			
			album.setId(albumId);
			album.setTitle(albumTitle);
			album.setArtist(albumArtist);
			album.setArtUri(albumArtUri);
			
			albumsMap.put(albumTitle, album);
		}
		c.close();
		
		albumsByTitle = albumsMap;
	}
	
	/**
	 * Converts localSongs into SongTracks one for one, in the same order; artistsByName and
	 * albumsByTitle must already be loaded.
	 */
	private void buildLocalTracks() {
		ArrayList tracks = new ArrayList(localSongs.size());
		Song s;
		SongTrack t;
		
		Iterator i = localSongs.iterator();
		while (i.hasNext()) {
			s = (Song)i.next();
			
			t = new SongTrack();
			t.setRank(s.getRank());
			t.setSongName(s.getTitle());
			t.setSingerName(s.getArtist());
			t.setAlbumName(s.getAlbum());
			t.setSongUri(s.getSongUri());
			
			// A thumbnail URI is set only when the name is a key in the map; when there is no
			// match, the track's thumbnail field is left unset.
			if (artistsByName.containsKey(s.getArtist())) {
				ArtistInfo info = (ArtistInfo)artistsByName.get(s.getArtist());
				String artistUri = info.getArtUri();
				t.setArtistThumbUri(artistUri);
			}
			
			if (albumsByTitle.containsKey(s.getAlbum())) {
				Album album = (Album)albumsByTitle.get(s.getAlbum());
				String albumThumbUri = album.getArtUri();
				t.setAlbumThumbUri(albumThumbUri);
			}
			
			tracks.add(t);
		}
		
		localTracks = tracks;
	}
	
	/**
	 * Performs the same Song-to-SongTrack conversion for any list and returns a new list in the
	 * same order, so positions line up with the input; search results use it.
	 */
	public final ArrayList toTracks(ArrayList songs) {
		ArrayList tracks = new ArrayList(songs.size());
		Song s;
		SongTrack t;
		
		Iterator i = songs.iterator();
		while (i.hasNext()) {
			s = (Song)i.next();
			
			t = new SongTrack();
			t.setRank(s.getRank());
			t.setSongName(s.getTitle());
			t.setSingerName(s.getArtist());
			t.setAlbumName(s.getAlbum());
			t.setSongUri(s.getSongUri());
			
			if (artistsByName.containsKey(s.getArtist())) {
				ArtistInfo info = (ArtistInfo)artistsByName.get(s.getArtist());
				String artistUri = info.getArtUri();
				t.setArtistThumbUri(artistUri);
			}
			
			if (albumsByTitle.containsKey(s.getAlbum())) {
				Album album = (Album)albumsByTitle.get(s.getAlbum());
				String albumThumbUri = album.getArtUri();
				t.setAlbumThumbUri(albumThumbUri);
			}
			
			tracks.add(t);
		}
		
		return tracks;
	}
	
	/**
	 * Converts allSongs into SongTracks in artist order, using the same thumbnail lookups as the
	 * other builders.
	 */
	private void buildAllTracks() {
		ArrayList tracks = new ArrayList(allSongs.size());
		Song s;
		SongTrack t;
		
		Iterator i = allSongs.iterator();
		while (i.hasNext()) {
			s = (Song)i.next();
			
			t = new SongTrack();
			t.setRank(s.getRank());
			t.setSongName(s.getTitle());
			t.setSingerName(s.getArtist());
			t.setAlbumName(s.getAlbum());
			t.setSongUri(s.getSongUri());
			
			if (artistsByName.containsKey(s.getArtist())) {
				ArtistInfo info = (ArtistInfo)artistsByName.get(s.getArtist());
				String artistUri = info.getArtUri();
				t.setArtistThumbUri(artistUri);
			}
			
			if (albumsByTitle.containsKey(s.getAlbum())) {
				Album album = (Album)albumsByTitle.get(s.getAlbum());
				String albumThumbUri = album.getArtUri();
				t.setAlbumThumbUri(albumThumbUri);
			}
			
			tracks.add(t);
		}
		
		allTracks = tracks;
	}
	
	/**
	 * Returns true exactly when the connectivity service reports a non-null active network info.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			return true;
		}
		else {
			return false;
		}
	}
}
