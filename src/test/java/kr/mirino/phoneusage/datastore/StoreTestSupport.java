/*
 * Helpers shared by the store tests. setUp starts StandInServer, grants the phone-state permission
 * and gives the telephony shadow a device id; each test passes a different id. await then polls
 * until work from background threads has been delivered on the main looper.
 */
package kr.mirino.phoneusage.datastore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Shared by the store tests: the stand-in server, a device id, waiting for background work. */
public class StoreTestSupport {

	public static Application setUp(String deviceId) {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		return app;
	}

	/**
	 * Polls the condition every 20 ms of real time and fails with "timed out" after 15 seconds.
	 * The main looper is idled before the first check and after each sleep, so callbacks that
	 * background threads posted get run.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
