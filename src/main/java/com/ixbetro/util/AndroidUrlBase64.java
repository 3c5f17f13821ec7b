/*
 * Converts between text and URL-safe Base64 with android.util.Base64.
 */
package com.ixbetro.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * URL-safe Base64 (no line breaks) of UTF-8 text.
 */
public class AndroidUrlBase64 {
	/**
	 * '-' and '_' replace '+' and '/', and no newline is inserted, so the output fits in a URL as
	 * one line.
	 */
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), FLAGS);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decode(String text) {
		try {
			return new String(Base64.decode(text, FLAGS), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
