/*
 * Callback for a row's click and long click, with its position and view.
 */
package com.ericsson.mbbmeasurement.fragments.history;

import android.view.View;

public interface RowClickListener {

    void onItemClick(int position, View view);

    void onItemLongClick(int position, View view);

}
