/*
 * A callback with no arguments and no result, run through call().
 */
package com.dc.plugin_protocol.action;

public interface Action {
    void call();
}
