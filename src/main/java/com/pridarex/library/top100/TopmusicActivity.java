/*
 * Main screen with two icon-only tabs, each hosting an embedded activity: one for the Hot 100 list
 * and one for the artist list. A tab-change listener built from this activity is attached.
 * onResume keeps the soft keyboard hidden each time the screen returns.
 */
package com.pridarex.library.top100;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

public class TopmusicActivity extends TabActivity {
	
	TabHost tabHost;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call sits
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
            
        setContentView(LayoutIds.main);
        
        Resources r = getResources();
        
        tabHost = getTabHost();
        
        // These tags are the identifiers TabHost reports for the tabs, for example to a tab-change
        // listener.
        TabHost.TabSpec hot100Tab = tabHost.newTabSpec("tid1");
        TabHost.TabSpec artistsTab = tabHost.newTabSpec("tid3");
        
        Drawable hot100Icon = r.getDrawable(DrawableIds.hot100_icon);  // Hot100 icon
        Drawable artistIcon = r.getDrawable(DrawableIds.artists_icon); // Artists icon
        
        // An empty label paired with an icon makes each tab indicator show only its icon.
        String blank = "";
        
        hot100Tab.setIndicator(blank, hot100Icon).setContent(new Intent(this, Hot100ListActivity.class));
        
        artistsTab.setIndicator(blank, artistIcon).setContent(new Intent(this, ArtistListActivity.class));
        
        // Tabs appear in the order they are added, so Hot 100 is first and is the tab shown at
        // start.
        tabHost.addTab(hot100Tab);
        tabHost.addTab(artistsTab);
        
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        
	}
	
	@Override
	protected void onResume() {
		// The always-hidden mode is applied on every resume so that the keyboard does not pop up
		// by itself when the screen comes back.
		super.onResume();
		// avoid keyboard auto popup
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
