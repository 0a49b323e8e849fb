package com.QuaviLio.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;

/*
This is for local push notifications.
There are a few global preperties to know about:
(1) Pnid which is the sequencial number posted and which must start at 0 and increment for each one. This is 
used to properly cancel them.
(2) SKU - the ID the game is trying to post - Use this to check if it has
already been posted.
For each notification posted a sharedPreferences is stored and the key is 'L_PN_#ID'' and Value is SKU.
 */
public class LocalPushManager 
{
	/**
	 * Keys are this prefix plus the numeric push id, e.g. "L_PN_3". The cancel code parses the id
	 * back from the text after the prefix, so keys must keep this form.
	 */
	public static final String NOTIFICATION_ID_PREFIX = "L_PN_";			// Used as KEY to store ID
	private static final String NOTIFICATION_PREFS_NAME = "LOCAL_PUSH_NOTIFICATION";
	/**
	 * This key holds the highest push id handed out so far. Every lookup loop scans ids 0 through
	 * that value.
	 */
	private static final String NOTIFICATION_MAX_ID = "PN_MAX_ID";
	
	public LocalPushManager()
	{
		
	}
	/**
	 * This is the highest push id in use. initLocalPN loads it and Schedule raises it. Scans stop
	 * here, so a record with a higher id would never be found or cancelled.
	 */
	static private int mPNID = 0;
	static public SharedPreferences getNotificationPrefs()
	{
		return Globals.m_applicationContext.getSharedPreferences(NOTIFICATION_PREFS_NAME, Context.MODE_PRIVATE);
	}	
	
	/**
	 * Without an application context this leaves mPNID unchanged.
	 */
	static public void initLocalPN()
    {
		if ( Globals.m_applicationContext != null )
		{
			final SharedPreferences prefs = getNotificationPrefs();
			mPNID = prefs.getInt(NOTIFICATION_MAX_ID, 0);
		}
    }	

	/**
	 * Returns the lowest id in 0..mPNID that has no stored key, or mPNID+1 when all are taken.
	 * With mPNID 2 and keys L_PN_0 to L_PN_2 stored it returns 3. Once L_PN_1 is deleted it
	 * returns 1, so ids are reused.
	 */
	static private int getID()
	{
		// Get the sequential id for this new PN
		final SharedPreferences prefs = getNotificationPrefs();
		// Get all our notifications
		final Map<String,?> prefMap= prefs.getAll();
		int i = 0;
		// Find the lowest unused id
		if ( prefMap != null )
		{
			do
			{
				final String CheckKey = NOTIFICATION_ID_PREFIX + i;
				
				if ( false == prefMap.containsKey(CheckKey))
					return i;
			
	         	i++;
			}while ( i < mPNID + 1 );
		}

		return i;
	}
	
	/**
	 * The alarm is set on an AsyncTask, so this returns before the alarm and its record exist. The
	 * int seconds is boxed to Integer to match the cast in doInBackground.
	 */
	static public void ScheduleNotification(String sku, String title, String message, int seconds, String sound)
	{
		(new LocalPushManager()).new AsyncScheduleNotification().execute(sku, title, message, seconds, sound);	
	}
	
	private class AsyncScheduleNotification extends AsyncTask<Object, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... params)
		{
			// These indexes must follow the argument order of the execute call in
			// ScheduleNotification.
			final String sku = (String) params[0];
			final String title = (String) params[1];
			final String message = (String) params[2];
			final int seconds = (Integer) params[3];
			final String sound = (String) params[4];
			return Schedule(sku, title, message, seconds, sound);
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			System.out.println("in onPostExecute done result " + result);
		}
		
		public boolean Schedule(String sku, String title, String message, int seconds, String sound)
		{
			final Calendar calendar = Calendar.getInstance();
		    calendar.add(Calendar.SECOND, seconds);
			final long alarmTime = calendar.getTimeInMillis();
			
			// Update the id used tracking system. This is needed when we call cancel
			// Save the highest PN id used.
			final int pushID = LocalPushManager.getID();
			// The new maximum is saved before the alarm is set, so scans after a restart still
			// reach this id.
			if ( pushID > LocalPushManager.mPNID )
			{
				LocalPushManager.mPNID = pushID;
				final SharedPreferences prefs = getNotificationPrefs();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(NOTIFICATION_MAX_ID, LocalPushManager.mPNID);
				editor.commit();
			}
			
			final Intent alarmIntent = new Intent(Globals.m_applicationContext, LocalPushReceiver.class);
			alarmIntent.putExtra("TITLE", title);
			alarmIntent.putExtra("MESSAGE", message);
			alarmIntent.putExtra("ID", pushID);
			alarmIntent.putExtra("SOUND", sound);
			// The request code is the push id, which lets the cancel methods rebuild a matching
			// PendingIntent from the id alone. FLAG_UPDATE_CURRENT replaces the extras of an
			// earlier one with the same id.
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(Globals.m_applicationContext, pushID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) Globals.m_applicationContext.getSystemService(Context.ALARM_SERVICE);
			Log.i("Notification", "Dated posted " + title + " " + alarmTime );
			// RTC_WAKEUP takes wall-clock millis, matching the Calendar time above. An equal
			// PendingIntent already pending is replaced.
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
			
			// Save the tracking AFTER it is put on the queue
			SaveNotificationInfo(sku, pushID );
			return true;
		}
	}

	
	/**
	 * This stores L_PN_<id> with the SKU as its value. getID, getKeyFromSKU and both cancel methods
	 * look for this record.
	 */
	static private void SaveNotificationInfo(String SKU, int pushID)
	{
		final SharedPreferences prefs = getNotificationPrefs();
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(NOTIFICATION_ID_PREFIX + pushID, SKU);
			editor.commit();
		}
	}
	
	static public void DeleteNotificationInfo(String pushKey, Context context)
	{
		// Use the given context's prefs if provided, otherwise the application context's prefs.
		final SharedPreferences prefs = ( context == null?getNotificationPrefs():context.getSharedPreferences(NOTIFICATION_PREFS_NAME, Context.MODE_PRIVATE));
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(pushKey);
			editor.commit();
		}
	}
	
	/**
	 * Returns the key of the first record in 0..mPNID whose value equals SKU,
	 * or null if none matches. If one SKU was scheduled twice, only the lower id is returned.
	 */
	static private String getKeyFromSKU( String SKU )
	{
		// Search through all the saved notifications for this SKU and get its KEY.
		final SharedPreferences prefs = getNotificationPrefs();
		final Map<String,?> prefMap= prefs.getAll();
		int i = 0;
		do
		{
			final String CheckKey = NOTIFICATION_ID_PREFIX + i; 	// L_PN_#id
			// The key will be L_PN_#Id and the value will be the SKU
			if ( prefMap.containsKey(CheckKey ) )
			{
				final String CheckVal = (String) prefMap.get(CheckKey);
				if ( CheckVal.compareTo(SKU) == 0 )
					return CheckKey;
			}
         i++;
		}while ( i < mPNID + 1 );
		return null;
	}
	
	static public String GetCurrentNotification(String SKU)
	{
		return getKeyFromSKU( SKU );
	}
	
	static public void CancelNotification(String SKU)
	{
		final String  pushKey = getKeyFromSKU(SKU);
		if ( pushKey != null)
		{
			Log.i("Notification", "Cancel Notification " + SKU );
			// Parse the numeric alarm ID from the L_PN_#ID key
			final int AlarmID = Integer.parseInt(pushKey.substring(NOTIFICATION_ID_PREFIX.length()));
            final Intent intent = new Intent(Globals.m_applicationContext, LocalPushReceiver.class);
            // PendingIntent matching ignores extras, so an intent with only the same receiver and
            // request code finds the scheduled alarm.
            final PendingIntent sender = PendingIntent.getBroadcast(Globals.m_applicationContext, AlarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager am = (AlarmManager) Globals.m_applicationContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
			
			// Remove the cancelled one from our stored ones.
			DeleteNotificationInfo(pushKey, null);
		}

	}
	
	/**
	 * Cancels every alarm with a stored record in 0..mPNID and deletes the records. mPNID and the
	 * saved maximum are left as they are.
	 */
	static public void CancelAllNotification()
	{
		// Search through all our stored notifications and cancel them
		final SharedPreferences prefs = getNotificationPrefs();
		final Map<String,?> prefMap= prefs.getAll();
		Log.i("Notification", "Cancel All Notifications " );
		int i = 0;
		do 
		{
			final String CheckKey = NOTIFICATION_ID_PREFIX + i;
			if ( prefMap.containsKey(CheckKey))
			{
				// Convert the string ID to integer and cancel it
				final int AlarmID = Integer.parseInt(CheckKey.substring(NOTIFICATION_ID_PREFIX.length()));
	            final Intent intent = new Intent(Globals.m_applicationContext, LocalPushReceiver.class);
	            final PendingIntent sender = PendingIntent.getBroadcast(Globals.m_applicationContext, AlarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            final AlarmManager am = (AlarmManager) Globals.m_applicationContext.getSystemService(Context.ALARM_SERVICE);
	            am.cancel(sender);
	            
	            // Remove it from our list.
	    		DeleteNotificationInfo( CheckKey, null);
			}
			i++;
		}while ( i < mPNID + 1 );
	}
}
