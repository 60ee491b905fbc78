/*
 * Broadcast receiver that, whenever it receives an intent, makes the owning artist list's adapter
 * redraw its rows from the data it currently holds.
 */
package com.pridarex.library.top100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ArtistListReceiver extends BroadcastReceiver {
	final ArtistListActivity artistList;

	ArtistListReceiver(ArtistListActivity artistList) {
		super();
		this.artistList = artistList;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		artistList.adapter.notifyDataSetChanged();
	}
}
