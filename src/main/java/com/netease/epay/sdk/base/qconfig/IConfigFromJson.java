package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * 从远程配置的一项 json 填充自身；没有这项配置时收到 null
 */
public interface IConfigFromJson {
    IConfigFromJson json(JSONObject jsonObject);
}
