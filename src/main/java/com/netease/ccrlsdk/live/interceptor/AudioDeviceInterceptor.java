/*
 * Gates the open-live chain on the microphone. intercept first checks that RECORD_AUDIO is granted
 * to this process, then probes the mic through isMicFree, and answers the chain's callback once
 * with success or a retryable failure tip. isMicFree opens a short-lived AudioRecord, tries to
 * start it, and releases it in finally whenever one was created, so the probe holds the mic only
 * for the check.
 */
package com.netease.ccrlsdk.live.interceptor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.res.ResourceUtil;
import com.netease.ccrecordlivesdk.R;

/**
 * The live records the mic: RECORD_AUDIO must be granted and the mic must start recording (it
 * does not when another app holds it).
 */
public final class AudioDeviceInterceptor implements Interceptor {

    /**
     * 44100 Hz mono 16-bit PCM is used both for the buffer size query and for the probe recorder.
     */
    private static final int SAMPLE_RATE = 44100;

    @Override
    public void intercept(Callback callback) {
        Context context = AppContextHolder.getContext();
        if (context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            CLog.i("OpenLiveInterceptorChain", "AudioDeviceInterceptor no RECORD_AUDIO");
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_need_record_audio), true, true);
        } else if (!isMicFree()) {
            CLog.i("OpenLiveInterceptorChain", "AudioDeviceInterceptor mic busy");
            callback.onFail(ResourceUtil.getString(R.string.ccrlsdk_tips_mic_busy), true, true);
        } else {
            callback.onSuccess();
        }
    }

    static boolean isMicFree() {
        // getMinBufferSize returns a negative error code when the format is unsupported, so the
        // constructor below falls back to a 4096-byte buffer rather than passing that code on.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size > 0 ? size : 4096);
            // A recorder that failed to initialise counts as a busy mic; the finally block still
            // releases it.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            // The recording state is read back after startRecording instead of assuming the start
            // worked, and the recorder is stopped before the result is returned.
            record.startRecording();
            boolean recording = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return recording;
        } catch (Exception e) {
            // Any exception from creating or starting the recorder is logged and counts as a busy
            // mic.
            CLog.e("OpenLiveInterceptorChain", e);
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    @Override
    public void release() {
    }
}
