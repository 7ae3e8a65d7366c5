/*
 * Detects ANRs in the current process and passes its main thread stack to the registered callback.
 * On API 21 and above detection is left to the native library, whose results arrive through
 * traceCallback; below 21 a FileObserver on /data/anr triggers parsing of closed trace files here.
 * Both paths end in callback, which cleans the file and forwards a non-empty trace. All state sits
 * in one static instance, and enter must run first to set the callback.
 */
package com.netease.epay.brick.rcollect.anr;

import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.text.TextUtils;

import com.netease.epay.brick.rcollect.EventCallback;
import com.netease.epay.brick.rcollect.utils.CommonUtil;
import com.netease.epay.brick.rcollect.utils.FileUtils;
import com.netease.epay.brick.rcollect.utils.LogUtil;
import com.netease.epay.brick.rcollect.utils.SoLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnrHandler {

    private static final AnrHandler instance = new AnrHandler();
    private EventCallback callback;
    private Context ctx;
    private int pid;
    private String processName;
    /**
     * Start of the main thread's header line; both trace readers begin copying at the first line
     * containing it.
     */
    private String mainThreadPrefix = "\"main\" prio";
    /**
     * Matches "----- pid <n> at <time> -----", capturing the pid and the time text.
     */
    private final Pattern patPidTime = Pattern.compile("^-----\\spid\\s(\\d+)\\sat\\s(.*)\\s-----$");
    private final Pattern patProcessName = Pattern.compile("^Cmd\\sline:\\s+(.*)$");
    /**
     * Used as the minimum gap between reported ANRs, as the allowed distance between header time
     * and detection time, and by checkProcessAnrState.
     */
    private final long anrTimeoutMs = 15000;
    /**
     * Time in ms of the last ANR reported on the file-watch path; 0 admits the first.
     */
    private long lastTime = 0;

    public static AnrHandler getInstance() {
        return instance;
    }

    /**
     * lastTime is reset so the first ANR after a later enter is not suppressed. isNativeInited is
     * kept, so a re-enter only re-registers the handler. Without the native library there is no
     * handler to unregister.
     */
    public void exit(){
        if(Build.VERSION.SDK_INT >= 21) {
            if(isNativeInited) {
                nativeUnregisterAnrSignalHandler();
            }
        }else{
            stopWatching();
        }

        ctx = null;
        callback = null;
        lastTime = 0;
    }

    /**
     * On API 21 and above ctx, pid and processName are left unset, since only the file-watch path
     * reads them.
     */
    void enter(Context ctx, int pid, String processName, EventCallback callback) {
        this.callback = callback;
        if(Build.VERSION.SDK_INT >= 21) {
            initVersion20Higher(ctx);
        }else{
            initVersion21Lower(ctx, pid, processName);
        }
    }

    private FileObserver fileObserver = null;
    /**
     * Only ever set to true, so the library is initialised at most once.
     */
    private boolean isNativeInited = false;

    private void initVersion20Higher(Context ctx){
        // While isNativeInited is false, registration is skipped and the library is loaded and
        // initialised with the API level and a tombstones folder under the files dir; once it is
        // true, calls only re-register, and a nonzero result from that does nothing more.
        if(!isNativeInited || nativeRegisterAnrSignalHandler() != 0) {
            if(!isNativeInited && SoLoader.load() == 0){
                isNativeInited = nativeAnrInit(Build.VERSION.SDK_INT, ctx.getFilesDir() + "/tombstones") == 0;
            }
        }
    }

    private void initVersion21Lower(Context ctx, int pid, String processName){
        this.ctx = ctx;
        this.pid = pid;
        if(TextUtils.isEmpty(processName)){
            processName = "unknown";
        }
        this.processName = processName ;

        // CLOSE_WRITE fires when a writer closes the file, so traces are read only once written;
        // only names containing "trace" are handled.
        fileObserver = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                try {
                    if (path != null) {
                        String filepath = "/data/anr/" + path;
                        if (filepath.contains("trace")) {
                            handleAnr(filepath);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("AnrHandler fileObserver onEvent failed", e);
                }
            }
        };
        try {
            fileObserver.startWatching();
        }catch (Exception e){
            // With the observer dropped, no ANR is seen on this path and stopWatching has nothing
            // to stop.
            fileObserver = null;
            LogUtil.e("AnrHandler fileObserver startWatching failed", e);
        }
    }

    private void stopWatching(){
        if(null != fileObserver){
            try {
                fileObserver.stopWatching();
            }catch (Exception e){
                LogUtil.e("AnrHandler fileObserver stopWatching failed", e);
            } finally {
                fileObserver = null;
            }
        }
    }

    /**
     * Calls the native notifier at any API level once the library is initialised, and stops the
     * file watcher, if one exists.
     */
    public void notifyJavaCrashed(){
        if(isNativeInited) {
            nativeNotifyJavaCrashed();
        }
        stopWatching();
    }

    private static native int nativeAnrInit(int apiLevel, String anrDirPath);
    private static native int nativeRegisterAnrSignalHandler();
    private static native void nativeUnregisterAnrSignalHandler();
    private static native void nativeNotifyJavaCrashed();

    private void handleAnr(String filepath){
        final Date anrTime = new Date();

        // With lastTime 0 the first detection passes the gap test; a trace closed 10000 ms after a
        // report is skipped, while one at 15000 ms or later is read if checkProcessAnrState
        // agrees.
        if(anrTime.getTime() - lastTime >= anrTimeoutMs && CommonUtil.checkProcessAnrState(ctx, anrTimeoutMs)){
            String trace = getTrace(filepath, anrTime.getTime());

            // Updated even if getTrace finds nothing, so an empty read still blocks the next 15000
            // ms.
            lastTime = anrTime.getTime();
            callback(trace, filepath);
        }
    }

    private void callback(String trace, String logPath){
        if(!TextUtils.isEmpty(logPath)) {
            // The file is cleaned even when no trace is forwarded.
            FileUtils.cleanTheDirtyFile(new File(logPath));
        }
        if(!TextUtils.isEmpty(trace) && null != callback) {
            callback.onEvent(trace, logPath);
        }
    }

    private String getTrace(String filepath, long anrTime){

        BufferedReader br = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        StringBuilder sb = new StringBuilder();

        String result = null;
        try {
            br = new BufferedReader(new FileReader(filepath));

            boolean foundTargetProcess = false;
            boolean foundMainThread = false;

            String line;
            while ((line = br.readLine()) != null) {
                // A section is accepted when its pid equals this process, its header time is
                // within anrTimeoutMs of anrTime, and the next line's command line equals
                // processName; that Cmd line becomes the first output line.
                if(!foundTargetProcess && line.startsWith("----- pid ")){
                    final Matcher matcher = patPidTime.matcher(line);
                    if(matcher.find() && matcher.groupCount() == 2){
                        final String sPid = matcher.group(1);
                        final String sLogTime = matcher.group(2);
                        if(null != sPid && null != sLogTime && pid == Integer.parseInt(sPid)){
                            final Date dLogTime = simpleDateFormat.parse(sLogTime);
                            if(dLogTime != null && Math.abs(dLogTime.getTime() - anrTime) <= anrTimeoutMs){
                                line = br.readLine();
                                if(null != line){
                                    final Matcher pnMatcher = patProcessName.matcher(line);
                                    if(pnMatcher.find() && pnMatcher.groupCount() == 1){
                                        final String pName = pnMatcher.group(1);
                                        if(null != pName && pName.equals(processName)){
                                            foundTargetProcess = true;
                                            sb.append(line).append('\n');
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // After acceptance, copying starts at the main thread header and stops at the
                    // first blank line.
                    if(!foundTargetProcess){
                        continue;
                    }
                    if(line.contains(mainThreadPrefix)){
                        foundMainThread = true;
                    }
                    if(!foundMainThread){
                        continue;
                    }
                    if(TextUtils.isEmpty(line.trim())){
                        break;
                    }
                    sb.append(line).append('\n');
                }
            }

            // An empty string when nothing matches, which callback treats as nothing to report;
            // null after a read or parse error.
            result = sb.toString();
        }catch (Exception e){
            LogUtil.e("anr trace read failed: " + filepath, e);
        }finally{
            if(null != br){
                try {
                    br.close();
                }catch (Exception e){}
            }
        }
        return result;
    }

    /**
     * Like getTrace without the pid, time and process filters: returns the first main thread block
     * of the whole file, or an empty string.
     */
    private String getMainThreadTrace(String filepath){
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String result = null;
        try {
            br = new BufferedReader(new FileReader(filepath));

            boolean foundMainThread = false;

            String line;
            while ((line = br.readLine()) != null) {
                if(line.contains(mainThreadPrefix)){
                    foundMainThread = true;
                }
                if(!foundMainThread){
                    continue;
                }
                if(TextUtils.isEmpty(line.trim())){
                    break;
                }
                sb.append(line).append('\n');
            }

            result = sb.toString();
        }catch (Exception e){
            LogUtil.e("anr trace read failed: " + filepath, e);
        }finally{
            if(null != br){
                try {
                    br.close();
                }catch (Exception e){}
            }
        }
        return result;
    }

    // invoke by native
    private static void traceCallback(String filePath, String trace){
        // Skips empty or missing paths; an empty native trace is replaced by the file's main
        // thread stack.
        if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            if (TextUtils.isEmpty(trace)) {
                trace = getInstance().getMainThreadTrace(filePath);
            }
            getInstance().callback(trace, filePath);
        }
    }
}
