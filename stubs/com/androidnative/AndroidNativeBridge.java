// Stand-in for the Unity plug-in's base activity: like Unity's player, it makes the started
// activity UnityPlayer.currentActivity.
package com.androidnative;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class AndroidNativeBridge extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
