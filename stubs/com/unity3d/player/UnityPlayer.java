// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here. UnitySendMessage logs
// what Unity's scripts would receive, under the tag "Unity", as gameObject.method(value).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String value)
    {
        Log.i("Unity", gameObject + "." + method + "(" + value + ")");
    }
}
