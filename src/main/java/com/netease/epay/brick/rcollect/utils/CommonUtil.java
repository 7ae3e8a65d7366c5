/*
 * Process helpers built on ActivityManager. One polls the system's list of processes in an error
 * state to tell whether the current process has been marked not responding. The other resolves a
 * pid to its process name, and falls back to /proc when ActivityManager gives no answer.
 */
package com.netease.epay.brick.rcollect.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;

public class CommonUtil {
    private CommonUtil() {
    }

    public static boolean checkProcessAnrState(Context ctx, long timeoutMillis) {
        boolean isAnr = false;
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            int myPid = android.os.Process.myPid();
            // Polls once every 500 ms. For example, 2000 ms gives 4 polls, while any timeout below
            // 500 ms gives 0 polls and returns false without checking.
            long loop = timeoutMillis / 500L;

            for (int i = 0; i < loop; ++i) {
                List<ActivityManager.ProcessErrorStateInfo> processErrorList = manager.getProcessesInErrorState();
                if (processErrorList != null) {
                    Iterator<ActivityManager.ProcessErrorStateInfo> iterator = processErrorList.iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.ProcessErrorStateInfo errorStateInfo = iterator.next();
                        if (errorStateInfo.pid == myPid && errorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            isAnr = true;
                            // This break only leaves the inner scan; the isAnr check below ends
                            // the outer polling loop.
                            break;
                        }
                    }
                }

                if (isAnr) {
                    break;
                }

                try {
                    // The sleep also runs after the last unsuccessful poll, so a negative result
                    // takes the full timeout, such as 4 sleeps of 500 ms for 2000 ms.
                    Thread.sleep(500L);
                } catch (Exception e) {
                }
            }
        }

        return isAnr;
    }

    public static String getProcessName(Context ctx, int pid) {
        String processInfo = null;

        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
                if (processInfoList != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processInfoList.iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
                        if (runningAppProcessInfo.pid == pid && !TextUtils.isEmpty(runningAppProcessInfo.processName)) {
                            processInfo = runningAppProcessInfo.processName;
                            return processInfo;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Fall back to the process command line
        BufferedReader reader = null;

        try {
            // The kernel separates the arguments in cmdline with NUL bytes, and only the first
            // line is read. trim strips leading and trailing characters up to and including the
            // space code, so trailing NULs are removed.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processInfo = reader.readLine();
            if (!TextUtils.isEmpty(processInfo)) {
                processInfo = processInfo.trim();
                if (!TextUtils.isEmpty(processInfo)) {
                    return processInfo;
                }
            }
        } catch (Exception e) {
            // Any read failure, such as a missing /proc entry for a pid that no longer runs,
            // returns null.
            return null;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (Exception e) {
            }

        }

        return null;
    }
}
