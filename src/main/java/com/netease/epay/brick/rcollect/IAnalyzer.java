package com.netease.epay.brick.rcollect;

import java.util.List;

public interface IAnalyzer {

    /**
     * Keywords to look for in the caught info; null or empty for none.
     */
    List<String> careAbout();

    void analyze(String info, Object extra, IDisposer disposer);
}
