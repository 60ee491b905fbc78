/*
 * Receives tab changes for TopmusicActivity, but onTabChanged has an empty body, so changes have
 * no effect.
 */
package com.pridarex.library.top100;

final class TabChangeListener
	implements android.widget.TabHost.OnTabChangeListener
{

	final TopmusicActivity activity;

	public final void onTabChanged(String tabId)
	{
	}

	TabChangeListener(TopmusicActivity activity)
	{
		super();
		this.activity = activity;
	}
}
