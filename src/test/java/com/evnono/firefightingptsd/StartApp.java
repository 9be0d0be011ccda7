package com.evnono.firefightingptsd;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric, the Android host here; its name keeps it out of the default test
 * run. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Loaded: " + shadowOf(activity.mWebView).getLastLoadedUrl());
		System.out.println("Android bridge registered: "
				+ (shadowOf(activity.mWebView).getJavascriptInterface("Android") != null));
	}
}
