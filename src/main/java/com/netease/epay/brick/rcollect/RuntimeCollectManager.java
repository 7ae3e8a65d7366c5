/*
 * Process-wide entry point for the runtime checks: an optional init stores a config, enter
 * registers every check the config enables, and exit unregisters them. enter falls back to the
 * builder defaults if init was never called. exit reads the config current at that moment, so
 * replacing it with init between enter and exit changes which registers are torn down.
 */
package com.netease.epay.brick.rcollect;

import android.content.Context;

import com.netease.epay.brick.rcollect.anr.AnrCheckRegister;
import com.netease.epay.brick.rcollect.block.BlockCheckRegister;
import com.netease.epay.brick.rcollect.java.JavaCrashCheckRegister;
import com.netease.epay.brick.rcollect.jni.NativeCrashCheckRegister;

public class RuntimeCollectManager {

    private static RuntimeCollectManager inst = null;

    private IConfig config = null;

    private IRegister javaCrashCheckRegister = new JavaCrashCheckRegister();
    private IRegister nativeCrashCheckRegister = new NativeCrashCheckRegister();
    private IRegister anrCheckRegister = new AnrCheckRegister();
    private IRegister blockCheckRegister = new BlockCheckRegister();

    // 外部不允许创建
    private RuntimeCollectManager(){}

    public static RuntimeCollectManager getInst(){
        if(null == inst){
            RuntimeCollectManager.inst = new RuntimeCollectManager();
        }
        return inst;
    }

    public void init(IConfig cfg){
        this.config = cfg;
    }

    /**
     * A null context does nothing, not even the default-config fallback.
     */
    public void enter(Context context){
        if(null != context){
            // Each register gets the application context, not the caller's context.
            context = context.getApplicationContext();
            if(null == config){
                config = DefaultConfig.Builder.create().build();
            }
            if(config.isJavaCrashEnable()) {
                javaCrashCheckRegister.register(context, config.getJavaCrashAnalyzer(), config.getJavaCrashDisposer());
            }

            if(config.isNativeCrashEnable()) {
                nativeCrashCheckRegister.register(context, config.getNativeCrashAnalyzer(), config.getNativeCrashDisposer());
            }

            if(config.isAnrEnable()) {
                anrCheckRegister.register(context, config.getAnrAnalyzer(), config.getAnrDisposer());
            }

            if(config.isBlockEnable() && blockCheckRegister instanceof BlockCheckRegister) {
                // The threshold is set on the block register after register has run.
                blockCheckRegister.register(context, config.getBlockAnalyzer(), config.getBlockDisposer());
                ((BlockCheckRegister)blockCheckRegister).setBlockThreshold(config.getBlockThreshold());
            }
        }
    }

    /**
     * Without a config, that is when neither init nor a non-null enter has run, exit does nothing.
     */
    public void exit(){
        if(null != config) {
            if (config.isJavaCrashEnable()) {
                javaCrashCheckRegister.unRegister();
            }
            if (config.isNativeCrashEnable()) {
                nativeCrashCheckRegister.unRegister();
            }

            if (config.isAnrEnable()) {
                anrCheckRegister.unRegister();
            }

            if (config.isBlockEnable()) {
                blockCheckRegister.unRegister();
            }
        }
    }
}
