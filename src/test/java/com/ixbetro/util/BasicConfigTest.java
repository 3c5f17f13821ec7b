/*
 * Checks that BasicConfig, reading the raw resource "newbee_config" under a plain Application,
 * falls back to the default section when the SDK name is unknown.
 */
package com.ixbetro.util;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicConfigTest {
	private BasicConfig load(String sdk) {
		return new BasicConfig(RuntimeEnvironment.getApplication(), "newbee_config", "raw", sdk);
	}

	@Test
	public void unknownSdkFallsBackToDefault() {
		BasicConfig config = load("nosuchsdk");
		assertEquals("default", config.getString("QD_Name", ""));
		// Getting 0 rather than the passed 5 shows that QD_Code1 was found in the fallback
		// section, while a key that is missing returns the caller's default.
		assertEquals(0, config.getInt("QD_Code1", 5));
		assertEquals("none", config.getString("NoSuchKey", "none"));
	}
}
