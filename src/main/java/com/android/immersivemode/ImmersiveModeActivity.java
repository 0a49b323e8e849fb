/*
 * Keeps the current Unity activity in sticky full-screen immersive mode and stops the screen from
 * sleeping. Unity's lifecycle callbacks are forwarded to these static methods, which all act on
 * UnityPlayer.currentActivity. onCreate and onResume clear every notification and install a
 * listener that hides the system bars again whenever they reappear. Window focus changes schedule
 * or cancel a delayed hide through a shared handler.
 */
package com.android.immersivemode;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ImmersiveModeActivity  {
	/**
	 * Every message re-applies immersive mode; code 0 is the only one sent or removed below.
	 */
	private static final Handler mHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			enableImmersiveMode();
		}
	};

	public static void onCreate(Bundle savedInstance) {
		Activity ac = UnityPlayer.currentActivity;
		Context c = ac.getApplicationContext();
		ac.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i("ImmersiveMode", "MYLOG::ImmersiveMode Enabled ");	
		
		//Canceling the notifications
		NotificationManager mNotificationManager = (NotificationManager)c.getSystemService(Activity.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll(); 	
		UiChangeListener();
	}
	
	public static void onResume(){
		Activity ac = UnityPlayer.currentActivity;
		//Canceling the notifications
		NotificationManager mNotificationManager = (NotificationManager)ac.getApplicationContext().getSystemService(Activity.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		UiChangeListener();
	}
	
	/**
	 * The activity's own handler is called only when the orientation test passes; any other
	 * configuration change stops here.
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		Activity ac = UnityPlayer.currentActivity;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				|| newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			ac.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Regaining focus hides the bars after one second; losing focus cancels any hide still
	 * pending.
	 */
	public static void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			delayedHide(1000);
		} else {
			mHideHandler.removeMessages(0);
		}
	}

	public static void delayedHide(int delayMillis) {
		// Clearing the queue first keeps at most one hide pending, so repeated calls restart the
		// delay instead of stacking.
		mHideHandler.removeMessages(0);
		mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	public static void enableImmersiveMode() {
		Activity ac = UnityPlayer.currentActivity;
		// These flags need KitKat or later; older devices keep their bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ac.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // Sticky immersive mode (from API 19+)
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * Setting the listener replaces any earlier one, so calls from onCreate and onResume don't
	 * stack.
	 */
	public static void UiChangeListener() {
		Activity ac = UnityPlayer.currentActivity;
		final View decorView = ac.getWindow().getDecorView();
		decorView		  
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							// The full-screen bit clears when the system bars come back, so they
							// are hidden again at once.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								enableImmersiveMode();
							}
						}
					}
	
				});
	}
}
