/*
 * Hooks the ANR check into the register scheme: register looks up the current pid and its process
 * name and hands them, with this register as event callback, to the shared AnrHandler; unRegister
 * makes that handler exit.
 */
package com.netease.epay.brick.rcollect.anr;

import android.content.Context;

import com.netease.epay.brick.rcollect.AbsRegister;
import com.netease.epay.brick.rcollect.IAnalyzer;
import com.netease.epay.brick.rcollect.IDisposer;
import com.netease.epay.brick.rcollect.utils.CommonUtil;

public class AnrCheckRegister extends AbsRegister {

    @Override
    public void register(Context context, IAnalyzer analyzer, IDisposer disposer){
        super.register(context, analyzer, disposer);
        final int pid = android.os.Process.myPid();
        final String processName = CommonUtil.getProcessName(context, pid);
        AnrHandler.getInstance().enter(context, pid, processName, this);
    }

    @Override
    public void unRegister(){
        AnrHandler.getInstance().exit();
    }
}
