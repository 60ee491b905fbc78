/*
 * Implemented by activities that want to hear whether the EULA dialog was accepted or declined.
 */
package com.pridarex.library.top100;

public interface EulaCallback {
    void onAccepted();
    void onDeclined();
}
