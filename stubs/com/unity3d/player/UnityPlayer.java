/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine ships:
 * only the member this plug-in reads. The player activity sets it when it is created.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
