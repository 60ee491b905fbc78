/*
 * The start: runs the replacement servers on stubs/data and launches the app's launcher under
 * Robolectric, printing what the screen shows. Run it with `mvn -B -q test -Dtest=AppStart`.
 */
package com.pridarex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridarex.library.top100.Hot100ListActivity;
import com.pridarex.library.top100.R;
import com.pridarex.library.top100.TopmusicActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		AndroidHost.boot();
		TopmusicActivity tabs = Robolectric.buildActivity(TopmusicActivity.class).setup().get();
		final Hot100ListActivity hot100 = AndroidHost.openTab(tabs, "tid1");
		Dialog eula = ShadowDialog.getLatestDialog();
		if (eula != null && eula.isShowing()) {
			System.out.println("[dialog] " + ((TextView) eula.findViewById(R.id.eula_text)).getText());
			System.out.println("[pressing Accept]");
			eula.findViewById(R.id.accept).performClick();
		}
		final ListView list = (ListView) hot100.findViewById(R.id.main);
		AndroidHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}, 30000);
		System.out.println("[Hot 100]");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.rank_text)).getText() + ". "
					+ ((TextView) row.findViewById(R.id.song_title)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.artist_name)).getText());
		}
	}
}
