/*
 * Callback through which the focus-time slider reports its raw progress value.
 */
package com.priberio.sdk.callback;

public interface FocusTimeListener {
    void onFocusTimeChanged(int progress);
}
