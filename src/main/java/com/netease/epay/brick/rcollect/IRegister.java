package com.netease.epay.brick.rcollect;

import android.content.Context;

/**
 * One check: register starts watching and sends what it catches to analyzer, unRegister stops it.
 */
public interface IRegister {

    void register(Context context, IAnalyzer analyzer, IDisposer disposer);

    void unRegister();
}
