/*
 * Checks the launcher's tab wiring without opening any tab: the tab host must hold tabs tagged
 * "tid1" and "tid3", whose content intents name Hot100ListActivity and ArtistListActivity, and
 * each tab must have an indicator icon.
 */
package com.pridarex.library.top100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopmusicActivityTest {

	@Test
	public void launcherShowsHot100AndArtistsTabs() {
		TopmusicActivity activity = Robolectric.buildActivity(TopmusicActivity.class).setup().get();
		TabHost host = activity.getTabHost();
		// The content is read back as the intent the tab's spec recorded, and no activity is
		// created, so a fault that only shows once a tab's activity runs does not fail this test.
		Intent hot100 = shadowOf(shadowOf(host).getSpecByTag("tid1")).getContentAsIntent();
		Intent artists = shadowOf(shadowOf(host).getSpecByTag("tid3")).getContentAsIntent();
		assertEquals(Hot100ListActivity.class.getName(), hot100.getComponent().getClassName());
		assertEquals(ArtistListActivity.class.getName(), artists.getComponent().getClassName());
		assertNotNull(shadowOf(shadowOf(host).getSpecByTag("tid1")).getIndicatorIcon());
		assertNotNull(shadowOf(shadowOf(host).getSpecByTag("tid3")).getIndicatorIcon());
	}
}
