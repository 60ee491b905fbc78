/*
 * Forwards each click to the owning ArtistListActivity's onSearchRequested, so that a view can
 * open the activity's search.
 */
package com.pridarex.library.top100;

import android.view.View;

final class SearchClickListener implements android.view.View.OnClickListener
{

	final ArtistListActivity activity;
	
	@Override
	public final void onClick(View view) {
		activity.onSearchRequested();
	}

	
	SearchClickListener(ArtistListActivity activity)
	{
		super();
		this.activity = activity;
	}
}
