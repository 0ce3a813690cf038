package com.priberio.callback;

import android.view.View;
import android.widget.AdapterView;

public interface IntegerCallback {
    /**
     * Receives the seek bar progress of the focus-time popup, or the id of the clicked button.
     */
    void select(int value);

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
