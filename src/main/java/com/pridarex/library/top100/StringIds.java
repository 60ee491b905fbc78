/*
 * Package-level aliases for generated string resource ids. Each constant holds the id, not the
 * text, so the text still has to be resolved through a Context.
 */
package com.pridarex.library.top100;

public final class StringIds {
	static final int appName = R.string.app_name;
	static final int latestObjectId = R.string.latest_object_id;
	static final int inviteMessage = R.string.invite_message;
	static final int loading = R.string.loading;
	static final int entity_key = R.string.entity_key;
	static final int entity_name = R.string.entity_name;
	static final int ad_id = R.string.ad_id;
	static final int menu_title = R.string.menu_title;
}
