/*
 * Drives MainActivity under Robolectric the way Unity's scripts would, calling its public bridge
 * methods one after another and, after each step, printing only the messages newly logged under
 * the "Unity" tag. The counter heard is the state shared between steps: print starts reading at
 * that index, so earlier output is never repeated. The permission step follows a real device's
 * order. The explanation dialog's OK is pressed, the main looper is idled so the request is made,
 * and then both permissions are granted and the result is handed back to the activity. The run
 * ends by printing two static getters directly, because their values are returned rather than
 * logged.
 */
package com.telrevel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Plays Unity's part: Android (Robolectric) starts MainActivity, then this calls what Unity's
 * scripts call and prints what they hear back. An example, not a test: it asserts nothing.
 * Run it with: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    /**
     * Index in the "Unity" log list of the first line not yet printed; it only grows.
     */
    private int heard = 0;

    private void print(String step)
    {
        System.out.println("== " + step);
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Unity");
        // The loop leaves heard at the list size, so the next call prints only lines logged after
        // this one.
        for (; heard < lines.size(); heard++)
            System.out.println("   Unity hears " + lines.get(heard).msg);
    }

    @Test
    public void run()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Sends the focus gain that a real window gets after start-up; MainActivityTest shows this
        // is when the full-screen flags are applied again.
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        print("start");

        activity.hideNavigationBar();
        // Shows the decor view's system UI flags in hex, as they stand right after
        // hideNavigationBar.
        print("hideNavigationBar() -> system UI flags 0x"
                + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        activity.GetLocaleData();
        print("GetLocaleData()");
        activity.SetCopyBufferString("see you in game");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        print("SetCopyBufferString(\"see you in game\") -> clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        activity.XigncodeClientSetUserInfo("player-1");
        // The cookie Unity hears depends on the seed and on the user info set just before, so
        // these two calls keep this order.
        activity.XigncodeCookie2("2026-12-17");
        print("XigncodeClientSetUserInfo(\"player-1\"), XigncodeCookie2(\"2026-12-17\")");

        // Asks with the storage-pair request code, which explains and then requests write and read
        // storage together.
        activity.PermissionInfoView(activity.READ_WRITE_REQUESTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        print("PermissionInfoView(2, WRITE_EXTERNAL_STORAGE) -> dialog: "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The player presses OK and then allows both permissions, as Android would ask.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click, which is where the permission request gets
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // One grant per requested permission, matching the two entries of the storage request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{ PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        print("storage permissions allowed");

        // These values are not sent to Unity, so they are printed here rather than through print.
        System.out.println("== DCMemory.GetTotalPss() returns " + DCMemory.GetTotalPss());
        System.out.println("== DCUtil.GetAndroidId() returns " + DCUtil.GetAndroidId());
    }
}
