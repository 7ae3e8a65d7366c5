/*
 * Keeps the DefaultDisposer behaviour and also writes each disposed report and each list of
 * matched care strings to the Android info log under one tag.
 */
package com.netease.epay.brick.rcollect;

import android.util.Log;

import java.util.List;

class LogDisposer extends DefaultDisposer{

    private static final String TAG = "self_checker";

    @Override
    public void foundCareList(List<String> list){
        super.foundCareList(list);
        if(null != list){
            // Joins with a trailing comma, so ["a", "b"] logs as "a,b,".
            StringBuilder builder = new StringBuilder();
            for(String care : list){
                builder.append(care).append(",");
            }

            Log.i(TAG, String.format("WARNNING!!! found care info \n%s", builder.toString()));
        }
    }

    @Override
    public void dispose(String info, Object extra){
        super.dispose(info, extra);
        Log.i(TAG, String.format("WARNNING!!! dispose info \n%s", info));
    }

}
