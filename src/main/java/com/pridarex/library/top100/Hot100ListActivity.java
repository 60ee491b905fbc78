package com.pridarex.library.top100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obvoro.PushScheduler;
import com.parse.Parse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Hot100ListActivity extends Activity implements EulaCallback {
	TopMusicApplication application;
	SongListAdapter adapter;
	ListView listView;
	ImageButton button;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot100_list);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		application = (TopMusicApplication)this.getApplication();
		listView = (ListView)findViewById(R.id.main);
		listView.setClickable(true);
		button = (ImageButton)findViewById(R.id.searchbutton);
		 // The 'technical' search provided by the system
		button.setOnClickListener(new Hot100SearchClickListener(this));
		EulaDialog.show(this); // Show the EULA (lazy)
        // Initialize Push Notifications
        Parse.initialize(this, this.getString(R.string.parse_application_id), 
        		this.getString(R.string.parse_client_key));
        listView.setOnItemClickListener(new SongClickListener(this));
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
	}

	private void checkPrerequisites() {
		//If the user accepted push, set it up:
		SharedPreferences settings = getSharedPreferences("eula", MODE_PRIVATE);
		boolean accepted = settings.getBoolean("push.accepted", false);
		if (accepted) {
			PushScheduler ns = 
					new PushScheduler(this, 
							getResources().getString(R.string.obvoro_signature));
			ns.scheduleNotifications();
		}
		// Check for network connectivity
		if (!TopMusicApplication.isNetworkAvailable(this)) {
			showDialog(1); // Show error dialog
		} else {
			loadTop100();
		}
		
	}
	
	final void loadTop100() {
		LoadSongsTask task = new LoadSongsTask(this);
		task.execute();
	}
	
	@Override
	public final void onAccepted() {
		this.checkPrerequisites();
	}
	
	
	@Override
	public final void onDeclined() {
		this.checkPrerequisites();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);	
		menu.add(Menu.NONE,2,Menu.NONE, getString(R.string.menu_global_search))
		.setIcon(R.drawable.search);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);  
		switch(item.getItemId()) {
			case 2:
				onSearchRequested();
				return true;
		}
		return false;
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle searchBundle = new Bundle();
		// Caller id 1: the main list
		searchBundle.putInt("com.pridarex.library.top100.PARAM_CALLER", 1);
		startSearch(null, false, searchBundle, false);
		return true;
	}
	
	@Override
    public Dialog onCreateDialog(int id) {
		AlertDialog errorDialog = null;
		AlertDialog.Builder builder = null;
		
        switch (id) {
            case 1: // network error
            	builder = new AlertDialog.Builder(this);
            	builder.setTitle(R.string.app_name);
            	builder.setMessage(getResources().getString(R.string.network_error));
            	// We only want an OK button, cancelling should kill the dialog.
            	builder.setPositiveButton(R.string.global_ok, new ErrorDialogListener(this));
            	errorDialog = builder.create();
                break;
            
        }
        return errorDialog;
     }
	
	 // Show the local songs when nothing was loaded, else parse the loaded data
		public final void processPlaylist(String playlistId, ArrayList songs) {
			if (playlistId == null && songs.isEmpty()) {
				// There was an error, or the user is offline
				this.showResults(null);
				// On every third recorded launch, ask the user to pass the app around
				SharedPreferences settings = getSharedPreferences("AppLaunches", MODE_PRIVATE);
				Map launches =  settings.getAll();
				if ((launches.values().size() % 3) == 0) {
	            	com.parse.Facebook.initialize(getResources().getString(R.string.coupon_text));
	            	com.parse.Facebook.getInstance().authorize(this, 
	            			new InviteCallback(this));
				}
			} else {
				songs.add(0, playlistId);
				// Parse the data on the background
				DataLoadTask parseTask = new DataLoadTask(this);
				parseTask.execute((String[]) songs.toArray(new String[songs.size()]));
			}
		}
		
		// Display the local songs
		public final void showResults(HashMap thumbsList){
			this.application.loadAllSongs();
			this.adapter = new SongListAdapter(this, this.application.localSongs);
			listView.setAdapter(this.adapter);
			if (thumbsList != null) {
				// Begin downloading images
				ImageDownloadTask thumbs = new ImageDownloadTask(this);
				thumbs.execute(new HashMap[] { thumbsList });
			}
			//Register time for stats and activity notification
			Date now = new Date(); 
			SharedPreferences settings = getSharedPreferences("AppLaunches", MODE_PRIVATE);
			SharedPreferences.Editor launchesEditor = settings.edit();
			launchesEditor.putLong(now.toString(), now.getTime());
			launchesEditor.commit();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  com.parse.Facebook.authorizeCallback(requestCode, resultCode, data);
		}
		

}
