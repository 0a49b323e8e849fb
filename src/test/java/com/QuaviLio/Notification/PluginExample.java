/*
 * Runs the game-script calls in order and prints what each leaves behind. It schedules two pushes,
 * cancels one, fires the other while paused and taps it to relaunch, then reads the helper
 * queries. After that it gives focus so the bars hide, passes a portrait configuration and clears
 * all pushes.
 */
package com.QuaviLio.Notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.android.immersivemode.ImmersiveModeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Runs the plug-in in its host as a Unity game does: PluginTestBase has built and started the
 * player activity, which starts the plug-in; this does the game scripts' calls and prints the
 * results. Run it with: mvn -q test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample extends PluginTestBase
{
	@Test
	public void run()
	{
		// The delay is 3600 seconds, one hour. daily_gift takes id 0 and chest takes id 1.
		MainActivity.ScheduleNotification("daily_gift", "Daily gift", "Your gift is waiting", 3600, "default");
		MainActivity.ScheduleNotification("chest", "Chest ready", "Your chest is open", 600, null);
		System.out.println("scheduled: daily_gift as " + MainActivity.GetCurrentNotification("daily_gift")
				+ ", chest as " + MainActivity.GetCurrentNotification("chest"));

		// Cancelling daily_gift leaves only chest's alarm, and its lookup prints null.
		MainActivity.CancelNotification("daily_gift");
		System.out.println("cancelled daily_gift: lookup " + MainActivity.GetCurrentNotification("daily_gift")
				+ ", alarms left " + alarms().getScheduledAlarms().size());

		player.pause();
		// id 1 belongs to chest. Pausing first lets the receiver show it.
		fire(1);
		final Notification shown = shown(1);
		System.out.println("shown while paused: \"" + shown.extras.getString(Notification.EXTRA_TITLE) + "\" / \""
				+ shown.extras.getString(Notification.EXTRA_TEXT) + "\"");

		final Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
		// Resuming sets the running flag back. Delivering the tap intent then counts one
		// notification launch.
		player.resume().newIntent(opens[opens.length - 1]);
		System.out.println("launches from a notification: " + MainActivity.getNotificationLaunchCount());

		System.out.println("connected " + MainActivity.isConnected() + ", wifi " + MainActivity.isConnectedWifi()
				+ ", mobile " + MainActivity.isConnectedMobile() + "; country " + MainActivity.getCountry()
				+ "; seconds since boot " + MainActivity.getAndroidTime());

		player.windowFocusChanged(true);
		// The bars are hidden a second after focus, so the looper has to advance that far before
		// the flags are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("system UI flags after focus: 0x"
				+ Integer.toHexString(player.get().getWindow().getDecorView().getSystemUiVisibility()));
		final Configuration portrait = new Configuration(player.get().getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		ImmersiveModeActivity.onConfigurationChanged(portrait);
		System.out.println("portrait configuration handed to the activity");

		// Every remaining alarm is removed, so the count printed is 0.
		MainActivity.CancelAllNotification();
		System.out.println("all cancelled: alarms left " + alarms().getScheduledAlarms().size());
	}
}
