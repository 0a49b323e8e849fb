/*
 * Stand-in for prime31's Unity player activity (com.prime31.UnityPlayerNativeActivity), which a
 * Unity game runs: it sets UnityPlayer.currentActivity and hands its lifecycle calls on to the
 * plug-in classes' static methods of the same names. It draws no game.
 */
package com.prime31;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.QuaviLio.Notification.MainActivity;
import com.android.immersivemode.ImmersiveModeActivity;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		MainActivity.onCreate(savedInstanceState);
		ImmersiveModeActivity.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MainActivity.onResume();
		ImmersiveModeActivity.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MainActivity.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		MainActivity.onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		ImmersiveModeActivity.onWindowFocusChanged(hasFocus);
	}
}
