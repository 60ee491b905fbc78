/*
 * Dialog listener for a Facebook step in the com.parse package. When that step completes, it opens
 * an "apprequests" dialog whose message is the invite string with each asterisk replaced by the
 * app name. Errors and cancellation are only logged at debug level.
 */
package com.pridarex.library.top100;

import android.os.Bundle;
import android.util.Log;

final class InviteCallback implements com.parse.d.DialogListener {
	final Hot100ListActivity activity;
	
	InviteCallback(Hot100ListActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onComplete(Bundle data) {
        Bundle params = new Bundle();
        String text = activity.getString(StringIds.inviteMessage);
        text = text.replace("*", activity.getResources().getString(StringIds.appName));
        params.putString("message", text);
        // The null listener means the outcome of the request dialog is not observed.
        com.parse.Facebook.getInstance().dialog(activity, "apprequests", params, null);
    }

    @Override
    public final void onFacebookError(com.parse.d.FacebookError error) {
        Log.d("com.pridarex.library.top100", error.getMessage());
    }

    @Override
    public final void onError(com.parse.d.DialogError err) {
        Log.d("com.pridarex.library.top100", err.getMessage());
    }

    @Override
    public final void onCancel() {
        Log.d("com.pridarex.library.top100", "Canceled");
    }
}
