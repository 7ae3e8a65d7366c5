package com.netease.epay.brick.rcollect;

/**
 * What RuntimeCollectManager reads on enter/exit: a switch, an analyzer and a disposer for each of
 * the four checks, and the block threshold in ms.
 */
public interface IConfig {

    boolean isJavaCrashEnable();

    boolean isNativeCrashEnable();

    boolean isAnrEnable();

    boolean isBlockEnable();

    IAnalyzer getJavaCrashAnalyzer();

    IAnalyzer getNativeCrashAnalyzer();

    IAnalyzer getAnrAnalyzer();

    IAnalyzer getBlockAnalyzer();

    IDisposer getJavaCrashDisposer();

    IDisposer getNativeCrashDisposer();

    IDisposer getAnrDisposer();

    IDisposer getBlockDisposer();

    long getBlockThreshold();
}
