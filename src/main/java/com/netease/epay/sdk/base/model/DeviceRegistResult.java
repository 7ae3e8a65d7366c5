/*
 * Holds the device id returned by the device registration reply.
 */
package com.netease.epay.sdk.base.model;

/**
 * device_regist.htm 的应答
 */
public class DeviceRegistResult {
    public String deviceId;
}
