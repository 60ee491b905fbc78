/*
 * Refreshes the local song library from a remote server. The latest directory name and the library
 * directory names come from Parse queries. For each directory, refreshLibrary downloads the song
 * XML to app storage and parses it into SongTrack objects. It derives file URIs from each track's
 * rank and inserts songs, artists and albums into the app's content provider. It also records the
 * processed directories in shared preferences and returns a map from image URLs to local file
 * names, which a caller can fetch with downloadFile. These calls block on network and storage, so
 * they run off the main thread.
 */
package com.pridarex.library.top100;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.pridarex.library.top100.content.Album;
import com.pridarex.library.top100.content.AlbumUris;
import com.pridarex.library.top100.content.ArtistInfo;
import com.pridarex.library.top100.content.ArtistUris;
import com.pridarex.library.top100.content.SongUris;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class LibraryManager {
	
	/**
	 * Key under which refreshLibrary stores the latest directory in the MyPrefsFile preferences,
	 * and under which getSavedLatestDir reads it back.
	 */
	public static String latestDirKey = "latest_dir";
	public static String libraryDirsKey = "all_dirs_library";
	
	/**
	 * Every remote URL is built as baseUrl + directory + "/" + file name, so baseUrl must end with
	 * a slash.
	 */
	public static String baseUrl = "http://mp3.songserver.example/";
	public static String latestFileName = "latest.xml";
	public static String dirNameKey = "dir_name";
	public static String libraryFileName = "library.xml";
	public static String imageDirName = "img/";
	public static String topSongsFileName = "topsongs.xml";
	/**
	 * Set by checkLatestVersion to the chosen latest directory plus a slash; it stays null until
	 * that method has run.
	 */
	public static String currentDir = null;
	
	/**
	 * Reads the "dir" field of the Latest object whose id is a string resource. If the query fails
	 * it returns null, and checkLatestVersion treats that as no new version.
	 */
	public static String fetchLatestDir(Context ctx) {
		ParseQuery query = new ParseQuery("Latest");
		String latestDir = null;
		try {
			ParseObject latest = query.get(ctx.getString(StringIds.latestObjectId));
			latestDir = latest.getString("dir");
		}
		catch (ParseException e) {
			
		}
		return latestDir;
	}
	
	
	/**
	 * Returns an empty list, not null, when the query fails, so callers see no new directories.
	 */
	public static ArrayList fetchLibraryDirs() {
		ParseQuery query = new ParseQuery("Library");
		ArrayList libDirs = new ArrayList();
		try {
			List<ParseObject> libs = query.find();
			for (ParseObject lib : libs) {
				libDirs.add(lib.getString("dir"));
			}
		}
		catch (ParseException e) {
			
		}
		return libDirs;
	}
	
	
	
	
	/**
	 * The saved directories are the keys of MyLibraryDirsPrefs2, which refreshLibrary writes with
	 * each directory as its own value. Before any refresh the set is empty.
	 */
	public static Set getSavedLibraryDirs(Context ctx) {
		SharedPreferences savedDirs = ctx.getSharedPreferences("MyLibraryDirsPrefs2", Context.MODE_PRIVATE);
		Map allEntries = savedDirs.getAll();
		return allEntries == null ? null : allEntries.keySet();
	}
	
	public static String getSavedLatestDir(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// Returns the default when nothing has been saved, so on a first run any fetched directory
		// counts as new.
		String latestDir = prefs.getString(latestDirKey, "");
		return latestDir;
	}
	
	/**
	 * Returns latestDir when it differs from the saved one and null when it matches. A null
	 * latestDir falls back to the saved value and so always yields null. It sets currentDir as a
	 * side effect; for example, saved "v1" and fetched "v2" return "v2" and set currentDir to
	 * "v2/".
	 */
	public static String checkLatestVersion(Context ctx, String latestDir) {
		String existingLatestDir = getSavedLatestDir(ctx);
		if (latestDir == null) {
			Log.d("com.pridarex.library.top100", "Latest version is null");
			latestDir = existingLatestDir;
		}
		currentDir = latestDir + "/";
		return existingLatestDir.equals(latestDir) ? null : latestDir;
	}
	
	public static HashMap refreshLibrary(Context ctx, String latestDir, 
			ArrayList libDirs, DataLoadTask task) {
		
		HashMap downloadedMap = new HashMap(libDirs.size() * 100);
		
		// Each directory has four progress steps: download, parse, assign URIs and save. With 2
		// directories, total is 8, and after the third step the bar shows (3/8)*100 = 37.
		float total = libDirs.size() * 4;
		int done = 0;
		
		for (String dir : (ArrayList<String>) libDirs) {
			String localFileName = String.format("%s_%s", dir, topSongsFileName);
			String fileUrl = baseUrl + dir + "/" + topSongsFileName;
			// Save a copy in the local directory.
			FileOutputStream outputStream = null;
			InputStream inputStream = null;
			try {
				// The whole response is read before the local file is opened. A failed download
				// therefore leaves any earlier copy in place, and parseSongXml reads that copy, or
				// finds no file and returns an empty list.
				inputStream = new URL(fileUrl).openConnection().getInputStream();
				String textData = readStreamToString(inputStream);
				outputStream = ctx.openFileOutput(localFileName, Context.MODE_PRIVATE);
				outputStream.write(textData.getBytes());
			}
			catch (Exception e1) {
				System.out.println(e1);
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			done++;
			reportProgress(task, done, total);
			ArrayList<SongTrack> songs = parseSongXml(ctx, localFileName);
			done++;
			reportProgress(task, done, total);
			// These assignments build each track's file names from its rank, so they must follow
			// parsing; buildArtists then uses the artist thumbnail set here.
			assignSongImageNames(songs, dir, downloadedMap);
			// Assign the song uri.
			assignSongUris(songs, dir);
			//Assign album thumb uri
			assignLargeImageUris(songs, dir);

			done++;
			reportProgress(task, done, total);
			// Now add these songs to the content provider.
			ArrayList<ArtistInfo> artists = buildArtists(songs);
			ArrayList<Album> albums = buildAlbums(songs);
			// The songs, artists and albums of this directory go in one batch, so an artist or
			// album that appears in several directories is inserted once per directory.
			saveLibraryToProvider(ctx, songs, artists, albums, dir);
			done++;
			reportProgress(task, done, total);
		}
		// The latest directory is saved only after every directory has been processed, and only
		// when one was passed in.
		if (latestDir != null) {
			SharedPreferences savedLatestDir = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedLatestDir.edit();
			editor.putString(latestDirKey, latestDir);
			editor.commit();
			
		}
		// Each directory in libDirs is saved whether or not its download succeeded, so
		// getSavedLibraryDirs will include it.
		if (!libDirs.isEmpty()) {
			SharedPreferences savedRDirs = ctx.getSharedPreferences("MyLibraryDirsPrefs2", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedRDirs.edit();
			for (String dir : (ArrayList<String>) libDirs) {
				editor.putString(dir, dir);
			}
			editor.commit();
		}
		// Progress ends at 100 even when libDirs is empty and no step was reported.
		task.reportProgress(100);
		return downloadedMap;
	}
	
	/**
	 * Makes one ArtistInfo per distinct singer name, using the artist thumbnail of the first track
	 * with that name. The result follows HashMap order, which is unspecified.
	 */
	private static ArrayList buildArtists(ArrayList songs) {
		HashMap map = new HashMap();
		for (Iterator iterator = songs.iterator(); iterator.hasNext();) {
			SongTrack track = (SongTrack) iterator.next();
			if (!map.containsKey(track.getSingerName())) {
				ArtistInfo artist = new ArtistInfo();
				artist.setName(track.getSingerName());
				artist.setArtUri(track.getArtistThumbUri());
				map.put(track.getSingerName(), artist);
			}
		}
		return new ArrayList(map.values());
	}
	
	/**
	 * Works like buildArtists but is keyed by album name, so the first track of each album
	 * supplies its artist and its large image URI.
	 */
	private static ArrayList buildAlbums(ArrayList songs) {
		HashMap map = new HashMap();
		for (Iterator iterator = songs.iterator(); iterator.hasNext();) {
			SongTrack track = (SongTrack) iterator.next();
			if (!map.containsKey(track.getAlbumName())) {
				Album album = new Album();
				album.setTitle(track.getAlbumName());
				album.setArtist(track.getSingerName());
				album.setArtUri(track.getAlbumThumbUri());
				map.put(track.getAlbumName(), album);
			}
		}
		return new ArrayList(map.values());
	}
	
	
	/**
	 * Float division keeps the fraction until the int cast truncates it; for example, 1 step of 8
	 * gives 12.
	 */
	private static void reportProgress(DataLoadTask task, int done,	float total) {
		int progress = (int) ((done / total) * 100);
		task.reportProgress(progress);
	}
	
	/**
	 * A failing batch is only printed, and refreshLibrary goes on with the next directory.
	 */
	private static void saveLibraryToProvider(Context ctx, ArrayList songs, ArrayList artists, ArrayList albums, String dir) {
		int opCount = songs.size() + artists.size() + albums.size();
		ArrayList ops = new ArrayList(opCount);
		for (Iterator it = songs.iterator(); it.hasNext(); ) {
			SongTrack next = (SongTrack)it.next();
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SongUris.CONTENT_URI);
			builder.withValue("title", next.getSongName());
			builder.withValue("song_uri", next.getSongUri());
			builder.withValue("artist", next.getSingerName());
			builder.withValue("album", next.getAlbumName());
			builder.withValue("rank", next.getRank());
			builder.withValue("dir", dir);
			ops.add(builder.build());
		}
		for (Iterator it = artists.iterator(); it.hasNext(); ) {
			ArtistInfo artist = (ArtistInfo) it.next();
			ContentProviderOperation.Builder builder2 = ContentProviderOperation.newInsert(ArtistUris.CONTENT_URI);
			builder2.withValue("name", artist.getName());
			builder2.withValue("art_uri", artist.getArtUri());
			ops.add(builder2.build());
		}
		for (Iterator it = albums.iterator(); it.hasNext(); ) {
			Album album = (Album) it.next();
			ContentProviderOperation.Builder builder3 = ContentProviderOperation.newInsert(AlbumUris.CONTENT_URI);
			builder3.withValue("title", album.getTitle());
			builder3.withValue("artist", album.getArtist());
			builder3.withValue("art_uri", album.getArtUri());
			ops.add(builder3.build());
		}
		try {
			ctx.getContentResolver().applyBatch("com.pridarex.library.top100.provider", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds one SongTrack per song element, in document order. Any error is caught, including a
	 * missing file or a song without a title, artist or album child, and the tracks parsed up to
	 * that point are returned.
	 */
	private static ArrayList parseSongXml(Context ctx, String file) {
		ArrayList<SongTrack> songs = new ArrayList();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refuse DOCTYPE declarations so the downloaded XML cannot pull in external entities.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// The parser does not know this feature; keep its defaults.
			}
			DocumentBuilder documentbuilder = factory.newDocumentBuilder();
			InputSource source = new InputSource(ctx.openFileInput(file));
			Document doc = documentbuilder.parse(source);
			System.out.println("Root element of the doc is "
					+ doc.getDocumentElement().getNodeName());
			NodeList songNodes = doc.getElementsByTagName("song");
			int total = songNodes.getLength();
			System.out.println("Total no of entries : " + total);
			/*
			 * Get song items from the XML file
			 */
			for (int i = 0; i < songNodes.getLength(); i++) {
				Node songNode = songNodes.item(i);
				if (songNode.getNodeType() == Node.ELEMENT_NODE) {

					Element songElement = (Element) songNode;
					NodeList titleList = songElement
							.getElementsByTagName("title");
					Element titleElement = (Element) titleList.item(0);

					NodeList titleTextList = titleElement.getChildNodes();
					String songName = titleTextList.item(0).getNodeValue()
							.trim();

					NodeList artistList = songElement
							.getElementsByTagName("artist");
					Element artistElement = (Element) artistList.item(0);

					NodeList artistTextList = artistElement.getChildNodes();
					String singerName = artistTextList.item(0)
							.getNodeValue().trim();
					NodeList albumList = songElement
								.getElementsByTagName("album");
					Element albumElement = (Element) albumList.item(0);
	
					NodeList albumTxtList = albumElement.getChildNodes();
					String albumName = albumTxtList.item(0).getNodeValue().trim();

					/*
					 * Now create a song object and set its rank, song name,
					 * singer name and album name.
					 */
					SongTrack song = new SongTrack();
					// The rank is the position among all song nodes plus one, and it sets the
					// number used in the mp3 and image file names built later.
					int rank = i + 1;
					song.setRank(rank);
					song.setSongName(songName);
					song.setSingerName(singerName);
					song.setAlbumName(albumName);
					songs.add(song);
				}// end of if clause

			}// end of for loop
		} catch (SAXParseException err) {
			System.out.println("** Parsing error" + ", line "
					+ err.getLineNumber() + ", uri " + err.getSystemId());
			System.out.println(" " + err.getMessage());
		} catch (SAXException e) {
			Exception x = e.getException();
			if (x != null)
				x.printStackTrace();
			else
				e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return songs;
	}
	

	/**
	 * For example, directory "d1" and rank 3 give the track the artist thumbnail "d1_small_3.jpg"
	 * and map baseUrl + "d1/img/small_3.jpg" to it. A URL already in the map is overwritten.
	 */
	private static void assignSongImageNames(ArrayList<SongTrack> songs, String dir, HashMap downloadedMap) {
		try {
			for (SongTrack song : songs) {
				String imgFileName = "small_" + song.getRank() + ".jpg";
				String imgUrl = baseUrl + dir + "/" + imageDirName + imgFileName;
				String localFileName = dir + "_" + imgFileName;
				song.setArtistThumbUri(localFileName);
				downloadedMap.put(imgUrl, localFileName);
			}
		}
		catch (Exception ex) {
			System.out.println(ex);
		}
	}
	
	/**
	 * Copies the URL into an app-private file in 1 KB chunks, and read returning -1 ends the loop.
	 * Errors are caught and not rethrown, so the caller gets no signal and the file may be partly
	 * written.
	 */
	public static void downloadFile(Context ctx, String fileUrl, String localFileName) {
		// Save a copy in the local directory.
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// Download the input stream
		inputStream = new URL(fileUrl).openStream();
		outputStream = ctx.openFileOutput(localFileName, Context.MODE_PRIVATE);
		byte[] data = new byte[1024];
		int count;
		while ((count = inputStream.read(data, 0, data.length)) >= 0) {
		    outputStream.write(data, 0, count);
		}
		// At the end, make sure all streams are closed.
		}
		catch (Exception ex) {
			System.out.println("");
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * For example, directory "d1" and rank 3 give baseUrl + "d1/3.mp3".
	 */
	private static void assignSongUris(ArrayList<SongTrack> songs, String dir) {
		for (SongTrack track : songs) {
			track.setSongUri(LibraryManager.baseUrl + dir + "/" + track.getRank() + ".mp3");
		}
	}
	
	/**
	 * For example, rank 3 gives baseUrl + dir + "/img/large_3.jpg", which CoverArtTask downloads
	 * and caches when the player needs it.
	 */
	private static void assignLargeImageUris(ArrayList<SongTrack> songs, String dir) {
		for (SongTrack track : songs) {
			track.setAlbumThumbUri(LibraryManager.baseUrl + dir + "/" + LibraryManager.imageDirName + "large_" + track.getRank() + ".jpg");
		}
	}

	/**
	 * ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
	 */
	private static String readStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		// Decoded once as a whole, so no character is split between two chunks.
		return out.toString();
	}
}
