/*
 * Adapter that shows Song rows with title, artist and rank, plus a thumbnail read from an
 * app-private file whose name comes from the artist map. A row is inflated only when no view is
 * given for reuse, and every field is rewritten on each call.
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

final class SongListAdapter extends BaseAdapter
{
  /**
   * Holds Song objects; getView casts each element, so an element of another type fails only when
   * its row is drawn.
   */
  ArrayList songs;
  final Hot100ListActivity activity;

  SongListAdapter(Hot100ListActivity activity, ArrayList songs)
  {
    this.activity = activity;
    this.songs = songs;
  }

  public final int getCount()
  {
    return this.songs.size();
  }

  public final Object getItem(int position)
  {
    return this.songs.get(position);
  }

  public final long getItemId(int position)
  {
    // The id is the position, so it follows the row rather than the song.
    return position;
  }

  public final View getView(int position, View view, ViewGroup parent)
  {
    if (view == null)
      view = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.songListItem, null);
    Song song = (Song)this.songs.get(position);
    ((TextView)view.findViewById(ViewIds.songTitle)).setText(song.getTitle());
    ((TextView)view.findViewById(ViewIds.artistName)).setText(song.getArtist());
    ((TextView)view.findViewById(ViewIds.rankText)).setText(String.valueOf(song.getRank()));
    ImageView thumbView = (ImageView)view.findViewById(ViewIds.albumThumb);
    // Requires artistsByName to hold an entry for every artist shown.
    String imgFileName = ((ArtistInfo)this.activity.application.artistsByName.get(song.getArtist())).getArtUri();
    try
    {
      // A missing image file clears the image, so a recycled row drops its earlier thumbnail.
      FileInputStream stream = this.activity.openFileInput(imgFileName);
      // If the file opens but does not decode, decodeStream returns null and the row keeps
      // whatever image it already had.
      Bitmap bitmap = BitmapFactory.decodeStream(stream);
      stream.close();
      if (bitmap != null)
      {
        bitmap.getScaledWidth(240);
        // Marking the bitmap as default density (160 dpi) makes the ImageView scale it to the
        // screen; for example on a 320 dpi screen a 100 px bitmap is drawn 200 px wide.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        thumbView.setImageBitmap(bitmap);
      }
    }
    catch (IOException e)
    {
      thumbView.setImageDrawable(null);
    }
    return view;
  }
}
