/*
 * Reports the memory use of this app's own process as total PSS, which Android gives in kilobytes,
 * through one lazily created shared instance. Init must run first with a Context. It finds the
 * running process whose name equals the package name and keeps that pid and the Context. GetMemory
 * then asks ActivityManager for that pid's memory info, and the static GetTotalPss lets callers
 * read it without holding the instance.
 */
package com.telrevel;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.List;

public class DCMemory
{
    /**
     * Single shared instance, created on the first GetInstance call.
     */
    private static DCMemory _instance = null;

    boolean m_IsInitialize = false;

    /**
     * Stays -1 until Init finds a process named after the package; GetMemory treats -1 as
     * unavailable and returns 0.
     */
    int m_ProcessID = -1;
    Context m_Context = null;

    /** -------------------------------------------
     * @name    	GetInstance
     * @brief    	GetInstance
     * ------------------------------------------- */
    public static DCMemory GetInstance()
    {
        if( null == _instance )
        {
            _instance = new DCMemory();
        }

        return _instance;
    }

    public void Init( Context _context )
    {
        // Calls after the first are ignored, so the Context passed first is the one kept.
        if( m_IsInitialize )
        {
            return;
        }

        // 현재 어플이 떠있는 프로세스의 id값을 알아낸다
        ActivityManager activityManager = (ActivityManager) _context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        // The loop doesn't stop at a match, so if several entries match, the last pid wins; if
        // none matches, m_ProcessID stays -1.
        for( ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses )
        {
            String packageName = _context.getPackageName();
            if( packageName.equals( runningAppProcessInfo.processName ) )
            {
                m_ProcessID = runningAppProcessInfo.pid;
            }
        }

        m_Context = _context;

        m_IsInitialize = true;
    }

    /** -------------------------------------------
     * @name    	GetMemory
     * @brief    	현재의 메모리상태를 얻어낸다
     * @return      총 PSS 값 / 시스템 자원을 사용할수 없는 경우 0
     * ------------------------------------------- */
    public int GetMemory()
    {
        // Returns 0 before Init has run or when no matching process was found.
        if( null == m_Context || -1 == m_ProcessID )
        {
            return 0;
        }

        int totalPss = 0; //총 메모리
        ActivityManager activityManager = (ActivityManager) m_Context.getSystemService( Context.ACTIVITY_SERVICE );

        // getProcessMemoryInfo takes an array of pids and returns one MemoryInfo per entry, so
        // index 0 belongs to m_ProcessID.
        int pids[] = new int[1];
        pids[0] = m_ProcessID;

        final Debug.MemoryInfo memoryInfos[] = activityManager.getProcessMemoryInfo( pids );

        if( null != memoryInfos )
        {
            totalPss = memoryInfos[0].getTotalPss();
        }

        return totalPss;
    }

    /** -------------------------------------------
     * @name    	GetTotalPss
     * @brief    	메모리의 상태를 알아낼수 있도록 하는 진입점 (static)
     * @return      총 PSS 값 / 시스템 자원을 사용할수 없는 경우 0
     * ------------------------------------------- */
    static public int GetTotalPss()
    {
        return  GetInstance().GetMemory();
    }
}
