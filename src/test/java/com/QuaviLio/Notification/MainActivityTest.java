/*
 * Tests the plug-in's lifecycle hooks and helper queries through the player activity. Start sets
 * the shared globals and reads stored ids. Pause and resume write the running flag. New intents
 * are counted only when they carry the Launch extra. The network, country and time helpers follow
 * Robolectric's shadows.
 */
package com.QuaviLio.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.prime31.UnityPlayerNativeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PluginTestBase
{
	@Test
	public void startSetsTheGlobalsAndLoadsTheSavedHighestId()
	{
		// As an earlier run leaves them: a record above the ids this run has seen.
		prefs().edit().putInt("PN_MAX_ID", 3).putString("L_PN_3", "late").commit();

		// Building a second player runs the plug-in's start again against the stored maximum of 3.
		// The record at id 3 must then be found.
		final UnityPlayerNativeActivity restarted = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

		assertSame(restarted, Globals.ac);
		assertSame(app, Globals.m_applicationContext);
		assertEquals("L_PN_3", MainActivity.GetCurrentNotification("late"));
	}

	@Test
	public void pauseAndResumeWriteTheRunningFlag()
	{
		player.pause();
		// Each default is the opposite of the expected value, so a missing key fails the
		// assertion.
		assertFalse(prefs().getBoolean("NOTIFICATION_APP_RUNNING", true));
		player.resume();
		assertTrue(prefs().getBoolean("NOTIFICATION_APP_RUNNING", false));
	}

	@Test
	public void onlyIntentsWithTheLaunchExtraAreCounted()
	{
		// The launch intent is counted once at creation and once more by newIntent. An intent
		// without Launch adds nothing, so the total is 2.
		final Intent launch = new Intent(app, UnityPlayerNativeActivity.class).putExtra("Launch", "Notification");
		Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup();
		assertEquals(1, MainActivity.getNotificationLaunchCount());

		player.newIntent(launch);
		player.newIntent(new Intent().putExtra("Other", "x"));
		assertEquals(2, MainActivity.getNotificationLaunchCount());
	}

	@Test
	public void connectionChecksFollowTheActiveNetwork()
	{
		final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(MainActivity.isConnected());
		assertTrue(MainActivity.isConnectedWifi());
		assertFalse(MainActivity.isConnectedMobile());

		// With no active network, the info is null and every connection check must return false
		// rather than fail.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(MainActivity.getNetworkInfo());
		assertFalse(MainActivity.isConnected());
		assertFalse(MainActivity.isConnectedWifi());
		assertFalse(MainActivity.isConnectedMobile());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void countryComesFromTheConfigurationLocale()
	{
		// The fr-rFR qualifier sets the configuration locale, so the country is its region code.
		assertEquals("FR", MainActivity.getCountry());
	}

	@Test
	public void timeIsWholeSecondsSinceBoot()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12345));
		// Long division drops the fraction: at 112345 ms since boot the expected value is 112, and
		// the 0.0 delta allows no remainder.
		assertEquals(SystemClock.elapsedRealtime() / 1000, MainActivity.getAndroidTime(), 0.0);
	}
}
