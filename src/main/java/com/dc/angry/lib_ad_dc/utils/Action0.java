/*
 * A callback with no arguments and no result, run through call().
 */
package com.dc.angry.lib_ad_dc.utils;

public interface Action0 {
    void call();
}
