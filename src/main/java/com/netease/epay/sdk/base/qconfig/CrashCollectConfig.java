package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import com.netease.epay.brick.rcollect.DefaultAnalyzer;
import com.netease.epay.brick.rcollect.DefaultConfig;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IConfig;
import com.netease.epay.brick.rcollect.RuntimeCollectManager;

import java.util.List;

/**
 * Turns the remote crash switches (CrashManagerWhiteConfig) into the IConfig the runtime collector
 * gets: its four switches and block threshold, one analyzer whose careAbout() is the remote care
 * list, and DefaultConfig's logging disposer.
 */
public class CrashCollectConfig {

    private CrashCollectConfig() {
    }

    public static IConfig from(final CrashManagerWhiteConfig white) {
        IAnalyzer analyzer = new DefaultAnalyzer() {
            @Override
            public List<String> careAbout() {
                return white.getCareAboutList();
            }
        };
        DefaultConfig.Builder builder = DefaultConfig.Builder.create()
                .enableJavaCrashCheck(white.isEnableJavaCrash()).javaCrashAnalyzer(analyzer)
                .enableNativeCrashCheck(white.isEnableNativeCrash()).nativeCrashAnalyzer(analyzer)
                .enableAnrCheck(white.isEnableANR()).anrAnalyzer(analyzer)
                .enableBlockCheck(white.isEnableBlock()).blockAnalyzer(analyzer);
        // A config without blockThreshold gives 0; the default 500 ms stays then.
        if (white.getBlockThreshold() > 0) {
            builder.blockThreshold(white.getBlockThreshold());
        }
        return builder.build();
    }

    /**
     * Called where the epay SDK starts. The collector starts only when this app is whitelisted and
     * this SDK version is not blacklisted, with the checks the remote config switches on.
     */
    public static void enter(Context context) {
        CrashManagerWhiteConfig white = CrashManagerWhiteConfig.query();
        if (white.isEnable(context)) {
            RuntimeCollectManager.getInst().init(from(white));
            RuntimeCollectManager.getInst().enter(context);
        }
    }
}
