/*
 * Tests MainActivity's permission flow. PermissionInfoView shows an explanation dialog chosen by
 * request code, and pressing its OK requests the permissions. onRequestPermissionsResult then has
 * three outcomes: it reports CompletePermission to Unity on a grant; on a refusal where a
 * rationale should be shown, it shows the deny_req dialog and asks again under the same code; on a
 * refusal without one, it shows permission_info. Dialog texts are compared with the app's string
 * resources looked up by name, requests come from the shadow activity, and the activity's
 * permission_req_count counter is read and set directly. Every test begins with a fresh activity
 * that has already shown its start-up dialog.
 */
package com.telrevel;

import static com.telrevel.MainActivityTest.dialogMessage;
import static com.telrevel.MainActivityTest.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest
{
    static final String ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Two entries, to match the two-permission storage request; the single-permission tests pass
     * the same arrays.
     */
    static final int[] GRANTED = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
    static final int[] DENIED = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };

    /**
     * A new instance is built for each test, so each test starts with its own set-up activity.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    String string(String name)
    {
        // Looks a string resource up by name at run time, so the tests need no generated resource
        // ids.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    static void pressOk()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, which includes the permission request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowActivity.PermissionsRequest lastRequest()
    {
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void onePermissionIsExplainedRequestedAndCompleted()
    {
        // With PERMISSIONS_REQUESTS and the accounts permission, the explanation text is
        // get_account_req.
        activity.PermissionInfoView(activity.PERMISSIONS_REQUESTS, ACCOUNTS);
        assertEquals(string("get_account_req"), dialogMessage());
        pressOk();
        assertArrayEquals(new String[]{ ACCOUNTS }, lastRequest().requestedPermissions);
        activity.onRequestPermissionsResult(lastRequest().requestCode, lastRequest().requestedPermissions, GRANTED);
        assertTrue(unity().contains("DCAndroidPermission.CompletePermission(" + ACCOUNTS + ")"));
        // A grant resets the counter to 0.
        assertEquals(0, activity.permission_req_count);
    }

    @Test
    public void storagePairIsExplainedRequestedAndCompletedAsWrite()
    {
        activity.PermissionInfoView(activity.READ_WRITE_REQUESTS, WRITE);
        assertEquals(string("read_write_req"), dialogMessage());
        pressOk();
        assertEquals(activity.READ_WRITE_REQUESTS, lastRequest().requestCode);
        // Asking for write storage requests write and read together, in that order, and a grant is
        // reported to Unity under WRITE.
        assertArrayEquals(new String[]{ WRITE, READ }, lastRequest().requestedPermissions);
        activity.onRequestPermissionsResult(activity.READ_WRITE_REQUESTS, lastRequest().requestedPermissions, GRANTED);
        assertTrue(unity().contains("DCAndroidPermission.CompletePermission(" + WRITE + ")"));
    }

    @Test
    public void phoneStateIsExplainedThenFirstRequestedAsPermissionsRequests()
    {
        activity.PermissionInfoView(activity.READ_PHONE_STATE, PHONE);
        assertEquals(string("read_phone_state"), dialogMessage());
        pressOk();
        // The phone-state code is used only to choose the explanation; the request itself goes out
        // under PERMISSIONS_REQUESTS and raises the counter to 1.
        assertEquals(activity.PERMISSIONS_REQUESTS, lastRequest().requestCode);
        assertEquals(1, activity.permission_req_count);
    }

    @Test
    public void grantedPermissionsCompleteAtOnceAndResetTheCounter()
    {
        // With both permissions already granted, each call reports completion at once, resets the
        // counter and makes no request.
        shadowOf(activity.getApplication()).grantPermissions(PHONE, WRITE);
        activity.permission_req_count = 2;
        activity.GetPermissionPersonal(PHONE, activity.READ_PHONE_STATE);
        assertTrue(unity().contains("DCAndroidPermission.CompletePermission(" + PHONE + ")"));
        assertEquals(0, activity.permission_req_count);

        activity.permission_req_count = 2;
        activity.GetPermissionWriteRead();
        assertTrue(unity().contains("DCAndroidPermission.CompletePermission(" + WRITE + ")"));
        assertEquals(0, activity.permission_req_count);
        assertNull(lastRequest());
    }

    @Test
    public void refusalWithRationaleExplainsAndAsksAgainWithTheCallersNumber()
    {
        // With a rationale due, a refusal shows deny_req, and OK re-requests with the request code
        // the result arrived with.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        activity.onRequestPermissionsResult(activity.READ_PHONE_STATE, new String[]{ PHONE }, DENIED);
        assertEquals(string("deny_req"), dialogMessage());
        pressOk();
        assertEquals(activity.READ_PHONE_STATE, lastRequest().requestCode);
        assertArrayEquals(new String[]{ PHONE }, lastRequest().requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.onRequestPermissionsResult(activity.READ_WRITE_REQUESTS, new String[]{ WRITE, READ }, DENIED);
        assertEquals(string("deny_req"), dialogMessage());
        pressOk();
        assertEquals(activity.READ_WRITE_REQUESTS, lastRequest().requestCode);
        assertArrayEquals(new String[]{ WRITE, READ }, lastRequest().requestedPermissions);
        // Starting from a fresh activity, the two re-asks leave the counter at 2.
        assertEquals(2, activity.permission_req_count);
    }

    @Test
    public void refusalWithNoRationaleAfterARequestShowsTheExitDialog()
    {
        // This makes an accounts request; no rationale is set, so its refusal shows
        // permission_info.
        activity.GetPermissionPersonal(ACCOUNTS, activity.PERMISSIONS_REQUESTS);
        activity.onRequestPermissionsResult(activity.PERMISSIONS_REQUESTS, new String[]{ ACCOUNTS }, DENIED);
        assertEquals(string("permission_info"), dialogMessage());

        // Clears the shown dialogs, so the check below must come from a newly shown dialog.
        ShadowAlertDialog.reset();
        activity.onRequestPermissionsResult(activity.READ_WRITE_REQUESTS, new String[]{ WRITE, READ }, DENIED);
        assertEquals(string("permission_info"), dialogMessage());
        // The storage refusal shows the dialog without requesting anything: the last request is
        // still the accounts one.
        assertArrayEquals(new String[]{ ACCOUNTS }, lastRequest().requestedPermissions);
        assertFalse(unity().toString().contains("CompletePermission"));
    }

    @Test
    public void emptyResultsSendNothing()
    {
        // The start-up dialog; empty result arrays must show nothing newer than it.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        activity.onRequestPermissionsResult(activity.PERMISSIONS_REQUESTS, new String[0], new int[0]);
        activity.onRequestPermissionsResult(activity.READ_WRITE_REQUESTS, new String[0], new int[0]);
        assertFalse(unity().toString().contains("CompletePermission"));
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(lastRequest());
    }
}
