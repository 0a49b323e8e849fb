package com.QuaviLio.Notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/*
 * Starts the plug-in as its host does, through the player activity's lifecycle, and runs the
 * AsyncTasks on the calling thread so that a scheduled alarm and its record exist on return.
 */
public abstract class PluginTestBase
{
	protected Application app;
	protected ActivityController<UnityPlayerNativeActivity> player;

	@Before
	public void startPlayer()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		player = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
	}

	protected static SharedPreferences prefs()
	{
		return LocalPushManager.getNotificationPrefs();
	}

	protected ShadowAlarmManager alarms()
	{
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	/** Fires the alarm scheduled with this push id and delivers its broadcast. */
	protected void fire(int pushID)
	{
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("ID", -1) == pushID)
				alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Notification shown(int pushID)
	{
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(pushID);
	}
}
