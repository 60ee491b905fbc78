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
 * Rows show title, artist, rank and an album thumbnail read from app-private files.
 */
final class SongListAdapter extends BaseAdapter
{
  ArrayList songs;
  final Hot100ListActivity activity;

  SongListAdapter(Hot100ListActivity paramActivity, ArrayList paramArrayList)
  {
    this.activity = paramActivity;
    this.songs = paramArrayList;
  }

  public final int getCount()
  {
    return this.songs.size();
  }

  public final Object getItem(int paramInt)
  {
    return this.songs.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    // The id is the row position, so ids change whenever the list order changes.
    return paramInt;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView = paramView;
    // Recycled rows are reused; a row is inflated only when none is given.
    if (localView == null)
      localView = ((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(LayoutIds.songListItem, null);
    Song localSong = (Song)this.songs.get(paramInt);
    ((TextView)localView.findViewById(ViewIds.songTitle)).setText(localSong.getTitle());
    ((TextView)localView.findViewById(ViewIds.artistName)).setText(localSong.getArtist());
    ((TextView)localView.findViewById(ViewIds.rankText)).setText(String.valueOf(localSong.getRank()));
    ImageView localImageView = (ImageView)localView.findViewById(ViewIds.albumThumb);
    // Requires artistsByName to hold an entry for every artist shown.
    String str = ((ArtistInfo)this.activity.application.artistsByName.get(localSong.getArtist())).getArtUri();
    try
    {
      // A missing image file clears the image, so a recycled row drops its earlier thumbnail.
      FileInputStream localStream = this.activity.openFileInput(str);
      Bitmap localBitmap = BitmapFactory.decodeStream(localStream);
      localStream.close();
      if (localBitmap != null)
      {
        localBitmap.getScaledWidth(240);
        // Marks the bitmap as 160 dpi, so it is scaled to the screen density when drawn; on a 320
        // dpi screen it appears twice its pixel size.
        localBitmap.setDensity(160);
        localImageView.setImageBitmap(localBitmap);
      }
    }
    catch (IOException localIOException)
    {
      localImageView.setImageDrawable(null);
    }
    return localView;
  }
}
