/*
 * Checks MainActivity's bridge to Unity under Robolectric by reading what the stubs log: messages
 * to Unity's scripts under the "Unity" tag and anti-cheat lifecycle calls under "XigncodeClient".
 * Dialogs, the clipboard, started intents, window flags and settings are read through
 * Robolectric's shadows. Each test gets its own activity, built and already set up by the field
 * initialisers, so the start-up dialog and start-up messages exist before the test body runs. The
 * static helpers logs, unity and dialogMessage are shared with PermissionTest.
 */
package com.telrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.androidnative.gms.core.GooglePlaySupportActivity;
import com.facebook.unity.FBUnityLoginActivity;
import com.wellbia.xigncode.XigncodeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The six flags hideNavigationBar is expected to set; the tests compare the whole value, so
     * any extra or missing bit fails.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Message text of every item logged under the tag, in the order logged.
     */
    static List<String> logs(String tag)
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.add(item.msg);
        return lines;
    }

    /** What Unity's scripts heard, as gameObject.method(value). */
    static List<String> unity()
    {
        return logs("Unity");
    }

    static String dialogMessage()
    {
        // Reads only the most recently shown dialog, so after several dialogs only the newest one
        // is checked.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * JUnit creates a new test instance for each test method, so every test starts with a fresh,
     * fully set-up activity.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    @Test
    public void startReportsInitFailAndPackagePathAndKeepsScreenOn()
    {
        // The stub's licence check refuses every licence, so start-up shows this "Hack" dialog and
        // reports LICENSE_REFUSED with InitFail to Unity.
        assertEquals("Hack", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("InitFail", dialogMessage());
        assertTrue(unity().contains("Xigncode.AndroidCallback_HackDetected(" + XigncodeClient.LICENSE_REFUSED + ",InitFail)"));
        assertTrue(unity().contains("Xigncode.AndroidCallback_PackagePath(" + activity.getApplicationInfo().sourceDir + ")"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void lifecycleReachesXigncodeClient()
    {
        // Drops what setup logged, so only the calls from the lifecycle chain below are compared.
        ShadowLog.clear();
        controller.pause().resume().pause().stop().destroy();
        // Two pauses, one resume and the destroy's cleanup are logged, while stop adds nothing:
        // five lifecycle steps give four entries.
        assertEquals(List.of("onPause", "onResume", "onPause", "cleanup"), logs("XigncodeClient"));
    }

    @Test
    public void fullScreenFlagsAreSetAndReapplied()
    {
        View decor = activity.getWindow().getDecorView();
        activity.hideNavigationBar();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, activity.getWindow().getAttributes().softInputMode);

        // With the flags cleared, losing focus must leave them at 0, so the flags come back only
        // on a focus gain.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(false);
        // Runs any work posted to the main thread before the flags are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, decor.getSystemUiVisibility());
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        // The system shows the bars again: it clears the fullscreen bit and tells the listener.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The visibility listener restores all six flags, not just the bit the system cleared.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void clipboardHoldsCopiedText()
    {
        activity.SetCopyBufferString("invite-code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void hackReportShowsDialogAndTellsUnity()
    {
        // The code and the message pass unchanged to both the dialog and the Unity message.
        activity.OnHackDetected(7, "SpeedHack");
        assertEquals("SpeedHack", dialogMessage());
        assertTrue(unity().contains("Xigncode.AndroidCallback_HackDetected(7,SpeedHack)"));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void localeIsSentAsLanguageAndCountry()
    {
        activity.GetLocaleData();
        // The ko-rKR qualifier gives the Unity message "ko|KR": language, then country, joined by
        // a bar.
        assertTrue(unity().contains("InitScene.SetLanguage(ko|KR)"));
    }

    @Test
    public void loginActivitiesAreStartedAgainOnTop()
    {
        // Each call starts one activity, and getNextStartedActivity hands them back in order:
        // Facebook first, then Google.
        activity.ReActiveLoginActivityFB();
        assertLoginStarted(FBUnityLoginActivity.class);
        activity.ReActiveLoginActivityGoogle();
        assertLoginStarted(GooglePlaySupportActivity.class);
    }

    private void assertLoginStarted(Class<?> login)
    {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(login.getName(), started.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
    }

    @Test
    public void cookieComesFromSeedAndUserInfo()
    {
        activity.XigncodeClientSetUserInfo("player-1");
        activity.XigncodeCookie2("seed-a");
        activity.XigncodeCookie2("seed-b");
        activity.XigncodeClientSetUserInfo("player-2");
        activity.XigncodeCookie2("seed-a");
        List<String> cookies = new ArrayList<>();
        for (String heard : unity())
            if (heard.startsWith("Xigncode.AndroidCallback_Cookie("))
                cookies.add(heard);
        // One cookie message per XigncodeCookie2 call: seed-a and seed-b for player-1, then seed-a
        // for player-2.
        assertEquals(3, cookies.size());
        assertNotEquals(cookies.get(0), cookies.get(1));
        // The same seed gives a different cookie once the user info changes.
        assertNotEquals(cookies.get(0), cookies.get(2));
        // The user info is still player-2 here, so asking the client directly for seed-a's cookie
        // must give the third message.
        assertEquals("Xigncode.AndroidCallback_Cookie(" + XigncodeClient.getInstance().getCookie2("seed-a") + ")", cookies.get(2));
    }

    @Test
    public void playGamesCheckDependsOnVersionAndLaunchIntent()
    {
        // At Robolectric's default SDK the check is true without any launch intent.
        assertTrue(activity.GoogleGameInstallCheck());
        int sdk = Build.VERSION.SDK_INT;
        // At LOLLIPOP_MR1 the check is false until a launcher activity for the Play Games package
        // can be resolved.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try
        {
            assertFalse(activity.GoogleGameInstallCheck());
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "com.google.android.play.games";
            launcher.activityInfo.name = "com.google.android.play.games.Main";
            // Registers a MAIN/LAUNCHER activity for that package, so a launch intent for it
            // resolves.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.play.games"), launcher);
            assertTrue(activity.GoogleGameInstallCheck());
        }
        finally
        {
            // Restores the static SDK_INT in finally, so the lowered value does not outlast this
            // test even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void playGamesPageOpensInStore()
    {
        activity.GotoPlayGame();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Opens the store page through a market: URI with Play Games' package id.
        assertEquals("market://details?id=com.google.android.play.games", started.getDataString());
    }

    @Test
    public void androidIdIsTheDevicesSecureSetting()
    {
        // Robolectric's settings store keeps this value; GetAndroidId takes no context, yet reads
        // it back.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b846");
        assertEquals("5f3a9c0e7d21b846", DCUtil.GetAndroidId());
    }
}
