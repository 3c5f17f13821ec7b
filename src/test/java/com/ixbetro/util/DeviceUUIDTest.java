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
public class DeviceUUIDTest {
	@Test
	public void keepsOneIdAcrossInstances() {
		Application app = RuntimeEnvironment.getApplication();
		String id = DeviceUUID.obtain(app).getDeviceUUID();
		assertFalse(StringUtil.isEmpty(id));
		assertEquals(id, DeviceUUID.obtain(app).getDeviceUUID());
		assertEquals(id, app.getSharedPreferences("device_id.xml", 0).getString("device_id", null));
	}
}
