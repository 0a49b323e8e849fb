package com.QuaviLio.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.prime31.UnityPlayerNativeActivity;

/*
 * This is called when the local notification is posted. If application is running it wont post.
 */
public class LocalPushReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {    	
    	System.out.println("in onReceive LocalPushReceiver");
    	// Need to determine what current app state is so that if running it doesnt appear in task bar.
    	SharedPreferences prefs = context.getSharedPreferences("LOCAL_PUSH_NOTIFICATION", Context.MODE_PRIVATE);
		// This defaults to true, so if onPause never wrote the flag the notification is not shown.
		boolean appRunning = prefs.getBoolean("NOTIFICATION_APP_RUNNING", true);
    	
		// This defaults to 0 when the extra is missing. The same id is used for the shown
		// notification and for the record removed below.
		int PushID = intent.getIntExtra("ID", 0);
    	if (context != null && intent != null )
    	{
    		// Only display the notification if app not running.
    		if (appRunning == false)
    		{
	            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
	            // The icon is looked up by resource name at runtime, so the drawable must exist
	            // under exactly this name.
	            int identifier = context.getResources().getIdentifier(
	                "lr_android_notifications", "drawable", context.getPackageName());
	            mBuilder.setSmallIcon(identifier);
	            mBuilder.setContentTitle(intent.getStringExtra("TITLE"));
	            mBuilder.setContentText(intent.getStringExtra("MESSAGE"));
	            // Any non-null sound string adds vibration. The sound played is always the system
	            // default, and the string's content is not used.
	            if (intent.getStringExtra("SOUND") != null )
	            	mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	            else
	            	mBuilder.setDefaults(Notification.DEFAULT_SOUND);
	            mBuilder.setLights(Color.BLUE, 300, 100);
	            mBuilder.setAutoCancel(true);
	            Intent resultIntent = new Intent(context, UnityPlayerNativeActivity.class);
	            // MainActivity.onNewIntent looks for this extra to count launches from a
	            // notification.
	            resultIntent.putExtra("Launch", "Notification");
	            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	            stackBuilder.addParentStack(UnityPlayerNativeActivity.class);
	            stackBuilder.addNextIntent(resultIntent);
	            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	            mBuilder.setContentIntent(resultPendingIntent);
	            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            // Push ID is for this notification and will over ride old ones if there
	            mNotificationManager.notify(PushID, mBuilder.build());
    		}
    	}

        // Finally must make sure we have removed from our tracker so a new one can be sent at the sametime
        LocalPushManager.DeleteNotificationInfo(LocalPushManager.NOTIFICATION_ID_PREFIX + PushID, context);
    }
}
