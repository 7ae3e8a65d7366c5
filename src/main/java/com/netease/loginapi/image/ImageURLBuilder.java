/*
 * Builds an image URL from a TaskInput's fields.
 */
package com.netease.loginapi.image;

/**
 * 由任务参数（id、params、pkg等）构造图片的地址
 */
public interface ImageURLBuilder {

    String url(TaskInput input);
}
