package com.pridarex.library.top100;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Clears the cover, loads the art for the song at activity.rank off the UI thread, then shows it
 * with a perspective tilt.
 */
final class CoverArtTask extends AsyncTask
{

	final MusicPlayerActivity activity;

	protected final Object doInBackground(Object params[])
	{
		return loadCoverBitmap(); 
	}

	protected final void onPostExecute(Object obj)
	{
		Bitmap bitmap = (Bitmap)obj;
		if(bitmap != null)
		{
			Matrix matrix = new Matrix();
			float corners[] = {
					0.0F, 0.0F, bitmap.getWidth(), 0.0F, bitmap.getWidth(), bitmap.getHeight(), 0.0F, bitmap.getHeight()
			};
			float tiltedCorners[] = {
					0.0F, 0.0F, (float)bitmap.getWidth() - 20F, 20F, (float)bitmap.getWidth() - 20F, (float)bitmap.getHeight() - 20F, 0.0F, bitmap.getHeight()
			};
			// Maps the four corners onto a shape whose right edge moves 20px in and 20px shorter
			// at each end; for a 200x200 cover the right corners go to (180,20) and (180,180).
			// corners.length >> 1 gives 4 point pairs.
			matrix.setPolyToPoly(corners, 0, tiltedCorners, 0, corners.length >> 1);
			Bitmap tilted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			activity.coverImage.setImageBitmap(tilted);
		}
	}

	CoverArtTask(MusicPlayerActivity activity)
	{
		super();
		this.activity = activity;
	}

	protected final void onPreExecute()
	{
		// Blanks the old cover so the previous song's art is not shown while loading.
		activity.coverImage.setImageBitmap(null);
	}

	private Bitmap loadCoverBitmap() {
		Bitmap bitmap = null;

		// rank is 1-based, so rank 1 reads index 0 of activity.songs.
		SongTrack song = activity.songs.get(activity.rank - 1);
		String localFileName = com.utils.utils.CacheUtils.fileNameForUrl(song.getAlbumThumbUri());
		FileInputStream fileInputStream = null;
		
		// Try the locally cached copy first.
		try {
			// The cache file name is derived from the thumbnail URL, so each URL has its own
			// cached file.
			fileInputStream = activity.openFileInput(localFileName);
			InputStream stream = new SkippingInputStream(activity, fileInputStream);
			bitmap = BitmapFactory.decodeStream(stream);

			fileInputStream.close();
			// A cached file ends the lookup here even if decoding gives null; the network is then
			// not tried.
			return bitmap;
		}
		catch (FileNotFoundException ex){
		} catch (IOException e1) {
		}
		// On a cache miss the image is first written to the cache file and then decoded from that
		// file, so the next load hits the cache.
		try 
		{
			URL url = new URL(song.getAlbumThumbUri());
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; MSIE 9.0; WIndows NT 9.0; en-US))");

			InputStream inputStream = connection.getInputStream();

			OutputStream fileStream = activity.openFileOutput(localFileName, Context.MODE_PRIVATE);
			com.utils.utils.CacheUtils.copyStream(inputStream, fileStream);
			inputStream.close();
			fileStream.close();

			InputStream cachedStream = activity.openFileInput(localFileName);
			SkippingInputStream skippingStream = new SkippingInputStream(activity, cachedStream);
			bitmap = BitmapFactory.decodeStream(skippingStream);
			cachedStream.close();
		}
		catch (IOException ex)
		{
			// Any network or file error leaves bitmap null, and onPostExecute then leaves the view
			// empty. A partly written cache file is deleted, so the next load downloads again.
			System.out.println(ex);
			activity.deleteFile(localFileName);
		}
		return bitmap;
	}

}
