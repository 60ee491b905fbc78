package com.utils.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names and fills the cache files of downloaded images.
 */
public final class CacheUtils {
	private CacheUtils() {
		super();
	}

	/**
	 * One plain file name per URL: the hex MD5 of the URL, so it holds no path separators.
	 */
	public static String fileNameForUrl(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			return "cache_" + new BigInteger(1, digest).toString(16) + ".img";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
