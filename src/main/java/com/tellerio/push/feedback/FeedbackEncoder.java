/*
 * Turns a string into Base64 of its UTF-8 bytes on one line with no line breaks, and returns an
 * empty string for null or empty input.
 */
package com.tellerio.push.feedback;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 反馈数据编码: UTF-8 文本的 Base64, 空数据得到空串.
 */
public final class FeedbackEncoder {

	public static String encode(String data) {
		if (TextUtils.isEmpty(data)) {
			return "";
		}
		try {
			return Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
