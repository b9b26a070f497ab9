/*
 * Base type for the history list rows. create picks a concrete holder from the measurement type,
 * and every subclass supplies findViews, bind and getCheckBox. Several video-service types share
 * the one video holder.
 */
package com.ericsson.mbbmeasurement.fragments.history.holder;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.util.TestHistoryType;

public abstract class HistoryViewHolder extends RecyclerView.ViewHolder {

    public HistoryViewHolder(@NonNull View itemView) {
        super(itemView);
        // findViews runs inside this constructor, before any subclass field initializers run.
        // Subclass view fields must therefore have no initializers, or those would overwrite what
        // findViews stored.
        findViews(itemView);
    }

    // Returns the holder matching the history type, or null for unsupported types.
    public static HistoryViewHolder create(TestHistoryType historyType, View itemView) {
        // Switching on a null enum throws NullPointerException, so historyType must be non-null.
        switch (historyType) {
            case NETWORK_SPEED_TEST: {
                return new SpeedTestHistoryHolder(itemView);
            }
            case TRACEROUTE: {
                return new TracerouteHistoryHolder(itemView);
            }
            case CALL: {
                return new CallHistoryHolder(itemView);
            }
            case NETFLIX:
            case YOUTUBE_NATIVE:
            case YOUTUBE:
            case YOUTUBE_IFRAME:
            case VIDEO:
            case FACEBOOK:
            case YOUKU:
            case IQIYI: {
                return new VideoHistoryHolder(itemView);
            }
            case WEB: {
                return new WebHistoryHolder(itemView);
            }
            case OOKLA: {
                return new OoklaHistoryHolder(itemView);
            }
        }
        return null;
    }

    /**
     * Each implementation resets its texts to "-", fills them from the matching part of the
     * summary, and returns convertView itself.
     */
    public abstract View bind(MeasurementSummary measurementSummary, View convertView, final boolean checked, boolean isSelectionMode, boolean isSynced);

    public abstract CheckBox getCheckBox();

    public abstract void findViews(View view);

}
