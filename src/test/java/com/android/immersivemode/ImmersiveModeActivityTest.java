/*
 * Tests the immersive-mode hooks the player activity forwards. On start the screen is kept on and
 * resuming clears posted notifications. Gaining focus hides the system bars after one second, and
 * losing focus cancels that. A visibility change re-hides the bars only once fullscreen is
 * cleared. Configuration changes reach the current activity only in portrait.
 */
package com.android.immersivemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.QuaviLio.Notification.PluginTestBase;
import com.prime31.UnityPlayerNativeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeActivityTest extends PluginTestBase
{
	/**
	 * The full set of system UI flags the plug-in applies when it hides the bars.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN;

	/** Records the configurations that reach the activity. */
	public static class RecordingPlayer extends UnityPlayerNativeActivity
	{
		/**
		 * Stays null until a configuration reaches this activity.
		 */
		Configuration passedOn;

		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			// The superclass handles the change first, and the test then reads what was passed.
			super.onConfigurationChanged(newConfig);
			passedOn = newConfig;
		}
	}

	private View decor()
	{
		return player.get().getWindow().getDecorView();
	}

	private void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theScreenStaysOnNotificationsAreClearedAndFocusHidesTheBarsASecondLater()
	{
		assertTrue((player.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		final NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// A notification posted before pause and resume must be gone afterwards, since resuming
		// cancels all notifications.
		notifications.notify(7, new Notification());
		player.pause().resume();
		assertEquals(0, shadowOf(notifications).size());

		player.windowFocusChanged(true);
		// No flags are set at 999 ms. They appear exactly at 1000 ms, when the delayed hide runs.
		idle(999);
		assertEquals(0, decor().getSystemUiVisibility());
		idle(1);
		assertEquals(IMMERSIVE, decor().getSystemUiVisibility());
	}

	@Test
	public void losingFocusDropsThePendingHide()
	{
		player.windowFocusChanged(true);
		// Losing focus before the delay ends removes the pending hide, so nothing changes even
		// after 2000 ms.
		player.windowFocusChanged(false);
		idle(2000);
		assertEquals(0, decor().getSystemUiVisibility());
	}

	@Test
	public void theBarsAreHiddenAgainOnlyWhenFullscreenIsCleared()
	{
		// While the fullscreen flag is still reported, nothing is reapplied. A report of 0
		// restores the full set.
		decor().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(0, decor().getSystemUiVisibility());

		decor().dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor().getSystemUiVisibility());
	}

	@Test
	public void onlyAPortraitConfigurationIsPassedOn()
	{
		// Built after the base's player, so this is the most recently created activity, and the
		// test expects configurations to reach it.
		final RecordingPlayer recording = Robolectric.buildActivity(RecordingPlayer.class).setup().get();
		final Configuration landscape = new Configuration();
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		final Configuration portrait = new Configuration();
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;

		// A landscape change is dropped, and the portrait object itself is passed on unchanged.
		ImmersiveModeActivity.onConfigurationChanged(landscape);
		assertNull(recording.passedOn);
		ImmersiveModeActivity.onConfigurationChanged(portrait);
		assertSame(portrait, recording.passedOn);
	}
}
