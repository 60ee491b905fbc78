package com.pridarex.library.top100;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener
{
	/**
	 * The system media player
	 */
	MediaPlayer player;
	/**
	 * Flag that identifies if a new source is ready for playback
	 */
	boolean isPrepared;
	/**
	 * Local playing (or remote if this is {@code false})
	 */
	boolean isLocal;
	/**
	 * The current play state of the player
	 */
	int playState;
	
	/**
	 * A pairing binder
	 */
	private final IBinder binder = new PlayerBinder(this);
	
	/**
	 * The source of the stream. This can be a local or remote URL
	 */
	String mediaUrl;
	
	// Notification stuff
	NotificationManager notificationManager;
	int notificationId = 101;
	String songName;
	String singerName;
	String albumName;
	int rank;
	String albumThumbUri;
	
	ArrayList songs;
	
	@Override
	public void onCreate() {
		player = new MediaPlayer();
		this.notificationManager = 
			  (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		player.setOnBufferingUpdateListener(new BufferingListener(this));
		player.setOnCompletionListener(this);
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			songName = intent.getStringExtra("songname");
			singerName = intent.getStringExtra("singername");
			albumName = intent.getStringExtra("albumname");
			rank = intent.getIntExtra("rank", 0);
			songs = intent.getParcelableArrayListExtra("songs");
			albumThumbUri = intent.getStringExtra("albumThumbUri");
		}
        return Service.START_STICKY;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}
	
	@Override
	public void onDestroy() {
		// Play state 2: stopped
		if (playState != 2) {
			player.stop(); // Automatically stop playing
		}
		player.stop();
		player.release();
		this.notificationManager.cancel(this.notificationId);
	}
	
	public final void setLocal(final boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	protected final void setMediaUrl(String mediaUrl){
		this.mediaUrl = mediaUrl;
	}
	
	protected final String getMediaUrl(){
		return this.mediaUrl;
	}
	
	protected final void setRank(int rank) {
		this.rank = rank;
	}
	
	protected final void setTrack(SongTrack track) {
		this.singerName = track.getSingerName(); 
        this.albumName = track.getAlbumName();
        this.songName = track.getSongName();
	}
	
	protected final void prepareAndPlay() {
        try {
        	if (this.player != null) {
        		this.player.stop();
        		this.player.release();
        	}
        	this.player = new MediaPlayer();
        	this.player.setOnCompletionListener(this);
        	this.player.setOnBufferingUpdateListener(new BufferingListener(this));
        	isPrepared = false;
        	player.setOnPreparedListener(new PreparedListener(this));
			player.setDataSource(mediaUrl);
			player.prepareAsync();
			playState = 1;
		}
        catch (IOException e) {
			Log.v("MediaPlayer", e.toString());
		} catch (IllegalArgumentException e) {
			Log.v("MediaPlayer", e.toString());
		} 
	}
	
	/**
	 * Starts playing the song.
	 * @return {@code true} if playing has started correctly.
	 */
	protected final boolean startPlaybackThread() {
		new PlaybackStarter(this).start();
		return true;
	}
	
	protected final boolean pause() {
		player.pause();
		playState = 1;
		notificationManager.cancel(notificationId);
		return true;
	}
	
	protected final void stop() {
		// Play state 2: stopped
		if (playState != 2) {
			player.stop();
			playState = 2;
		}
	}
	
	protected final void seekTo(int millisec) {
		player.seekTo(millisec);
	}
	
	protected final int getPlayState() {
		return playState;
	}
	
	protected final int getDuration() {
		int duration = 0;
		try {
			duration = player.getDuration();
		} catch (IllegalStateException e) {
			return duration;
		}
		return duration;
	}
	
	protected final int getCurrentPosition() {
		int currentPosition = 0;
		try {
			currentPosition = player.getCurrentPosition();
		} catch (IllegalStateException e) {
			return currentPosition;
		}
		return currentPosition;
	}
	
	/**
	 * Shows a notification, tagged with the song name and singer.
	 */
	public final void showNotification() {
		// Create the notification
		Notification notification = new Notification(R.drawable.statusbar, this.songName + " - " + this.singerName, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Define what we show when it's clicked: the player
		Intent launchPlayer = new Intent(this, MusicPlayerActivity.class);
		launchPlayer.putExtra("notif_call", true);
		launchPlayer.putExtra("singername", this.singerName);
		launchPlayer.putExtra("songname", this.songName);
		launchPlayer.putExtra("albumname", this.albumName);
		launchPlayer.putExtra("rank", this.rank);
		launchPlayer.putExtra("is_local", this.isLocal);
		launchPlayer.putParcelableArrayListExtra("songs", this.songs);
		launchPlayer.putExtra("albumThumbUri", this.albumThumbUri);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, 
				launchPlayer, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, this.songName, 
				this.singerName, 
				pIntent);
		this.notificationManager.notify(this.notificationId, notification);
		// Fire also a broadcast notification so the player can refresh itself
		Intent notifying = new Intent("com.pridarex.library.top100.PLAYING");
		notifying.putExtras(launchPlayer.getExtras()); // Just ship the intent with the notification so we don't have to check a lot.
		LocalBroadcastManager lcm = LocalBroadcastManager.getInstance(this);
		lcm.sendBroadcast(notifying);
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Play the next track in the list; stop after the last one
		if (this.rank + 1 <= this.songs.size()) {
			this.rank++;
		} else {
			return;
		}
		SongTrack songTrack = (SongTrack) this.songs.get(this.rank - 1);
		this.mediaUrl = songTrack.getSongUri();
		this.setTrack(songTrack);
		this.stop();
		this.prepareAndPlay();
		this.startPlaybackThread();
	}
}
