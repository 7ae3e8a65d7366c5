/*
 * Holds the on/off switch, analyzer and disposer for each of the four checks (Java crash, native
 * crash, ANR, block), plus a block threshold, all read through IConfig getters. Values are set
 * only through the nested Builder: create fills every field with defaults, the setters overwrite
 * single fields, and build hands back the same object the setters wrote to.
 */
package com.netease.epay.brick.rcollect;

public class DefaultConfig implements IConfig {

    /**
     * Each enable flag decides both registration in RuntimeCollectManager.enter and unregistration
     * in its exit.
     */
    private boolean enableJavaCrashCheck;
    private boolean enableNativeCrashCheck;
    private boolean enableAnrCheck;
    private boolean enableBlockCheck;
    private IAnalyzer javaCrashAnalyzer;
    private IAnalyzer nativeCrashAnalyzer;
    private IAnalyzer anrAnalyzer;
    private IAnalyzer blockAnalyzer;
    private IDisposer javaDisposer;
    private IDisposer nativeDisposer;
    private IDisposer anrDisposer;
    private IDisposer blockDisposer;
    /**
     * Passed to BlockCheckRegister.setBlockThreshold by RuntimeCollectManager; the builder takes
     * it as a value named ms.
     */
    private long blockThreshold;


    ///////////////////////////////////////////////////////////////////////////
    //
    // override from IConfig
    //
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isJavaCrashEnable() {
        return enableJavaCrashCheck;
    }

    @Override
    public boolean isNativeCrashEnable() {
        return enableNativeCrashCheck;
    }

    @Override
    public boolean isAnrEnable() {
        return enableAnrCheck;
    }

    @Override
    public boolean isBlockEnable() {
        return enableBlockCheck;
    }

    @Override
    public IAnalyzer getJavaCrashAnalyzer() {
        return javaCrashAnalyzer;
    }

    @Override
    public IAnalyzer getNativeCrashAnalyzer() {
        return nativeCrashAnalyzer;
    }

    @Override
    public IAnalyzer getAnrAnalyzer() {
        return anrAnalyzer;
    }

    @Override
    public IAnalyzer getBlockAnalyzer() {
        return blockAnalyzer;
    }

    @Override
    public IDisposer getJavaCrashDisposer() {
        return javaDisposer;
    }

    @Override
    public IDisposer getNativeCrashDisposer() {
        return nativeDisposer;
    }

    @Override
    public IDisposer getAnrDisposer() {
        return anrDisposer;
    }

    @Override
    public IDisposer getBlockDisposer() {
        return blockDisposer;
    }

    @Override
    public long getBlockThreshold() {
        return blockThreshold;
    }

    /**
     * Wraps one DefaultConfig and writes its private fields directly. Because build returns that
     * same instance rather than a copy, setter calls made after build still change a config
     * already handed out.
     */
    public static class Builder{

        private DefaultConfig defCfg;

        ///////////////////////////////////////////////////////////////////////////
        //
        // not implements
        //
        ///////////////////////////////////////////////////////////////////////////
        private Builder(){}

        /**
         * The only way to get a builder, so defCfg is never null in the setters. All four checks
         * start enabled and share one DefaultAnalyzer instance and one LogDisposer instance.
         */
        public static Builder create(){
            Builder builder = new Builder();
            IAnalyzer def = new DefaultAnalyzer();
            IDisposer disposer = new LogDisposer();
            builder.defCfg = new DefaultConfig();
            builder.defCfg.enableJavaCrashCheck = true;
            builder.defCfg.javaDisposer = disposer;
            builder.defCfg.javaCrashAnalyzer = def;

            builder.defCfg.enableNativeCrashCheck = true;
            builder.defCfg.nativeDisposer = disposer;
            builder.defCfg.nativeCrashAnalyzer = def;

            builder.defCfg.enableAnrCheck = true;
            builder.defCfg.anrDisposer = disposer;
            builder.defCfg.anrAnalyzer = def;

            builder.defCfg.enableBlockCheck = true;
            builder.defCfg.blockDisposer = disposer;
            builder.defCfg.blockAnalyzer = def;

            // Default block threshold of 500, used unless blockThreshold is called.
            builder.defCfg.blockThreshold = 500;

            return builder;
        }

        public Builder enableJavaCrashCheck(boolean enable){
            defCfg.enableJavaCrashCheck = enable;
            return this;
        }

        /**
         * Setters store their argument without a null check; a null is passed unchanged to the
         * register by RuntimeCollectManager.enter.
         */
        public Builder javaCrashAnalyzer(IAnalyzer analyzer){
            defCfg.javaCrashAnalyzer = analyzer;
            return this;
        }

        public Builder javaDisposer(IDisposer disposer){
            defCfg.javaDisposer = disposer;
            return this;
        }

        public Builder enableNativeCrashCheck(boolean enable){
            defCfg.enableNativeCrashCheck = enable;
            return this;
        }

        public Builder nativeCrashAnalyzer(IAnalyzer analyzer){
            defCfg.nativeCrashAnalyzer = analyzer;
            return this;
        }

        public Builder nativeDisposer(IDisposer disposer){
            defCfg.nativeDisposer = disposer;
            return this;
        }

        public Builder enableAnrCheck(boolean enable){
            defCfg.enableAnrCheck = enable;
            return this;
        }

        public Builder anrAnalyzer(IAnalyzer analyzer){
            defCfg.anrAnalyzer = analyzer;
            return this;
        }

        public Builder anrDisposer(IDisposer disposer){
            defCfg.anrDisposer = disposer;
            return this;
        }

        public Builder enableBlockCheck(boolean enable){
            defCfg.enableBlockCheck = enable;
            return this;
        }

        public Builder blockAnalyzer(IAnalyzer analyzer){
            defCfg.blockAnalyzer = analyzer;
            return this;
        }

        public Builder blockDisposer(IDisposer disposer){
            defCfg.blockDisposer = disposer;
            return this;
        }

        /**
         * Takes the value as given, with no check for zero or negative input.
         */
        public Builder blockThreshold(long ms){
            defCfg.blockThreshold = ms;
            return this;
        }

        /**
         * Returns the builder's own instance, so calling build twice yields the same object.
         */
        public IConfig build(){
            return defCfg;
        }
    }
}
