package com.netease.epay.brick.rcollect;

import android.content.Context;

/**
 * Keeps the analyzer and disposer given to register and routes each caught event through them.
 */
public abstract class AbsRegister implements IRegister, EventCallback {

    private IAnalyzer analyzer;
    private IDisposer disposer;

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer) {
        this.analyzer = analyzer;
        this.disposer = disposer;
    }

    @Override
    public void onEvent(String info, Object extra) {
        if (null != analyzer) {
            analyzer.analyze(info, extra, disposer);
        }
    }
}
