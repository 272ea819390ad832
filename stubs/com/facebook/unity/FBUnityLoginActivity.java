// Stand-in for the Facebook sign-in activity, which is not rebuilt here: a plain activity.
package com.facebook.unity;

import android.app.Activity;

public class FBUnityLoginActivity extends Activity
{
}
