package com.QuaviLio.Notification;

import android.app.Activity;
import android.content.Context;

/*
 * Simple class used to hold static reference to Android "activity" and application context. 
 * This is used by several of the plugins to easy access to the application object where they need it.
 */

class Globals
{
	// Application context used for preferences, alarms and system services.
	static public Context m_applicationContext = null;
	// Activity reference set from Unity's current activity.
	static public Activity ac = null;
}
