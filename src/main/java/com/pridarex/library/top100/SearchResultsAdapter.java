/*
 * Supplies list rows for SearchResultsActivity: one row per matching Song, with the title, the
 * artist, the rank and an artist picture read from app-private storage. The picture's file name
 * comes from the application's artistsByName map, keyed by the song's artist. The songs field is
 * read at each call, so replacing it requires notifyDataSetChanged.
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

final class SearchResultsAdapter extends BaseAdapter
{

	final SearchResultsActivity activity;
	ArrayList songs;

	public final int getCount()
	{
		return songs.size();
	}

	public final Object getItem(int position)
	{
		return songs.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent)
	{
		// A null view means there is no recycled row to refill, so a new row is inflated.
		if(view == null)
			view = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.searchResultItem, null);
		Song song = (Song)songs.get(position);
		TextView titleText = (TextView)view.findViewById(ViewIds.resultSongName);
		titleText.setText(song.getTitle());
		TextView artistText = (TextView)view.findViewById(ViewIds.resultArtistName);
		artistText.setText(song.getArtist());
		TextView rankText = (TextView)view.findViewById(ViewIds.resultRank);
		// The rank is converted to a String because setText with an int would treat it as a string
		// resource id.
		rankText.setText(String.valueOf(song.getRank()));
		ImageView artistImage = (ImageView)view.findViewById(ViewIds.artistImage);
		// Every result's artist must have an entry in artistsByName, because the lookup is used
		// without a null check.
		String imgFileName = ((ArtistInfo)activity.app.artistsByName.get(song.getArtist())).getArtUri();
		try
		{
			// If the file is missing the image view is cleared, so a recycled row drops its earlier
			// picture.
			FileInputStream stream = activity.openFileInput(imgFileName);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			if(bitmap != null)
			{
				bitmap.getScaledWidth(240);
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				artistImage.setImageBitmap(bitmap);
			}
		}
		catch(IOException e)
		{
			artistImage.setImageDrawable(null);
		}
		return view;
	}

	SearchResultsAdapter(SearchResultsActivity activity, ArrayList songs)
	{
		super();
		this.activity = activity;
		this.songs = songs;
	}
}
