// Stand-in for the Google Play sign-in activity, which is not rebuilt here: a plain activity.
package com.androidnative.gms.core;

import android.app.Activity;

public class GooglePlaySupportActivity extends Activity
{
}
