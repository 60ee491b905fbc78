package com.pridarex.library.top100;

import android.os.Bundle;
import android.util.Log;

final class InviteCallback implements com.parse.d.e {
	final Hot100ListActivity activity;
	
	InviteCallback(Hot100ListActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void a(Bundle data) {
        // The incoming bundle is ignored. Every "*" in the invite text becomes the app name, and
        // the text is sent under "message" with "apprequests".
        Bundle params = new Bundle();
        String text = activity.getString(StringIds.inviteMessage);
        text = text.replace("*", activity.getResources().getString(StringIds.appName));
        params.putString("message", text);
        com.parse.x.a().a(activity, "apprequests", params, null);
    }

    @Override
    public final void a(com.parse.d.f error) {
        Log.d("com.pridarex.library.top100", error.getMessage());
    }

    @Override
    public final void a(com.parse.d.a err) {
        Log.d("com.pridarex.library.top100", err.getMessage());
    }

    @Override
    public final void a() {
        Log.d("com.pridarex.library.top100", "Canceled");
    }
}
