/*
 * Click handler that opens the search UI by calling onSearchRequested on the list activity.
 */
package com.pridarex.library.top100;

import android.view.View;

final class Hot100SearchClickListener implements View.OnClickListener {
	final Hot100ListActivity activity;
	
	Hot100SearchClickListener(Hot100ListActivity activity) {
		super();
		this.activity = activity;
	}
	
    public final void onClick(View v) {
    	activity.onSearchRequested();
    }
}
