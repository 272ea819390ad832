/*
 * Main Android activity for the Unity game, built on AndroidNativeBridge, that links the game to
 * native services. On create it initializes the DCMemory singleton and the XigncodeClient, reports
 * an init failure through OnHackDetected, sends the installed APK path to Unity and keeps the
 * screen on. Pause, resume and destroy are passed on to the XigncodeClient. Most public methods
 * move to the UI thread and answer through UnityPlayer.UnitySendMessage to named game objects. The
 * permission methods loop with onRequestPermissionsResult and share permission_req_count, which
 * tells a first request from a repeated denial; a repeated denial ends in a dialog that exits the
 * process.
 */
package com.telrevel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidnative.AndroidNativeBridge;
import com.androidnative.gms.core.GooglePlaySupportActivity;
import com.facebook.unity.FBUnityLoginActivity;
import com.unity3d.player.UnityPlayer;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.util.Locale;

public class MainActivity extends AndroidNativeBridge implements XigncodeClientSystem.Callback
{
    public final static String DC_MAIN_TAG = "DC_MAIN";

    /**
     * Created along with the activity, so it posts to the thread that builds it, normally the main
     * thread; it runs _hideSystemUIHandler after the window regains focus.
     */
    private Handler m_Handler = new Handler();

    /**
     * Request codes passed to requestPermissions and also used by PermissionInfoView to pick the
     * dialog text. onRequestPermissionsResult handles 1 and 4 alike and 2 on its own. As final
     * ints with constant initializers, they can serve as switch case labels.
     */
    public final int PERMISSIONS_REQUESTS = 1;
    public final int READ_WRITE_REQUESTS = 2;
    public final int READ_PHONE_STATE = 4;
    /**
     * Counts permission requests made since the last grant. At zero, a denied check asks the
     * system directly. Above zero with no rationale due, the exit dialog is shown instead. Reset
     * to 0 whenever CompletePermission is sent.
     */
    int permission_req_count = 0;




    /* ---------------------------------------------------------------------------------------------------------------------------------------------------
     * Override
     * --------------------------------------------------------------------------------------------------------------------------------------------------- */


    /* ---------------------------------------------------------
     * 어플리케이션 시작
     * --------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle p_SavedInstanceState)
    {
        super.onCreate(p_SavedInstanceState);

        // 현재 어플리케이션의 메모리 상태를 잘 알려주기 위하여 해당 정보를 가져와서 초기화 한다
        DCMemory.GetInstance().Init( this );

        //init XignCode3
        int err = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE", "", this);
        // A nonzero return is the init error code. It takes the same path as a detected hack, so
        // the player sees a dialog and Unity receives the code followed by ",InitFail".
        if (err != 0)
        {
            Log.d("============ XignCode Log ===============", "init fail" );
            OnHackDetected(err, "InitFail");
        }
        else
        {
            Log.d("============ XignCode Log ===============", "init sucess" );
        }


        // 설치된 APK 경로를 전달한다
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();

        // If the package can't be found, the failure is only logged and Unity never receives a
        // path.
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // sourceDir is the full path of the base APK. onCreate already runs on the UI thread,
            // so PackagePath's runOnUiThread sends it immediately.
            PackagePath(packageInfo.applicationInfo.sourceDir);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.w("============ Package Not Install ================", "Error Package name not found ", e);
        }

        // 잠금 모드로 혹시 폰이 전환되더라도 화면이 꺼지지 않도록 한다
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

    }







    /* ---------------------------------------------------------
     * 어플리케이션 종료
     * --------------------------------------------------------- */
    @Override
    protected void onDestroy()
    {
        //clean up XignCode3
        XigncodeClient.getInstance().cleanup();
        super.onDestroy();
    }


    /* ---------------------------------------------------------
     * 어플리케이션 Pause
     * --------------------------------------------------------- */
    @Override
    protected void onPause()
    {
        super.onPause();
        // The client is told only after the base pause has finished; onResume keeps the same
        // order.
        XigncodeClient.getInstance().onPause();
    }


    /* ---------------------------------------------------------
     * 어플리케이션 다시 시작 (Resume)
     * --------------------------------------------------------- */
    @Override
    protected void onResume()
    {
        super.onResume();
        XigncodeClient.getInstance().onResume();
    }


    /* ---------------------------------------------------------
     * Focus 상태가 변하였다
     * --------------------------------------------------------- */
    @Override
    public void onWindowFocusChanged(boolean p_HasFocus)
    {
        super.onWindowFocusChanged(p_HasFocus);

        Log.i(DC_MAIN_TAG, "onWindowFocusChanged : " +( p_HasFocus ? "true" : "false") );

        // Applies the immersive flags again each time the window regains focus. Posting defers the
        // change until the current focus callback has returned.
        if( p_HasFocus )
        {
            m_Handler.post( _hideSystemUIHandler );
        }
    }


    /* ---------------------------------------------------------
     * 네비게이션 바가 사라진다
     * --------------------------------------------------------- */
    @SuppressLint("NewApi")
    public void hideNavigationBar()
    {
        // The transparent background, passing outside touches to windows behind (NOT_TOUCH_MODAL)
        // and resizing for the soft keyboard are applied on every API level, before the fullscreen
        // mode is chosen.
        final Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // KitKat and later use immersive sticky mode plus a listener that keeps it. Older versions
        // get only FLAG_FULLSCREEN, which hides the status bar but not the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            _hideNavigationBar();
            final View view = window.getDecorView();
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				public void onSystemUiVisibilityChange(int visibility)
				{
					// A cleared FULLSCREEN bit in the new visibility means the system bars came
					// back, so the flags are applied again.
					if(( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )
					{
					    _hideNavigationBar();
					}
				}
			});
        }
        else
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /* ---------------------------------------------------------
     * 네비게이션 바를 숨기기 위한 블록
     * --------------------------------------------------------- */
    private Runnable _hideSystemUIHandler = new Runnable()
	{
		@Override
		public void run()
		{
		    // One Runnable is reused for every post, so no new object is made on each focus gain.
		    _hideNavigationBar();
		}
	};

    /* ---------------------------------------------------------
     * 네비게이션 바가 사라진다
     * --------------------------------------------------------- */
	@SuppressLint("NewApi")
    private void _hideNavigationBar()
    {
        // Checked here as well because the focus Runnable calls this directly, without going
        // through hideNavigationBar's version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, then hides them again by
            // itself. The LAYOUT flags lay out content as if the bars were absent, so it doesn't
            // shift when they appear.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        }
    }


    /* ---------------------------------------------------------
     * 클립보드에 문자열 복사해 놓기
     * --------------------------------------------------------- */
    public void SetCopyBufferString(final String p_Message )
    {
        // Clipboard work is posted to the UI thread; p_Message is final so the Runnable can
        // capture it.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The clipboard service is taken from UnityPlayer.currentActivity, not from this
                // activity.
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is null and only the plain text goes onto the primary clip, replacing
                // whatever was there.
                ClipData clip = ClipData.newPlainText(null, p_Message );
                clipboard.setPrimaryClip(clip);
            }
        });
    }



/* =========================================================
 * XignCode3
 * ========================================================= */
    /* 전송할 패킷 전달**/
    public int SendPacket(byte[] packet) {
        return 0;
    }

    /* XignCode Log 확인**/
    public void OnLog(String message) {

    }

    /* Xigncode3 클라로 부터 받은 에러코드 전달 */
    public void OnHackDetected(final int code, final String message) {

        // The activity is kept in a local so the dialog builder gets it, since this inside the
        // Runnable means the Runnable.
        final MainActivity activity = this;
        // Showing an AlertDialog needs the UI thread, so the work is posted there and the method
        // can be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Log.d("============ XignCode Log ===============", "OnHackDetected()" );

                // Yes has a null listener, so tapping it only dismisses the dialog; nothing here
                // stops the game.
                new AlertDialog.Builder(activity)
                        .setTitle("Hack")
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Yes", null)
                        .show();

                // Packed as code,message; for example, code 7 with "InitFail" becomes
                // "7,InitFail". The receiver should split on the first comma, since the message
                // may contain commas.
                String codeAndMessage = Integer.toString(code) + ","+message;

                /* 서비스에서 생성한 인스턴스 객체명, Scripts 생성한 메소드명 , 전달할 값 */
                UnityPlayer.UnitySendMessage("Xigncode", "AndroidCallback_HackDetected", codeAndMessage );

                Log.d("============ XignCode Log ===============", codeAndMessage );
            }
        });
    }



    /*
    get locale data
     */
    public void GetLocaleData()
    {
        //locale
        Locale systemLocale = getResources().getConfiguration().locale;

        // getLanguage gives the lowercase language code and getCountry the uppercase region, or an
        // empty string. Unity therefore gets, for example, "ko|KR" or "en|".
        String strLanguage = systemLocale.getLanguage();
        String country = systemLocale.getCountry();

        Log.d("DemoStudio", "language:" + strLanguage + " country:" + country + " systemLocale.toString():" + systemLocale.toString());

        /* 서비스에서 생성한 인스턴스 객체명, Scripts 생성한 메소드명 , 전달할 값 */
        UnityPlayer.UnitySendMessage("InitScene", "SetLanguage", strLanguage + "|" + country );
    }


    /**
     * Starts FBUnityLoginActivity from Unity's current activity. With CLEAR_TOP and SINGLE_TOP, an
     * instance already in the task is brought to the top: activities above it are finished and it
     * gets the intent in onNewIntent instead of being created again.
     */
    public void ReActiveLoginActivityFB()
    {
        Intent intent = new Intent(UnityPlayer.currentActivity, FBUnityLoginActivity.class );

        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Brings GooglePlaySupportActivity back to the top in the same way as the Facebook login
     * above.
     */
    public void ReActiveLoginActivityGoogle()
    {
        Intent intent = new Intent(UnityPlayer.currentActivity, GooglePlaySupportActivity.class );

        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

        UnityPlayer.currentActivity.startActivity(intent);

    }




    public void XigncodeClientSetUserInfo(final String userInfo){
        // setUserInfo runs later on the UI thread, so the caller returns before the user info is
        // set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XigncodeClient.getInstance().setUserInfo(userInfo);
            }
        });
    }

    public boolean GoogleGameInstallCheck()
    {
        Intent intent = getPackageManager().getLaunchIntentForPackage( "com.google.android.play.games" );
        // From Android M up this returns true without checking anything. Below M it is true only
        // when the Play Games package is installed with a launchable activity.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || (intent != null);
    }

    public void GotoPlayGame()
    {
        // The market: URI opens the Play Games listing in the store app.
        Intent intent = new Intent();
        intent.setAction( Intent.ACTION_VIEW );
        intent.setData( Uri.parse( "market://details?id=com.google.android.play.games" ) );
        startActivity( intent );
    }



/* ---------------------------------------------------------------------------------------------------------------------------------------------------
 * Permission Check Part
 * --------------------------------------------------------------------------------------------------------------------------------------------------- */
    public void PermissionInfoView(final int permission_number, final String permission)
    {
        // Below Android M there are no runtime permissions, so the permission is reported complete
        // at once and the counter is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final Activity activity = this;

            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The dialog can't be cancelled, so OK is the only way out, and it goes on to
                    // the actual permission check.
                    AlertDialog.Builder alert  = new AlertDialog.Builder( activity, android.R.style.Theme_Material_Light_Dialog_Alert );
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();

                            // READ_WRITE_REQUESTS ignores the permission argument and always runs
                            // the external storage check. Every other number goes to
                            // GetPermissionPersonal with the given permission.
                            if( READ_WRITE_REQUESTS == permission_number)
                            {
                                GetPermissionWriteRead();
                            }
                            else
                            {
                                GetPermissionPersonal( permission, permission_number );
                            }

                        }
                    });

                    // Picks a string resource by name for the message. A number not listed here
                    // leaves the dialog with only its OK button and no message.
                    switch(permission_number)
                    {
                        case PERMISSIONS_REQUESTS:
                        {
                            // getIdentifier looks the string up by name at run time. A missing
                            // resource gives 0, and then the fixed English text is used.
                            int string_id = activity.getResources().getIdentifier("get_account_req", "string", activity.getPackageName());
                            if(string_id==0)
                                alert.setMessage("Unauthorized access to app");
                            else
                                alert.setMessage(activity.getResources().getString(string_id));
                            break;
                        }
                        case READ_WRITE_REQUESTS:
                        {
                            int string_id = activity.getResources().getIdentifier("read_write_req", "string", activity.getPackageName());
                            if(string_id==0)
                                alert.setMessage("Unauthorized access to app");
                            else
                                alert.setMessage(activity.getResources().getString(string_id));
                            break;
                        }

                        case READ_PHONE_STATE:
                        {
                            int string_id = activity.getResources().getIdentifier("read_phone_state", "string", activity.getPackageName());
                            if(string_id==0)
                                alert.setMessage("Unauthorized access to app");
                            else
                                alert.setMessage(activity.getResources().getString(string_id));
                            break;
                        }
                    }

                    alert.show();

                }
            });


        }
        else
        {
            UnityPlayer.UnitySendMessage("DCAndroidPermission","CompletePermission",permission);
            permission_req_count = 0;
        }
    }

    public void GetPermissionPersonal( final String permission, final int permission_number)
    {
        // When the permission isn't granted there are three cases: explain and request again if a
        // rationale is due; show the exit dialog if a request was already made and no rationale is
        // due, which is typical after the user chose not to be asked again; otherwise make the
        // first request.
        if (ContextCompat.checkSelfPermission(this, permission)!= PackageManager.PERMISSION_GRANTED)
        {
            // Example: on the first call the count is 0 and no rationale is due, so it requests
            // and sets 1. A denial comes back through onRequestPermissionsResult with a rationale
            // due, so deny_req is shown and OK requests again, setting 2. A permanent denial then
            // finds no rationale with a count of 2 and reaches the exit dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                final Activity activity = this;

                //setMessage
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AlertDialog.Builder alert  = new AlertDialog.Builder( activity, android.R.style.Theme_Material_Light_Dialog_Alert );
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                                // Requests again with the caller's number, so the result comes
                                // back under that code.
                                ActivityCompat.requestPermissions(activity, new String[]{permission}, permission_number);
                                permission_req_count++;
                            }
                        });
                        int string_id = activity.getResources().getIdentifier("deny_req", "string", activity.getPackageName());
                        if(string_id==0)
                            alert.setMessage("Unauthorized access to app");
                        else
                            alert.setMessage(activity.getResources().getString(string_id));
                        alert.show();
                    }
                });
            }
            else if(permission_req_count>0)
            {
                final Activity activity = this;

                //setMessage
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AlertDialog.Builder alert  = new AlertDialog.Builder( activity, android.R.style.Theme_Material_Light_Dialog_Alert );
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                                // Ends the whole process, not just the activity, once the user
                                // taps OK.
                                System.exit(0);
                            }
                        });
                        // The permission_info string gives the exit message; the fallback text
                        // also says the game is exiting.
                        int string_id = activity.getResources().getIdentifier("permission_info", "string", activity.getPackageName());
                        if(string_id==0)
                            alert.setMessage("Unauthorized access to app. Exiting game.");
                        else
                            alert.setMessage(activity.getResources().getString(string_id));
                        alert.show();
                    }
                });

            }
            else
            {
                // The first request always uses PERMISSIONS_REQUESTS instead of permission_number;
                // onRequestPermissionsResult handles that code the same way as READ_PHONE_STATE.
                ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUESTS);
                permission_req_count++;
            }
        }
        else
        {
            // Already granted: Unity is told at once and the counter is reset, so a later
            // permission starts with a first request.
            UnityPlayer.UnitySendMessage("DCAndroidPermission","CompletePermission",permission);
            permission_req_count = 0;
        }
    }

    /**
     * Works like GetPermissionPersonal for external storage. Only WRITE_EXTERNAL_STORAGE is
     * checked, but write and read are requested together, and a grant found here reports the write
     * permission's name.
     */
    public void GetPermissionWriteRead()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final Activity activity = this;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AlertDialog.Builder alert  = new AlertDialog.Builder( activity, android.R.style.Theme_Material_Light_Dialog_Alert );
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                                // Both storage permissions are requested under
                                // READ_WRITE_REQUESTS, so the result reaches the storage branch of
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, READ_WRITE_REQUESTS);
                                permission_req_count++;

                            }
                        });
                        int string_id = activity.getResources().getIdentifier("deny_req", "string", activity.getPackageName());
                        if(string_id==0)
                            alert.setMessage("Unauthorized access to app");
                        else
                            alert.setMessage(activity.getResources().getString(string_id));
                        alert.show();
                    }
                });
            }
            else if(permission_req_count>0)
            {
                final Activity activity = this;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        AlertDialog.Builder alert  = new AlertDialog.Builder( activity, android.R.style.Theme_Material_Light_Dialog_Alert );
                        alert.setCancelable(false);
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                                System.exit(0);
                            }
                        });
                        int string_id = activity.getResources().getIdentifier("permission_info", "string", activity.getPackageName());
                        if(string_id==0)
                            alert.setMessage("Unauthorized access to app. Exiting game.");
                        else
                            alert.setMessage(activity.getResources().getString(string_id));
                        alert.show();
                    }
                });

            }
            else
            {
                // First storage request; the counter becomes 1, so a later state with no rationale
                // due shows the exit dialog.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, READ_WRITE_REQUESTS);
                permission_req_count++;
            }
        }
        else
        {
            UnityPlayer.UnitySendMessage("DCAndroidPermission","CompletePermission",Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission_req_count = 0;
        }
    }

    /**
     * An empty grantResults, which the system returns when a request is interrupted, changes
     * nothing, and any other request code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
             case READ_WRITE_REQUESTS:
                if (grantResults.length > 0)
                {
                    Log.d("============ onRequestPermissionsResult ===============", "onRequestPermissionsResult" );

                    // Only the first result counts. For storage that is WRITE_EXTERNAL_STORAGE,
                    // the first in the requested array, so a denied read permission alone doesn't
                    // stop completion.
                    boolean bAgree =(grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if(bAgree)
                    {
                        UnityPlayer.UnitySendMessage("DCAndroidPermission","CompletePermission",permissions[0]);
                        permission_req_count = 0;

                        Log.d("============ onRequestPermissionsResult ===============", "CompletePermission 1" );
                    }
                    else
                    {
                        // A denial runs the check again, which now shows the rationale dialog or,
                        // with the counter above zero and no rationale due, the exit dialog.
                        GetPermissionWriteRead();
                    }
                }
                break;

            case PERMISSIONS_REQUESTS:
            case READ_PHONE_STATE:
                if (grantResults.length > 0)
                {
                    Log.d("============ onRequestPermissionsResult ===============", "onRequestPermissionsResult" );

                    // On denial, permissions[0] and the code are passed back, so a retry for code
                    // 4 keeps using 4 when the rationale dialog requests again.
                    boolean bAgree =(grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if(bAgree)
                    {
                        UnityPlayer.UnitySendMessage("DCAndroidPermission","CompletePermission",permissions[0]);
                        permission_req_count = 0;

                        Log.d("============ onRequestPermissionsResult ===============", "CompletePermission 1" );
                    }
                    else
                        GetPermissionPersonal( permissions[0], requestCode );
                }
                break;
        }
    }

/* =========================================================
 * XignCode3
 * ========================================================= */
    public void XigncodeCookie2(final String seed)
    {
        // The cookie is computed on the UI thread and sent later to the Xigncode object's
        // AndroidCallback_Cookie, so the caller gets no return value.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String cookie = XigncodeClient.getInstance().getCookie2( seed );

                UnityPlayer.UnitySendMessage("Xigncode", "AndroidCallback_Cookie", cookie);
            }
        });
    }

/* =========================================================
 * Get Package Path
 * ========================================================= */
    public void PackagePath(final String packagePath)
    {
        // Sends the path to the Xigncode object's AndroidCallback_PackagePath; it runs immediately
        // when already on the UI thread, as it is from onCreate.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                UnityPlayer.UnitySendMessage("Xigncode", "AndroidCallback_PackagePath", packagePath);
            }
        });
    }

}
