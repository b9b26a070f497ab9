/*
 * Callbacks for a list item that is selected, removed, added or changed, each naming the item by
 * its position.
 */
package com.ericsson.mbbmeasurement.testcampaign.listener;

public interface ItemListener {

    void onItemSelected(int position);

    void onItemRemoved(int position);

    void onItemAdded(int position);

    void onItemChanged(int position);

}
