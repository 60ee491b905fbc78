/*
 * Package-level aliases for the app's generated layout resource ids, one constant per layout.
 * Classes in this package refer to layouts through these names instead of R.layout.
 */
package com.pridarex.library.top100;

public final class LayoutIds {
	static final int main = R.layout.main;
	static final int eulaDialog = R.layout.eula_dialog;
	static final int splash = R.layout.splash;
	static final int songListItem = R.layout.song_list_item;
	static final int search_results = R.layout.search_results;
	static final int searchResultItem = R.layout.search_result_item;
	static final int artistListItem = R.layout.artist_list_item;
	static final int player = R.layout.player;
}
