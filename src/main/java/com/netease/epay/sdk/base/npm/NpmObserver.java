package com.netease.epay.sdk.base.npm;

import java.util.List;

/**
 * 关注某些 url 的 npm 数据
 */
public interface NpmObserver {
    List<String> focusUrls();

    void onNpmInfo(NpmInfo npmInfo);
}
