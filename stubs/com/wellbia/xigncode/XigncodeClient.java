// Stand-in for the XIGNCODE anti-cheat client, which is not rebuilt here. Its licence check
// refuses every licence; the lifecycle calls are logged under the tag "XigncodeClient"; the cookie
// is a plain value computed from the seed and the user info, not the maker's algorithm.
package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

import java.util.Objects;

public class XigncodeClient
{
    public static final int LICENSE_REFUSED = 3;
    private static final String TAG = "XigncodeClient";
    private static final XigncodeClient instance = new XigncodeClient();

    private String userInfo = "";

    public static XigncodeClient getInstance()
    {
        return instance;
    }

    public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback)
    {
        Log.i(TAG, "initialize: licence refused");
        return LICENSE_REFUSED;
    }

    public void onPause()
    {
        Log.i(TAG, "onPause");
    }

    public void onResume()
    {
        Log.i(TAG, "onResume");
    }

    public void cleanup()
    {
        Log.i(TAG, "cleanup");
    }

    public void setUserInfo(String info)
    {
        userInfo = info;
    }

    public String getCookie2(String seed)
    {
        return Integer.toHexString(Objects.hash(seed, userInfo));
    }
}
