/*
 * Rebuilds SongTrack objects from a Parcel and makes SongTrack arrays, the factory Android uses to
 * unpack tracks passed in intents.
 */
package com.pridarex.library.top100;

import android.os.Parcel;
import android.os.Parcelable;

final class SongTrackCreator
	implements Parcelable.Creator
{

	public final Object[] newArray(int i)
	{
		return new SongTrack[i];
	}

	public final Object createFromParcel(Parcel parcel)
	{
		return new SongTrack(parcel);
	}

	SongTrackCreator()
	{
	}
}
