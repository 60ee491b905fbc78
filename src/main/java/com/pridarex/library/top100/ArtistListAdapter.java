/*
 * Supplies list rows for the Song objects that ArtistListActivity shows: one row per song, with
 * the artist name, the song title and an artist picture read from app-private storage. The
 * picture's file name comes from the application's artistsByName map, keyed by the song's artist.
 * The songs field is package-visible and is read at each call, so after it is replaced the list
 * must be told with notifyDataSetChanged.
 */
package com.pridarex.library.top100;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridarex.library.top100.content.ArtistInfo;
import com.pridarex.library.top100.content.Song;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

final class ArtistListAdapter extends BaseAdapter
{

	final ArtistListActivity activity;
	ArrayList songs;
	
	@Override
	public final int getCount()
	{
		return songs.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return songs.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		// A null view means there is no recycled row, so a new one is inflated; otherwise the old
		// row's views are filled again.
		if(view == null)
		{
			LayoutInflater layoutinflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutinflater.inflate(LayoutIds.artistListItem, null);
		}
		Song song = (Song)songs.get(position);
		TextView txtArtistname = (TextView)view.findViewById(ViewIds.artistName);
		txtArtistname.setText(song.getArtist());
		TextView txtSongname = (TextView)view.findViewById(ViewIds.songName);
		txtSongname.setText(song.getTitle());
		ImageView artistImage = (ImageView)view.findViewById(ViewIds.artistImage);
		// Every song's artist must have an entry in artistsByName, because the lookup result is
		// used without a null check.
		String imgFileName = ((ArtistInfo)activity.application.artistsByName.get(song.getArtist())).getArtUri();
		try 
		{
			// If the file is missing the image view is cleared, so a recycled row drops its earlier
			// picture.
			FileInputStream fis = activity.openFileInput(imgFileName);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
			if (bitmap != null) {
				bitmap.getScaledWidth(240);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				artistImage.setImageBitmap(bitmap);
			}
		} 
		catch (IOException e) 
		{
			artistImage.setImageDrawable(null);
		}
		return view;
	}
	
	ArtistListAdapter(ArtistListActivity activity, ArrayList songs)
	{
		super();
		this.activity = activity;
		this.songs = songs;
	}
}
