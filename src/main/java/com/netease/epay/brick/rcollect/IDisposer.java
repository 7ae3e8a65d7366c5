package com.netease.epay.brick.rcollect;

import java.util.List;

public interface IDisposer {

    void dispose(String info, Object extra);

    /**
     * The careAbout keywords found in the info last disposed.
     */
    void foundCareList(List<String> list);
}
