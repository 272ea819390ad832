/*
 * Returns the device's Settings.Secure ANDROID_ID string, read through the content resolver of the
 * activity UnityPlayer currently holds.
 */
package com.telrevel;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class DCUtil
{
    /** Android ID를 스트링으로 제공 */

    public static String GetAndroidId()
    {
        Activity context = UnityPlayer.currentActivity;
        return Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
    }
}
