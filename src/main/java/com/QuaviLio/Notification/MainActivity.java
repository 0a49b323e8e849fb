/*
 * Static entry points for Unity to call. onCreate must run first: it stores Unity's current
 * activity and its application context in Globals, which most methods here and in LocalPushManager
 * read. onPause and onResume write the running flag that LocalPushReceiver checks before it shows
 * an alarm. onNewIntent counts launches whose intent carries the "Launch" extra, which the
 * receiver's tap intent adds. The other methods pass calls on to LocalPushManager, or report
 * connectivity, locale or uptime.
 */
package com.QuaviLio.Notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/*
 * --------- Main entry point for local push notification
 */

public class MainActivity
{
	public static Context pushManager;
	
    static public void onCreate (final Bundle savedInstanceState)
    {
    	Globals.ac = UnityPlayer.currentActivity;
    	Globals.m_applicationContext = Globals.ac.getApplicationContext();

    	LocalPushManager.initLocalPN();
    	Log.i("Notification", "LocalNotification Enabled " );
        // Check whether the app was launched from a notification
        onNewIntent(Globals.ac.getIntent());
    }
    
    static public void onNewIntent(Intent intent)
    {
        // Extras are null when the intent carries none, so plain launches skip the count.
        Bundle extras = intent.getExtras();
        if (extras != null) 
        {
            if (extras.containsKey("Launch"))
           	{
            	// If app launched from a local PN. Save a count so we know and can track.
            	Log.i("Notification", "Launched from Notification" );
            	final SharedPreferences prefs = LocalPushManager.getNotificationPrefs();
            	SharedPreferences.Editor editor = prefs.edit();
            	// The count lives in the same prefs file as the L_PN_ records, but its key lacks
            	// that prefix, so the id scans ignore it.
            	int numlaunches = prefs.getInt("NOTIFICATION_LAUNCH_COUNT", 0);
            	numlaunches++;
            	editor.putInt("NOTIFICATION_LAUNCH_COUNT", numlaunches);
            	editor.commit();
            } 
        }
    }
    static public NetworkInfo getNetworkInfo()
    {    
    	final ConnectivityManager cm = (ConnectivityManager) Globals.m_applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();    
    }
    
    static public boolean isConnectedWifi()
    {    
    	final NetworkInfo info = getNetworkInfo();    
        // A null active network, as with no connection at all, yields false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }
    
    static public boolean isConnected()
    {    
    	ConnectivityManager conMgr = (ConnectivityManager) Globals.m_applicationContext.getSystemService (Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
    	return( activeNetwork != null && activeNetwork.isConnected() ); 
    }
     
    static public boolean isConnectedMobile()
    {    
    	final NetworkInfo info = getNetworkInfo();    
    	return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }
    
    static public String getCountry()
    {
    	// Locale.getCountry returns an empty string when the locale has no region.
    	return Globals.m_applicationContext.getResources().getConfiguration().locale.getCountry();
    }

	static public int getNotificationLaunchCount()
	{
		final SharedPreferences prefs = LocalPushManager.getNotificationPrefs();
		return prefs.getInt("NOTIFICATION_LAUNCH_COUNT", 0);
    }


	static public void onPause()
	{
		// Mark the app as not running so the receiver shows the local notification in the taskbar
		final SharedPreferences prefs = LocalPushManager.getNotificationPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		// The receiver reads a missing flag as true, so notifications stay hidden until the first
		// pause writes false.
		editor.putBoolean("NOTIFICATION_APP_RUNNING", false);
	    editor.commit();
	}

	static public void onResume()
	{
		//Set running state to true so the receiver doesnt post to the task bar
		final SharedPreferences prefs = LocalPushManager.getNotificationPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("NOTIFICATION_APP_RUNNING", true);
    	editor.commit();
	}
	
	// Begin Call for External Functions
	static public void initLocalPN()
	{
		// Reloads the highest stored id into LocalPushManager; the lookup is skipped if onCreate
		// has not yet set the context.
		LocalPushManager.initLocalPN();
	}
	
	static public String GetCurrentNotification(String SKU)
	{
		return LocalPushManager.GetCurrentNotification(SKU);
	}
	
	static public void CancelNotification(String SKU)
	{
		LocalPushManager.CancelNotification(SKU);
	}
	
	static public void CancelAllNotification()
	{
		LocalPushManager.CancelAllNotification();
	}
	
	static public void ScheduleNotification(String sku, String title, String message, int seconds, String sound)
	{
		// Returns at once; the alarm and its L_PN_ record are written later on an AsyncTask.
		LocalPushManager.ScheduleNotification(sku, title, message, seconds, sound);
	}
	
	/**
	 * Integer division drops the fraction before widening, so 12345 ms gives 12.0.
	 */
	static public double getAndroidTime()
	{
		// Whole seconds since boot
		return SystemClock.elapsedRealtime() / 1000L;
	}
	
	// End Call for External Functions
	
}
