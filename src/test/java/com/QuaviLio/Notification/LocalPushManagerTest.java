/*
 * Tests for scheduling, looking up and cancelling local notifications. Each schedule call must
 * leave one wake-up alarm for the receiver and one record in the notification preferences. That
 * record is keyed by a prefix and a numeric id and holds the SKU. Ids fill the lowest free slot,
 * and PN_MAX_ID keeps the highest id ever used.
 */
package com.QuaviLio.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushManagerTest extends PluginTestBase
{
	@Test
	public void scheduleSetsAnAlarmForTheReceiverAndRecordsTheSku()
	{
		// System.out is swapped before the call and restored only after the main looper idles, so
		// the line printed when the scheduling task finishes is captured.
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		final long before = System.currentTimeMillis();
		MainActivity.ScheduleNotification("gold", "Title", "Message", 60, "ding");
		final long after = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		System.setOut(out);
		assertTrue(printed.toString(), printed.toString().contains("in onPostExecute done result true"));

		assertEquals(1, alarms().getScheduledAlarms().size());
		final ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The delay is given in seconds and added to wall-clock time: if before is 1000 and after
		// is 1005, a 60-second delay must trigger between 61000 and 61005 ms.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
		final Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LocalPushReceiver.class.getName(), sent.getComponent().getClassName());
		assertEquals("Title", sent.getStringExtra("TITLE"));
		assertEquals("Message", sent.getStringExtra("MESSAGE"));
		// With no earlier records, the first notification gets id 0, which is also the suffix of
		// its record key.
		assertEquals(0, sent.getIntExtra("ID", -1));
		assertEquals("ding", sent.getStringExtra("SOUND"));
		assertEquals("gold", prefs().getString("L_PN_0", null));
	}

	@Test
	public void theLowestFreeIdIsReusedAndTheHighestIsSaved()
	{
		MainActivity.ScheduleNotification("a", "A", "a", 10, null);
		MainActivity.ScheduleNotification("b", "B", "b", 10, null);
		MainActivity.ScheduleNotification("c", "C", "c", 10, null);
		// a, b and c take ids 0, 1 and 2, so the saved highest id is 2.
		assertEquals(2, prefs().getInt("PN_MAX_ID", -1));

		// Cancelling b frees id 1. The next schedule reuses it, and the saved maximum stays at 2.
		MainActivity.CancelNotification("b");
		MainActivity.ScheduleNotification("d", "D", "d", 10, null);
		assertEquals("L_PN_1", MainActivity.GetCurrentNotification("d"));
		assertEquals(2, prefs().getInt("PN_MAX_ID", -1));

		// Ids 0 to 2 are all taken now, so e gets 3 and the maximum rises to 3.
		MainActivity.ScheduleNotification("e", "E", "e", 10, null);
		assertEquals("L_PN_3", MainActivity.GetCurrentNotification("e"));
		assertEquals(3, prefs().getInt("PN_MAX_ID", -1));
	}

	@Test
	public void lookUpGivesTheLowestRecordOfASkuOrNull()
	{
		// A repeated SKU gets a second record (ids 0 and 1), and lookup returns the lower one. An
		// unknown SKU gives null.
		MainActivity.ScheduleNotification("twice", "T", "first", 10, null);
		MainActivity.ScheduleNotification("twice", "T", "second", 20, null);

		assertEquals("L_PN_0", MainActivity.GetCurrentNotification("twice"));
		assertNull(MainActivity.GetCurrentNotification("never"));
	}

	@Test
	public void cancelRemovesOnlyThatAlarmAndRecord()
	{
		MainActivity.ScheduleNotification("a", "A", "a", 10, null);
		MainActivity.ScheduleNotification("b", "B", "b", 10, null);

		// Only the alarm whose intent carries id 0 is removed, so the one left carries id 1.
		MainActivity.CancelNotification("a");

		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(1, shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent().getIntExtra("ID", -1));
		assertNull(MainActivity.GetCurrentNotification("a"));
		assertEquals("L_PN_1", MainActivity.GetCurrentNotification("b"));
	}

	@Test
	public void cancelAllRemovesEveryAlarmAndRecordButKeepsTheMaximum()
	{
		MainActivity.ScheduleNotification("a", "A", "a", 10, null);
		MainActivity.ScheduleNotification("b", "B", "b", 10, null);
		MainActivity.ScheduleNotification("c", "C", "c", 10, null);

		MainActivity.CancelAllNotification();

		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Every prefixed record key must be gone, while PN_MAX_ID, which lacks the prefix, keeps
		// its value of 2.
		for (String key : prefs().getAll().keySet())
			assertFalse(key, key.startsWith(LocalPushManager.NOTIFICATION_ID_PREFIX));
		assertEquals(2, prefs().getInt("PN_MAX_ID", -1));
	}
}
