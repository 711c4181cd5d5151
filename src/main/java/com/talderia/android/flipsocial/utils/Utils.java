/*
 * Static helpers for the version code, MD5 names, ids unique within the process, and Java
 * serialization to and from byte arrays. Failures are passed to L.d and return 0 or null; md5
 * instead rethrows them unchecked.
 */
package com.talderia.android.flipsocial.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicLong;

public class Utils {
	/**
	 * Starts at 0, so the first getOID returns 1; the atomic increment keeps ids distinct across
	 * threads, and they count again from 1 in a new process.
	 */
	private static final AtomicLong _oid = new AtomicLong();

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (Exception e) {
			L.d(e);
			return 0;
		}
	}

	/**
	 * Lowercase hex MD5 of the text; cache files are named by it.
	 */
	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// For a negative byte, %02x prints its unsigned two-digit value (-1 gives ff), so
				// the result is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A number unique to each call, so each MuralItem gets its own.
	 */
	public static long getOID() {
		return _oid.incrementAndGet();
	}

	public static byte[] serializeObject(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// The object stream is closed before toByteArray so that its buffered bytes have
			// reached bos.
			out.close();
			return bos.toByteArray();
		}
		catch (Exception e) {
			L.d(e);
			return null;
		}
	}

	public static Object deserializeObject(byte[] b) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			Object o = in.readObject();
			in.close();
			return o;
		}
		catch (Exception e) {
			L.d(e);
			return null;
		}
	}
}
