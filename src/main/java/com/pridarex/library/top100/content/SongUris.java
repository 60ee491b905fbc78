/*
 * Content URI of the songs table, built from the provider's authority.
 */
package com.pridarex.library.top100.content;

import android.net.Uri;

public final class SongUris {
	public static final Uri CONTENT_URI = Uri.parse("content://" + TopMusicProvider.AUTHORITY + "/songs");
}
