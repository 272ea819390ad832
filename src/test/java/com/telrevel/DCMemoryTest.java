/*
 * Tests DCMemory.GetTotalPss against a shadowed ActivityManager, whose getProcessMemoryInfo
 * returns whatever memory info a test stores and records the pids it was asked about. Before each
 * test, DCMemory's static singleton and the stored info are cleared, because both are static and
 * would otherwise carry over between tests. The first test expects 0 before an activity starts and
 * the sum of the dalvik, native and other PSS afterwards, asked for the current pid only. The
 * second test expects 0 in two cases: when the host returns nothing, and when the only listed
 * process has this pid but a ":service" name.
 */
package com.telrevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * Registers the shadow below, so every ActivityManager in these tests answers getProcessMemoryInfo
 * from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DCMemoryTest.ShadowPssActivityManager.class)
public class DCMemoryTest
{
    /** The host's part: Robolectric gives no process memory, so this returns what a test sets. */
    @Implements(ActivityManager.class)
    public static class ShadowPssActivityManager extends ShadowActivityManager
    {
        /**
         * Static so that a test can set it without reaching the shadow instance; when it is null,
         * the lookup returns null.
         */
        static Debug.MemoryInfo info;
        static int[] askedPids;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
        {
            askedPids = pids;
            // Wraps the stored info in a one-element array whatever pids were passed, or returns
            // null when nothing is stored.
            return info == null ? null : new Debug.MemoryInfo[]{ info };
        }
    }

    @Before
    public void freshSingleton()
    {
        // Clears the singleton, so each test's DCMemory is built and initialised again.
        ReflectionHelpers.setStaticField(DCMemory.class, "_instance", null);
        ShadowPssActivityManager.info = null;
    }

    @Test
    public void totalPssOfTheAppsProcessOnceStarted()
    {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        info.dalvikPss = 12000;
        info.nativePss = 30000;
        info.otherPss = 4500;
        ShadowPssActivityManager.info = info;
        // The info is already stored, yet the result is 0 while no activity has been set up.
        assertEquals(0, DCMemory.GetTotalPss());

        Robolectric.buildActivity(MainActivity.class).setup();
        // 12000 dalvik + 30000 native + 4500 other = 46500.
        assertEquals(46500, DCMemory.GetTotalPss());
        // Only the current process's pid is asked for, as a one-element array.
        assertArrayEquals(new int[]{ Process.myPid() }, ShadowPssActivityManager.askedPids);
    }

    @Test
    public void zeroWhenTheHostGivesNoneOrTheProcessIsNotFound()
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, DCMemory.GetTotalPss());

        // Drops the singleton again, so the Init below starts fresh with the process list set
        // next.
        ReflectionHelpers.setStaticField(DCMemory.class, "_instance", null);
        ShadowPssActivityManager.info = new Debug.MemoryInfo();
        ShadowPssActivityManager.info.nativePss = 30000;
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo service = new ActivityManager.RunningAppProcessInfo();
        // The only listed process has this pid but a name ending in ":service"; with that list,
        // the test expects 0 despite the 30000 native PSS stored above.
        service.processName = context.getPackageName() + ":service";
        service.pid = Process.myPid();
        shadowOf(manager).setProcesses(Collections.singletonList(service));
        DCMemory.GetInstance().Init(context);
        assertEquals(0, DCMemory.GetTotalPss());
    }
}
