/*
 * Finds timed lyrics for a track and shows them in step with playback. doInBackground takes title,
 * artist, album, a TextView, the player service and a track number. It searches a lyrics site
 * whose page is decoded as GBK, takes the first download link, and parses the LRC text into
 * parallel lists of whole-second times and lines. It then polls the player once a second and
 * publishes the line whose time matches the current second. pause and resume flip a flag read by
 * that loop, and cancel ends it.
 */
package com.pridarex.library.top100;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  final class  LyricsTask extends AsyncTask{
	
	String title;
	String artist;
	String album;
	/**
	 * Incremented on each unpaused tick and set by resume; the line lookup reads the player's
	 * position instead of this field.
	 */
	int position;
	/**
	 * Parallel with lines: times.get(i) is the whole second at which lines.get(i) appears, and a
	 * line carrying several time tags is added once per tag.
	 */
	Vector times;
	Vector lines;
	int trackNumber;
	
	MediaPlayerService service;
	/**
	 * Volatile because pause and resume run on the UI thread while the polling loop reads the flag
	 * on the worker thread.
	 */
	volatile boolean paused;
	TextView lyricView;
	
	/**
	 * Captures the text between the download path and the closing quote of an href; the non-greedy
	 * group stops at the first closing quote.
	 */
	public static final Pattern downloadLinkPattern = Pattern.compile("href=\"/download/lrc/([\\d\\D]+?)\">");
	static String lrcBaseUrl = "http://lyrics.example/lrc/";
	static String searchUrlFormat = "http://www.lrc123.com/?keyword=%s&page=1&field=all";

	/**
	 * Reads the URL as text in the platform default charset and keeps a newline after each line so
	 * parseLyrics can split it again. On IOException it returns whatever was read so far, possibly
	 * an empty string.
	 */
	private static String fetchText(String url) {
		StringBuffer content = new StringBuffer();
		try {
			URL u = new URL(url);
			BufferedReader br = new BufferedReader(new InputStreamReader(u
					.openStream()));
			String s = "";
			while ((s = br.readLine()) != null) {
				content.append(s);
				content.append('\n');
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.toString();
	}
	
	/**
	 * Decodes the page as GBK and joins lines with no separator, so the link pattern runs over one
	 * continuous string. Failures return partial or empty text.
	 */
	private static String fetchGbkText(String url) {
		StringBuffer content = new StringBuffer();
		try {
			URL u = new URL(url);
			BufferedReader br = new BufferedReader(new InputStreamReader(u
					.openStream(), "GBK"));
			String s = "";
			while ((s = br.readLine()) != null) {
				content.append(s);
			}
			br.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			System.out.println(e);
		}
		return content.toString();
	}

	private Void fetchAndSync(Object... args) {
		times = new Vector();
		lines = new Vector();
		title = (String) args[0];
		artist = (String) args[1];
		album = (String) args[2];
		lyricView = (TextView) args[3];
		service = (MediaPlayerService) args[4];
		trackNumber = (Integer)args[5];

		String songName = title + " " + artist;
		String lyricsFileName = String.valueOf((title + artist + album).hashCode()) + ".lrc";

		String q = null;
		try {
			q = URLEncoder.encode(songName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String lrcLink = null;

		Matcher m = downloadLinkPattern.matcher(fetchGbkText(String.format(
				searchUrlFormat, q)));
		// The loop breaks after the first match, so only the first download link on the results
		// page is used.
		while (m.find()) {
			lrcLink = m.group(1);
			System.out.println(m.group(1));
			break;
		}
		if (lrcLink != null) {
			parseLyrics(fetchText(String.format("http://www.lrc123.com/download/lrc/%s", lrcLink)));
		}
		// If there are no timed lines, the view gets a fallback message once and the task ends.
		// With two or more entries, the second entry is removed from both lists, which keeps them
		// aligned.
		if (times == null || times.size() == 0) {
			publishProgress(new String[] { "No Lyrics Found" });
			return null;
		} else if (times.size() > 1 && lines.size() > 1) {
			times.remove(1);
			lines.remove(1);
		}
		position = 0;
		while (!isCancelled()) {
			if (!paused) {
				int realPosition;
				if (service != null) {
					// Integer division by 1000 gives whole seconds; for example 65400 becomes 65,
					// which matches a line tagged [01:05.20].
					realPosition = service.getCurrentPosition() / 1000;
				} else {
					realPosition = 0;
				}
				// Only an exact second match publishes, and indexOf returns the first entry for
				// that second. If two lines share a second, only the earlier one is shown, and a
				// second that is not sampled shows nothing new.
				if (times.contains(realPosition)) {
					int lineIndex = times.indexOf(realPosition);
					publishProgress(new String[] { (String) lines.get(lineIndex) });
				}
				
				position++;
			}
			try {
				// The loop keeps sleeping while paused. cancel(true) interrupts the sleep, the
				// exception is printed, and the next isCancelled check ends the loop.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Groups 2, 3 and 4 are the minutes, seconds and hundredths of a tag such as [01:05.20].
	 */
	private static final Pattern timeTagPattern = Pattern.compile("(\\[([\\d]+):([\\d]+)\\.([\\d]+)\\])");
	/**
	 * Group 1 is a run of bracketed time tags and group 2 is the text after it up to the next
	 * bracket. Tags with letters, such as [ar:...], and tag-only lines with no text do not match.
	 */
	private static final Pattern lyricLinePattern = Pattern.compile("(\\[[\\d:.\\s\\[\\]]*\\])([^\\[\\]]+)");

	/**
	 * Rebuilds times and lines from the LRC text, one line at a time.
	 */
	private String parseLyrics(String lyrics) {
		InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(lyrics.getBytes());
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line; 
           times = new Vector();
           lines = new Vector();
            while ((line = br.readLine()) != null) {
                sb.append(line);
                Matcher m = lyricLinePattern.matcher(line);
                if (m.find()) {
                
	                if (m.groupCount() == 2) {
	                	 String timestamps = m.group(1);
	                	 String lineText = m.group(2);
	                	 Matcher tag = timeTagPattern.matcher(timestamps);
	                	 while (tag.find()) {
	 	                	// The time is counted in hundredths: [01:05.20] gives 1*6000 + 5*100 +
	 	                	// 20 = 6520, which divided by 100 is 65.2 and is truncated to 65.
	 	                	int time = Integer.parseInt(tag.group(2)) * 60 * 100 + Integer.parseInt(tag.group(3)) * 100 + Integer.parseInt(tag.group(4));
	 	                	float seconds = ((float) time) / 100;
	 	                	times.add((int) seconds);
	 	                	lines.add(lineText);
	                	 }
	                }
                }
            } 
           
        } catch (Exception e) {            
           // Any parse failure, such as a number too large for int, stops parsing, and entries
           // added before it are kept.
           System.err.println("Error: " + e.getMessage());
        } finally {        	
        	if (inputStream != null) {
        		try {
        			inputStream.close();
        		} catch (IOException e1) {					
        			e1.printStackTrace();
        		}
        	}
        }
		// The result is carried in times and lines; the return value is always null.
		return null;
	}

	@Override
	protected Object doInBackground(Object... args) {
		return fetchAndSync(args);
	}
	
	@Override
	protected void onProgressUpdate(Object[] progress) {
		// Every publishProgress call in this class passes a one-element String array, and this
		// method runs on the UI thread, where the TextView may be changed.
		String[] params = (String[]) progress;
		lyricView.setText(params[0]);
	}
	public void pause() {
		paused = true;
		
	}

	/**
	 * Only clears the flag and stores the position; lines resume with the next poll, which reads
	 * the player position again.
	 */
	public void resume(int position) {
		paused = false;
		this.position = position;
		
	}
}
