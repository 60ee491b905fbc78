package com.elvalin.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ElvalinAdView extends LinearLayout {
    /**
     * The app signature issued by the ad network
     */
    String signature;

    /**
     * The URL of the ad, as returned by the ad server
     */
    String imageUrl;
    /**
     * The call to action when the user clicks on the ad
     */
    String landingUrl;

    /**
     * The refresh rate in seconds
     */
    int refreshRate;

    /**
     * The zipcode to set for OBA
     */
    String zip;

    /**
     * The user's age
     */
    int age;

    /**
     * The user's gender
     */
    String gender;
    /**
     * The user's relationship status
     */
    String relationship;
    /**
     * The user's educational level
     */
    String education;
    /**
     * The user's body type
     */
    String bodyType;
    /**
     * The country the user belongs to
     */
    String country;
    /**
     * The state the user belongs to
     */
    String state;

    Context context;
    AdLoadTask adTask;

    ImageView imageView;

    /**
     * @param context
     *            the {@link Context} the view runs in
     * @param signature
     *            the app signature
     */
    public ElvalinAdView(final Context context, final String signature) {
        super(context);
        this.context = context;
        this.signature = signature;
        this.adTask = new AdLoadTask(this);
        this.adTask.execute(new String[] { null, null, null });
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public ElvalinAdView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        signature = attrs.getAttributeValue(null, "signature");

        // Obtain the rest of the attributes
        String value = attrs.getAttributeValue(null, "refresh_rate");
        if (!TextUtils.isEmpty(value))
            try {
                refreshRate = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        value = attrs.getAttributeValue(null, "age");
        if (!TextUtils.isEmpty(value))
            try {
                age = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        zip = attrs.getAttributeValue(null, "zip");
        gender = attrs.getAttributeValue(null, "gender");
        relationship = attrs.getAttributeValue(null, "relationship");
        education = attrs.getAttributeValue(null, "education");
        bodyType = attrs.getAttributeValue(null, "bodytype");
        country = attrs.getAttributeValue(null, "country");
        state = attrs.getAttributeValue(null, "state");

        adTask = new AdLoadTask(this);

        adTask.execute(new String[0]);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public final void setDefaultRefreshRate() {
        // Set the refresh rate to 30 seconds
        refreshRate = 30;
    }

    static Bitmap downloadBitmap(String url) {
        final DefaultHttpClient client = new DefaultHttpClient();
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ElvalinBanner", "Error " + statusCode
                        + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            getRequest.abort();
            Log.w("ElvalinBanner", "Error while retrieving bitmap from " + url);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }
}
