package com.pridarex.library.top100;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the main layout only. No tabs are set up and no data is loaded here.
 */
public class Top100LibraryActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.main);
        
        
    }
}
