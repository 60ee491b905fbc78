package com.obvoro;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class DeviceIds {

    /**
     * Read and convert the specified input stream to a string.
     * @param inputStream the stream to read
     * @return the stream contents
     * @throws IOException if the input stream could not be read
     */
    public static String readStream(final InputStream inputStream)
            throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            for (int n; (n = inputStream.read(bytes)) != -1;) {
                out.write(bytes, 0, n);
            }
            return out.toString("UTF-8");
        }

    /**
     * Retrieves the device IMEI and hashes it with SHA-1. If it is not
     * available, returns null.
     *
     * @param context The application context.
     * @return the hashed IMEI or null.
     */
    public static String getHashedImei(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTelephonyMgr.getDeviceId();
        if (imei == null) return null;

        // Hash the IMEI with SHA-1
        String hashedImei = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(imei.getBytes(), 0, imei.length());
            byte[] sha1hash = md.digest();
            hashedImei = new BigInteger(1, sha1hash).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashedImei;
    }

    /**
     * Retrieves the {@code Secure.ANDROID_ID} and hashes it with SHA-1.
     *
     * @param context The application context.
     * @return the hashed {@code Secure.ANDROID_ID}.
     */
    public static String getHashedAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Hash the android id with SHA-1
        String hashedAndroidId = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(androidId.getBytes(), 0, androidId.length());
            byte[] sha1hash = md.digest();
            hashedAndroidId = new BigInteger(1, sha1hash).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashedAndroidId;
    }

    /**
    * Returns the connected mobile network operator, or an empty string
    *
    * @param context The application context.
    * @return the network operator or an empty string.
    */
    public static String getNetworkOperator(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = mTelephonyMgr.getNetworkOperator();
        if (TextUtils.isEmpty(networkOperator)) networkOperator = "";
        return networkOperator;
    }
}
