/*
 * Player screen: it reads the chosen track, its 1-based rank and the whole track list from the
 * launching intent, fills the labels, and then starts and binds the playback service with the same
 * data. The buttons, the seek bar and a local "PLAYING" broadcast receiver are wired to helper
 * classes that read and write this activity's package-private fields directly (rank, songs,
 * player, task and label fields). updateTrackInfo shows the current track from songs[rank-1] and
 * the next one from songs[rank]. This class never assigns player, and onDestroy checks it for null
 * before use.
 */
package com.pridarex.library.top100;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalin.ads.ElvalinAdView;
import com.socialize.ActionBarUtils;
import com.socialize.Socialize;
import com.socialize.entity.Entity;

import java.util.ArrayList;

public class MusicPlayerActivity extends Activity {
	/**
	 * Set to true once bindService has been called; onDestroy reads it so that unbindService runs
	 * at most once.
	 */
	boolean bound;
	String albumThumbUri;
	String albumName;
	String songName;
	String singerName;
	ArrayList<SongTrack> songs;
	private BroadcastReceiver playingReceiver;
	TextView nextTrackText, statusText;
	TextView albumText, singerText, songText;
	/**
	 * 1-based position of the current track in songs; PreviousClickListener lowers it, and
	 * updateTrackInfo turns it into list indexes.
	 */
	int rank;
	SeekBar progressBar;
	ImageButton playPauseButton;
	ImageButton backButton;
	ImageButton forwardButton;
	TextView trackCounterText;
	String songUri;
	boolean isLocal;
	LyricsTask lyricsTask;
	CoverArtTask coverArtTask;
	/**
	 * URI of the track being played; it starts as the intent's songuri and is replaced when the
	 * previous button changes tracks.
	 */
	String currentUri;
	boolean fromNotification;
	/**
	 * Seek-bar updater; PreviousClickListener replaces it, and onDestroy asks the current one to
	 * stop.
	 */
	ProgressUpdateThread progressThread;
	ImageView coverImage;
	
	MediaPlayerService player;
	
	private ServiceConnection serviceConnection;
	
	/**
	 * The receiver and the connection are built once here so that the exact same objects are
	 * registered and bound in onCreate and then unregistered and unbound in onDestroy;
	 * unregistering requires the same instance that was registered.
	 */
	public MusicPlayerActivity() {
		super();
		playingReceiver = new TrackChangeReceiver(this);
		
		serviceConnection = new PlayerConnection(this);
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The receiver listens only through the app-local broadcast manager, so it sees only
        // PLAYING broadcasts sent within this process; onDestroy removes it.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        IntentFilter f = new IntentFilter("com.pridarex.library.top100.PLAYING");
        manager.registerReceiver(playingReceiver, f);
        
        Socialize.onCreate(this, savedInstanceState);
		Entity soEntity = Entity.newInstance(getString(StringIds.entity_key), getString(StringIds.entity_name));
		// The action-bar helper wraps the player layout and returns the combined view; because
		// that view becomes the content view, the findViewById calls below search inside it.
		View v = ActionBarUtils.showActionBar(this, LayoutIds.player, soEntity);
		
		this.setContentView(v);
		
		playPauseButton = (ImageButton)findViewById(ViewIds.prev_button);
		forwardButton = (ImageButton)findViewById(ViewIds.play_button);
		backButton = (ImageButton)findViewById(ViewIds.next_button);
		
		Intent callingIntent = getIntent();
		
		songName = callingIntent.getStringExtra("songname");
		singerName = callingIntent.getStringExtra("singername");
		albumName = callingIntent.getStringExtra("albumname");
		// A missing rank falls back to 1, the first track, which matches the 1-based indexing used
		// in updateTrackInfo.
		rank = callingIntent.getIntExtra("rank", 1);
		songUri = callingIntent.getStringExtra("songuri");
		albumThumbUri = callingIntent.getStringExtra("albumThumbUri");
		isLocal = callingIntent.getBooleanExtra("is_local", false);
		// songs must be non-null and hold at least rank entries, because updateTrackInfo indexes
		// songs[rank-1] without checks; for example, rank 3 needs a size of 3 or more.
		songs = callingIntent.getParcelableArrayListExtra("songs");
		
		currentUri = songUri;
		
		coverArtTask = new CoverArtTask(this);
		
		lyricsTask = new LyricsTask();
		
		songText = (TextView)findViewById(ViewIds.song_name);
		progressBar = (SeekBar)findViewById(ViewIds.seek_bar);
		singerText = (TextView)findViewById(ViewIds.singer_name);
		albumText = (TextView)findViewById(ViewIds.album_name);
		statusText = (TextView)findViewById(ViewIds.status);
		
		coverImage = (ImageView)findViewById(ViewIds.cover);
		nextTrackText = (TextView)findViewById(ViewIds.now_playing);
		trackCounterText = (TextView)findViewById(ViewIds.track_counter);
		
		// ad banner
		ElvalinAdView adView = new ElvalinAdView(this, 
                (getResources()).getString(StringIds.ad_id));
		adView.setDefaultRefreshRate();

		LinearLayout layout = (LinearLayout) findViewById(ViewIds.ad_container);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The banner is added at full width with wrap-content height inside the ad container.
		layout.addView(adView, params);
		
		fromNotification = callingIntent.getBooleanExtra("notif_call", false);
		// This call must come after every label lookup above; otherwise updateTrackInfo would call
		// setText on null views.
		updateTrackInfo();
		
		// The same intent first starts the service, so it keeps running on its own, and then binds
		// to it; with BIND_AUTO_CREATE, binding also creates the service if it is not yet running.
		Intent startService = new Intent(this, MediaPlayerService.class);
		startService.putExtra("singername", singerName);
		startService.putExtra("songname", songName);
		startService.putExtra("albumname", albumName);
		startService.putParcelableArrayListExtra("songs", songs);
		startService.putExtra("rank", rank);
		startService.putExtra("albumThumbUri", albumThumbUri);
		startService(startService);
		
		bindService(startService, serviceConnection, BIND_AUTO_CREATE);
		
		// bound is set as soon as bindService is called, and onDestroy relies on it to decide
		// whether to unbind.
		bound = true;
		
		// Each listener gets this activity and works directly on its fields and its player.
		playPauseButton.setOnClickListener(new PlayPauseListener(this));
			
		forwardButton.setOnClickListener(new NextClickListener(this));

		backButton.setOnClickListener(new PreviousClickListener(this));
		
		progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        final int order = Menu.NONE;
        // Adds one menu item with id 2, no group and no ordering preference, titled from a string
        // resource.
        menu.add(Menu.NONE, 2, order, getString(StringIds.menu_title));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);

        item.getItemId();

        return false;
    }

	@Override
	protected void onPause() {
		super.onPause();
		Socialize.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Socialize.onResume(this);
	}
	
	/**
	 * Fills the labels from the 1-based rank. With 5 songs and rank 2, the next label shows
	 * songs[2], the counter reads "Track 2 of 5", and the song, singer and album come from
	 * songs[1].
	 */
	final void updateTrackInfo() {
		// The next label is only written when a next track exists (rank < size). On the last track
		// it keeps its previous text.
		if (rank < songs.size()) {
			String nextSong = songs.get(rank).getSongName();
			String nextSinger = songs.get(rank).getSingerName();
			// String.valueOf turns a null next-song name into the text "null" instead of throwing.
			String nextInfo = new StringBuilder(String.valueOf(nextSong)).append(" : ").append(nextSinger).toString();
			nextTrackText.setText(nextInfo);
		}
		
		trackCounterText.setText("Track " + rank + " of " + songs.size());
		
		songText.setText(songs.get(rank - 1).getSongName());
		singerText.setText(songs.get(rank - 1).getSingerName());
		albumText.setText(songs.get(rank - 1).getAlbumName());
	}

	/**
	 * Teardown order: unbind, drop the receiver, cancel both background tasks, stop the service if
	 * it is still in a nonzero play state, stop the progress thread, and call super last.
	 */
	@Override
	protected void onDestroy() {
		
		Socialize.onDestroy(this);
		
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
		
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(playingReceiver);
		
		if (lyricsTask != null) {
			lyricsTask.cancel(true);
		}
		
		if (coverArtTask != null) {
			coverArtTask.cancel(true);
		}
		
		// The service is stopped only when the player reference exists and its play state is
		// nonzero; if the connection never set player, nothing is stopped here.
		if (player != null && player.getPlayState() != 0) {
			player.stopService(new Intent(this, MediaPlayerService.class));
		}
		
		// requestStop only sets a flag, so the thread ends at its next loop check, which can be up
		// to one sleep later.
		if (progressThread != null) {
			progressThread.requestStop();
		}
		
		super.onDestroy();
	}
	
}
