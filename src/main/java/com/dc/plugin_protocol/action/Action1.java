/*
 * A callback handed one value of type T, returning nothing.
 */
package com.dc.plugin_protocol.action;

public interface Action1<T> {
    void call(T t);
}
