package com.pridarex.library.top100;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * Shows search results: song title, artist, rank and the artist's cached picture.
 */
final class SearchResultsAdapter extends BaseAdapter
{

	final SearchResultsActivity activity;
	ArrayList songs;

	public final int getCount()
	{
		return songs.size();
	}

	public final Object getItem(int i)
	{
		return songs.get(i);
	}

	public final long getItemId(int i)
	{
		return (long)i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		// Inflates a row only when no recycled view is passed in.
		if(view == null)
			view = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(LayoutIds.searchResultItem, null);
		Song localSong = (Song)songs.get(i);
		TextView localTextView1 = (TextView)view.findViewById(ViewIds.resultSongName);
		localTextView1.setText(localSong.getTitle());
		TextView localTextView2 = (TextView)view.findViewById(ViewIds.resultArtistName);
		localTextView2.setText(localSong.getArtist());
		TextView localTextView3 = (TextView)view.findViewById(ViewIds.resultRank);
		localTextView3.setText(String.valueOf(localSong.getRank()));
		ImageView localImageView = (ImageView)view.findViewById(ViewIds.artistImage);
		// The artist's art URI is opened below as a file name in app-private storage.
		String str = ((ArtistInfo)activity.app.artistsByName.get(localSong.getArtist())).getArtUri();
		try
		{
			// If the file is missing the image view is cleared, so a recycled row drops its earlier
			// picture.
			FileInputStream stream = activity.openFileInput(str);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			if(bitmap != null)
			{
				bitmap.getScaledWidth(240);
				// 160 is the baseline density, so the view scales the bitmap relative to it.
				bitmap.setDensity(160);
				localImageView.setImageBitmap(bitmap);
			}
		}
		catch(IOException _ex)
		{
			localImageView.setImageDrawable(null);
		}
		return view;
	}

	SearchResultsAdapter(SearchResultsActivity searchresultsactivity, ArrayList arraylist)
	{
		super();
		activity = searchresultsactivity;
		songs = arraylist;
	}
}
