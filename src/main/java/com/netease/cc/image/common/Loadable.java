/*
 * Marker interface that declares no methods.
 */
package com.netease.cc.image.common;

public interface Loadable {
}
