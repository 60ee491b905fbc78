/*
 * Robolectric tests of the ad banner view. Each test boots the stub host, gives the device a fixed
 * Android ID, builds an ElvalinAdView and waits on its adTask. It then checks the requests that
 * the replacement ad server recorded, picked out by device key and signature. The first test
 * builds the view in code: an unknown signature shows nothing, while the app's signature shows a
 * clickable image that opens the landing page, and a second request comes no sooner than five
 * seconds later. The second test passes attributes through a hand-compiled layout tag and checks
 * that they reach the request.
 */
package com.elvalin.ads;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pridarex.library.top100.R;
import com.pridarex.stubs.AndroidHost;
import com.pridarex.stubs.ReplacementServers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.res.android.DataType;
import org.robolectric.res.android.ResourceTypes.ResStringPool_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_attrExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_endElementExt;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_header;
import org.robolectric.res.android.ResourceTypes.ResXMLTree_node;
import org.robolectric.res.android.ResourceTypes.Res_value;

@RunWith(RobolectricTestRunner.class)
public class ElvalinAdViewTest {

	/** The ad requests this device made with the given signature. */
	private static List<Map<String, String>> requests(String sig) {
		// Filters all recorded ad requests, so requests from other devices or signatures don't
		// change the counts checked below.
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : ReplacementServers.adRequests()) {
			if ("ad-test-device".equals(r.get("unique_key")) && sig.equals(r.get("sig"))) {
				mine.add(r);
			}
		}
		return mine;
	}

	@Test
	public void playerBannerShowsAdOpensLandingAndReloadsAfterFiveSeconds() throws Exception {
		AndroidHost.boot();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		// The view sends this value as each request's unique_key and user_id; requests() filters
		// on the first, and the first test asserts the second.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ad-test-device");
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A fixed IMEI and line number, so the request's imei and min fields can be compared
		// exactly below.
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setLine1Number("5550100");

		ElvalinAdView unknown = new ElvalinAdView(activity, "unknown-sig");
		// get() only waits for the background load. AndroidHost.idle() then lets the main thread
		// catch up before the view's children are counted.
		unknown.adTask.get(10, SECONDS);
		AndroidHost.idle();
		assertEquals(1, requests("unknown-sig").size());
		// A signature the server does not know still sends exactly one request, but it adds no
		// child view.
		assertEquals(0, unknown.getChildCount());

		ElvalinAdView view = new ElvalinAdView(activity, activity.getString(R.string.ad_id));
		// Even with a refresh rate of 1, the final assertion expects at least five seconds between
		// the first ad and the refresh.
		view.refreshRate = 1;
		activity.setContentView(view);
		// Attaches the view and gives its window focus, as on a visible screen, before the first
		// load is awaited.
		controller.windowFocusChanged(true);
		// Kept so the polling loop below can tell when the view has swapped in a new task for the
		// refresh.
		AdLoadTask first = view.adTask;
		first.get(10, SECONDS);
		// The refresh interval is measured from here, after the first load has finished, so the
		// later >= 5000 ms check counts from when the ad could first appear.
		long shown = System.currentTimeMillis();
		AndroidHost.idle();

		Map<String, String> request = requests("top100-ad-sig").get(0);
		assertEquals("356938035643809", request.get("imei"));
		assertEquals("5550100", request.get("min"));
		assertEquals("ad-test-device", request.get("user_id"));
		// The loaded ad is the view's first child, an ImageView holding a decoded bitmap. Clicking
		// it must start an ACTION_VIEW intent for the landing URL, as AdClickListener builds.
		ImageView image = (ImageView) view.getChildAt(0);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://ads.example/landing.html", open.getDataString());

		// The main looper is not idled from here on, so no further refresh is scheduled.
		while (view.adTask == first && System.currentTimeMillis() - shown < 15000) {
			// Polls every 20 ms, for up to 15 s, until adTask is replaced. If it never is, the
			// get() below returns the first, finished task and the count of two fails.
			Thread.sleep(20);
		}
		view.adTask.get(10, SECONDS);
		assertTrue(System.currentTimeMillis() - shown >= 5000);
		// Two requests with the app's signature: the first load and one refresh.
		assertEquals(2, requests("top100-ad-sig").size());
	}

	/**
	 * The attribute set a layout inflater hands the view for a tag with these plain attributes.
	 * Robolectric.buildAttributeSet() puts every attribute in a namespace (and needs attr
	 * resources), but the view reads them with getAttributeValue(null, name), as aapt keeps
	 * attributes written without a namespace; so this compiles the tag the way aapt would.
	 */
	private static AttributeSet layoutAttributes(String... namesAndValues) throws Exception {
		// 16 KB leaves room for the string pool and one element with the ten attribute pairs that
		// the second test passes.
		final ByteBuffer buf = ByteBuffer.allocate(16384).order(ByteOrder.LITTLE_ENDIAN);
		ResStringPool_header.Writer strings = new ResStringPool_header.Writer();
		final ResXMLTree_attrExt.Writer start = new ResXMLTree_attrExt.Writer(buf, strings, null, "ElvalinAdView");
		// Arguments alternate name, value; an odd count makes namesAndValues[i + 1] throw. Each
		// value is stored as a string-typed attribute, and its pool index serves as both the raw
		// value and the typed value's data.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			int value = strings.string(namesAndValues[i + 1]);
			start.attr(-1, strings.uniqueString(namesAndValues[i]), value, new Res_value(DataType.STRING.code(), value), namesAndValues[i]);
		}
		final ResXMLTree_endElementExt.Writer end = new ResXMLTree_endElementExt.Writer(buf, strings, null, "ElvalinAdView");
		// Writes the header and string pool around one start node and its matching end node, so
		// the buffer holds a complete compiled document.
		ResXMLTree_header.write(buf, strings, () -> {
			ResXMLTree_node.write(buf, 0x0102, start::write);
			ResXMLTree_node.write(buf, 0x0103, end::write);
		});
		// Only the bytes written so far, up to buf.position(), form the XML block.
		XmlResourceParser parser = new XmlBlock(Arrays.copyOf(buf.array(), buf.position())).newParser();
		// Advances past the document start to the element's start tag. At that point the parser
		// serves as the AttributeSet for the tag's attributes.
		parser.next();
		parser.next();
		return parser;
	}

	@Test
	public void layoutAttributesGoIntoTheRequest() throws Exception {
		AndroidHost.boot();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ad-test-device");
		// Passes ten attributes. The XML name bodytype must come out as body_type in the request,
		// and refresh_rate is checked on the view's field instead.
		ElvalinAdView view = new ElvalinAdView(activity, layoutAttributes("signature", "xml-sig", "refresh_rate", "30",
				"age", "34", "zip", "94103", "gender", "f", "relationship", "single", "education", "college",
				"bodytype", "athletic", "country", "US", "state", "CA"));
		view.adTask.get(10, SECONDS);
		Map<String, String> request = requests("xml-sig").get(0);
		assertEquals("34", request.get("age"));
		assertEquals("94103", request.get("zip"));
		assertEquals("f", request.get("gender"));
		assertEquals("single", request.get("relationship"));
		assertEquals("college", request.get("education"));
		assertEquals("athletic", request.get("body_type"));
		assertEquals("US", request.get("country"));
		assertEquals("CA", request.get("state"));
		assertEquals(30, view.refreshRate);
	}
}
