/*
 * A callback handed one value of type T, returning nothing.
 */
package com.dc.angry.lib_ad_dc.utils;

public interface Action1<T> {
    void call(T t);
}
