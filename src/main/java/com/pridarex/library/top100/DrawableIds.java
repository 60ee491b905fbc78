/*
 * Package-level aliases for the app's drawable resource ids: two icons plus the play and pause
 * images.
 */
package com.pridarex.library.top100;

public final class DrawableIds {
	static final int hot100_icon = R.drawable.hot100_icon;
	static final int artists_icon = R.drawable.artists_icon;
	static final int pauseIcon = R.drawable.pause;
	static final int playIcon = R.drawable.play;
}
