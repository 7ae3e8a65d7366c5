/*
 * Passes each non-empty report to the disposer, then checks it for the substrings listed by
 * careAbout and reports the matches. Here careAbout returns null, so only dispose runs; a subclass
 * that overrides careAbout gets the matching.
 */
package com.netease.epay.brick.rcollect;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultAnalyzer implements IAnalyzer{

    ///////////////////////////////////////////////////////////////////////////
    //
    // override from IAnalyzer
    //
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public List<String> careAbout(){
        return null;
    }

    @Override
    public void analyze(String info, Object extra, IDisposer disposer) {
        if(TextUtils.isEmpty(info) || null == disposer){
            return;
        }

        disposer.dispose(info, extra);


        List<String> cares = careAbout();
        if(null == cares || cares.isEmpty()){
            return;
        }
        // Matches keep careAbout's order: for cares ["OutOfMemoryError", "ANR"] and info
        // containing only the first, foundCareList gets ["OutOfMemoryError"].
        List<String> result = new ArrayList<>();
        for(String care : cares){
            if(info.contains(care)){
                result.add(care);
            }
        }

        if(!result.isEmpty()){
            disposer.foundCareList(result);
        }
    }
}
