package com.netease.epay.brick.rcollect;

import java.util.List;

/**
 * Does nothing with what it gets; subclasses override what they report.
 */
public class DefaultDisposer implements IDisposer {

    @Override
    public void dispose(String info, Object extra) {
    }

    @Override
    public void foundCareList(List<String> list) {
    }
}
