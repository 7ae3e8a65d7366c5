/*
 * Computes the app's storage paths once, in a static initializer, and exposes them as constants.
 * The app root comes from the context held by AppContextHolder. It is the app-specific external
 * files directory under CCRecordLiveSDK when external storage is mounted and that directory
 * exists, and internal files storage otherwise. The log, audio, file, update and apks paths are
 * appended to that root, while the SDK root and DCIM paths are built from shared external storage.
 */
package com.netease.cc.constants;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.netease.cc.utils.app.AppContextHolder;

import java.io.File;

public final class DirectoryConfig {

    /**
     * CC应用根路径
     */
    public static final String appDirectory;

    /**
     * 录播SDK目录
     */
    public static final String recordSdkRootDirectory;

    /**
     * 系统相机目录
     */
    public static final String cameraDirectory;

    /**
     * 视频文件目录
     */
    public static final String videoDirectory;

    /**
     * CC相关文件目录
     */
    public static final String ccDirectory;


    public static final String logDirectory;
    public static final String audioDirectory;
    public static final String fileDirectory;
    public static final String updateDirectory;
    public static final String apksDirectory;

    static {
        // Stays empty when no context is available yet, so every path below that is derived from
        // appDirectory then has no root prefix.
        String directory = "";
        Context context = AppContextHolder.getContext();
        if (context != null) {
            String state = Environment.getExternalStorageState();
            Log.i("initCcDirectory", "init CC ExternalStorageState: " + state);
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File externalFile = context.getExternalFilesDir("/CCRecordLiveSDK");
                if (externalFile != null) {
                    directory = externalFile.getAbsolutePath();
                } else {
                    // getExternalFilesDir can return null even when storage reports mounted, so
                    // this falls back to internal storage.
                    directory = context.getFilesDir().getAbsolutePath();
                }
            } else {
                directory = context.getFilesDir().getAbsolutePath();
            }
        }

        Log.i("initCcDirectory", "init CC DIRECTORY: " + directory);
        appDirectory = directory;
        // Built from shared external storage, like the three below, not from appDirectory.
        recordSdkRootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CCRecordLiveSDK";
        cameraDirectory = String.format("%s/DCIM/Camera", Environment.getExternalStorageDirectory().getAbsolutePath());
        videoDirectory = String.format("%s/DCIM/Video", Environment.getExternalStorageDirectory().getAbsolutePath());
        ccDirectory = String.format("%s/DCIM/CC", Environment.getExternalStorageDirectory().getAbsolutePath());

        // Derived from the storage choice above; for example, a root of /data/.../files gives
        // /data/.../files/log.
        logDirectory = appDirectory + "/log";
        audioDirectory = appDirectory + "/audio";
        fileDirectory = appDirectory + "/file";
        updateDirectory = appDirectory + "/Update";
        apksDirectory = appDirectory + "/apks";
    }

}
