/*
 * Button handler for an error dialog that retries by calling loadTop100 on the list activity,
 * whichever button id was pressed.
 */
package com.pridarex.library.top100;

import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
	final Hot100ListActivity activity;

	ErrorDialogListener(final Hot100ListActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.loadTop100();
	}
}
