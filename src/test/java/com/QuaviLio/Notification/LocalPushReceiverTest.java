/*
 * Tests what happens when a scheduled alarm fires. A notification appears only when the running
 * flag was written as false, which pausing the player does. Its title, text, icon, flags, defaults
 * and tap intent all come from the schedule call. The record for the push is removed in every
 * case.
 */
package com.QuaviLio.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalPushReceiverTest extends PluginTestBase
{
	@Test
	public void anAlarmFiredWhilePausedShowsTheNotification()
	{
		MainActivity.ScheduleNotification("gold", "Title", "Message", 60, "ding");
		// Pausing writes the running flag as false, which is what lets the receiver post the
		// notification.
		player.pause();

		fire(0);

		final Notification shown = shown(0);
		assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message", shown.extras.getString(Notification.EXTRA_TEXT));
		// The icon is looked up by resource name, so the resource must exist (a nonzero id) and
		// match the small icon.
		final int icon = app.getResources().getIdentifier("lr_android_notifications", "drawable", app.getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, shown.getSmallIcon().getResId());
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// A sound was given, so vibration is added to the default sound.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, shown.defaults);
		final Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
		// The last saved intent is the one a tap opens: the player activity with a Launch extra.
		final Intent open = opens[opens.length - 1];
		assertEquals(UnityPlayerNativeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.hasExtra("Launch"));
		assertNull(MainActivity.GetCurrentNotification("gold"));
	}

	@Test
	public void nothingIsShownWhileRunningOrWhenTheFlagWasNeverWritten()
	{
		MainActivity.ScheduleNotification("a", "A", "a", 10, "ding");
		MainActivity.ScheduleNotification("b", "B", "b", 10, "ding");

		// Setup has resumed the player, so alarm 0 fires while the flag is true. The flag is
		// removed before alarm 1 fires, and both records are still cleared.
		fire(0);
		prefs().edit().remove("NOTIFICATION_APP_RUNNING").commit();
		fire(1);

		assertNull(shown(0));
		assertNull(shown(1));
		assertNull(MainActivity.GetCurrentNotification("a"));
		assertNull(MainActivity.GetCurrentNotification("b"));
	}

	@Test
	public void withoutASoundTheNotificationDoesNotVibrate()
	{
		MainActivity.ScheduleNotification("quiet", "Q", "q", 10, null);
		player.pause();

		fire(0);

		// With a null sound, only the default sound is set and there is no vibrate bit.
		assertEquals(Notification.DEFAULT_SOUND, shown(0).defaults);
	}
}
