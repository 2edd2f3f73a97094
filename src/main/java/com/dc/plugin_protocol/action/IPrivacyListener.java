package com.dc.plugin_protocol.action;

/**
 * Told what the user chose in a consent dialog. The dialog is already dismissed when either runs.
 */
public interface IPrivacyListener {
    void onAgree();

    void onReject();
}
