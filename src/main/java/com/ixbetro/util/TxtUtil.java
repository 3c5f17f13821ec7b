package com.ixbetro.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TxtUtil {
	/**
	 * The whole file as UTF-8 text.
	 */
	public static String readTxt(File file) throws IOException {
		// The stream is opened here and closed by readTxt.
		return readTxt(new FileInputStream(file));
	}

	/**
	 * The rest of the stream as UTF-8 text; the stream is closed.
	 */
	public static String readTxt(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Bytes are collected first, so multibyte characters split across reads still decode
			// correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
