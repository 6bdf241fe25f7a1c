package com.obvivio.lorexping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Starts the app as a user does, and waits for what its threads do. */
final class Launch {

	// SplashScreen, then the MCamView it opens. The listener flags are static: a screen that an
	// earlier test left set them, so they are cleared as a fresh process has them.
	static MCamView app() {
		MCamView.end_6039_thread = false;
		MCamView.end_6041_thread = false;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MCamView.class, next).setup().get();
	}

	// Waits up to 10 s for the condition, running the main looper's tasks meanwhile.
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, condition.getAsBoolean());
	}
}
