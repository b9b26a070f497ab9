/*
 * Feeds a ListView with video history rows taken from the ArrayAdapter's own items, showing each
 * row's media summary figures and a check box used for multi-selection. Selection is kept as row
 * positions in selectedPositions. A checked-change listener, attached when a row is inflated, adds
 * or removes the position stored in the check box's tag. getView reuses or inflates a row, and
 * bindView then tags the box, syncs its check state, resets every text to a dash and, when a media
 * summary exists, fills in its values. Because setChecked triggers the listener, the tag must be
 * set before the check state is touched.
 */
package com.ericsson.mbbmeasurement.fragments.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.database.model.MediaSummary;
import com.ericsson.mbbmeasurement.config.DateFormats;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<MeasurementSummary> {
    /**
     * Holds row indexes, so a stored position stays selected by index whichever item later sits
     * there.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private boolean selectionMode = false;
    Context context;

    List<GeneralInfo> generalInfos;


    /**
     * Registers the row layout with ArrayAdapter, although getView inflates that same layout
     * itself.
     */
    public HistoryListAdapter(Context context) {
        super(context, R.layout.generic_video_history_row);
        this.context = context;
    }

    /**
     * Keeps the caller's list itself; getGeneralInfo throws a NullPointerException until this is
     * called.
     */
    public void setGeneralInfos(List<GeneralInfo> generalInfos) {
        this.generalInfos = generalInfos;
    }

    public GeneralInfo getGeneralInfo(int position) {
        return generalInfos.get(position);
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        RowViewHolder viewHolder = null;
        // A null item leaves the media summary null and synced false, so the row shows only
        // dashes.
        MeasurementSummary item = getItem(position);
        MediaSummary mediaSummary = null;
        boolean synced = false;
        if (item != null) {
            mediaSummary = item.getMediaSummary();
            synced = (item.getSynced() == 1);
        }
        View view = null;
        // A new row has its views looked up once and cached in a RowViewHolder stored as the
        // view's tag; a recycled row reads that holder back.
        if (convertView == null) {


            viewHolder = new RowViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.generic_video_history_row, parent, false);
            viewHolder.techHistory = view.findViewById(R.id.tech_history);
            viewHolder.date = view.findViewById(R.id.date);
            viewHolder.time = view.findViewById(R.id.time);
            viewHolder.startTime = view.findViewById(R.id.start_time);
            viewHolder.prebufferTime = view.findViewById(R.id.prebuffer_time);
            viewHolder.rebufferTime = view.findViewById(R.id.rebuffer_time);
            viewHolder.noRebuffer = view.findViewById(R.id.no_rebuffer);

            viewHolder.multiChoiceCheck = view.findViewById(R.id.history_multichoise_check);
            // The listener is attached once, when the row is inflated, and reads the position
            // stored on the checkbox each time the row is bound.
            viewHolder.multiChoiceCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int rowPosition = (Integer) buttonView.getTag();
                // Adds a position only when it is checked and absent, and removes it only when it
                // is unchecked and present, so repeated events do not duplicate positions.
                if (!selectedPositions.contains(rowPosition) && isChecked) {
                    selectedPositions.add(rowPosition);
                } else if (selectedPositions.contains(rowPosition) && !isChecked) {
                    // Boxing the position makes List.remove match by value: for position 3 it
                    // removes the element equal to 3, not the element at index 3.
                    selectedPositions.remove(new Integer(rowPosition));
                }

            });
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (RowViewHolder) view.getTag();


        }
        View bindView = bindView(viewHolder, mediaSummary, view, position, synced);
        return bindView;

    }

    public boolean isSelectionEmpty() {
        return selectedPositions.isEmpty();
    }

    private View bindView(RowViewHolder viewHolder, MediaSummary mediaSummary, View view, int position, boolean synced) {
        // The tag must be updated before setChecked below. Example: a recycled box was checked for
        // position 3 and now shows position 5. setChecked(false) fires the listener with tag 5,
        // which is not in the list, so position 3 stays selected.
        viewHolder.multiChoiceCheck.setTag(position);
        if (selectionMode) {
            viewHolder.multiChoiceCheck.setVisibility(View.VISIBLE);
            boolean selected = selectedPositions.contains(position);
            // Calling setChecked fires the checked-change listener, which edits selectedPositions
            // using the position stored on the checkbox.
            viewHolder.multiChoiceCheck.setChecked(selected);
        } else {
            // INVISIBLE rather than GONE keeps the box's space, so the row layout does not shift
            // between modes.
            viewHolder.multiChoiceCheck.setVisibility(View.INVISIBLE);
        }

        // Dashes reset a recycled row, so fields the summary leaves null do not show the previous
        // row's values.
        viewHolder.techHistory.setText("-");
        viewHolder.date.setText("-");
        viewHolder.time.setText("-");
        viewHolder.startTime.setText("-");
        viewHolder.prebufferTime.setText("-");
        viewHolder.rebufferTime.setText("-");
        viewHolder.noRebuffer.setText("-");

        if (mediaSummary != null) {
            bindSummary(viewHolder, mediaSummary, view, position, synced);
        }
        return view;
    }

    private void bindSummary(RowViewHolder viewHolder, MediaSummary mediaSummary, View view, int position, boolean synced) {
        // Synced rows get their own background selector; all other rows use the even selector.
        view.setBackgroundResource(synced ? R.drawable.nb_list_row_selector_synced : R.drawable.nb_list_row_selector_even);
        if (mediaSummary.getSessionKey() != null) {
            // A session key equal to WIFI in any letter case is shown as Wi-Fi; other keys are
            // shown unchanged.
            String techTextToDisplay = "WIFI".equalsIgnoreCase(mediaSummary.getSessionKey()) ? "Wi-Fi" : mediaSummary.getSessionKey();
            viewHolder.techHistory.setText(techTextToDisplay);
        }
        if (mediaSummary.getSessionId() != null) {
            // Both the date column and the time column are formatted from the session id.
            viewHolder.date.setText(DateFormats.DATE_FORMAT.format(mediaSummary.getSessionId()));
            viewHolder.time.setText(DateFormats.TIME_FORMAT.format(mediaSummary.getSessionId()));
        }

        if (mediaSummary.getVideoStartTime() != null) {
            viewHolder.startTime.setText(String.valueOf(mediaSummary.getVideoStartTime()));
        }

        if (mediaSummary.getPrebufferTime() != null) {
            viewHolder.prebufferTime.setText(String.valueOf(mediaSummary.getPrebufferTime()));
        }
        if (mediaSummary.getTotalRebufferTime() != null) {
            viewHolder.rebufferTime.setText(String.valueOf(mediaSummary.getTotalRebufferTime()));
        }

        if (mediaSummary.getNumOfRebuffers() != null) {
            viewHolder.noRebuffer.setText(String.valueOf(mediaSummary.getNumOfRebuffers()));
        }
        // Sets the check state again; the tag was already updated in bindView, so the listener
        // sees this row's position.
        viewHolder.multiChoiceCheck.setChecked(selectedPositions.contains(position));
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isPositionSelected(int position) {
        return selectedPositions.contains(position);

    }

    /**
     * Replaces the list with a new one; when state is true it holds every position from 0 to
     * getCount() minus 1. All rows are then rebound.
     */
    public void selectAll(boolean state) {
        selectedPositions = new ArrayList<>();
        if (state) {
            for (int i = 0; i < getCount(); i++) {
                selectedPositions.add(i);

            }

        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place but does not rebind rows, so visible boxes keep their state until
     * the list is redrawn.
     */
    public void clearSelection() {
        selectedPositions.clear();
    }

    /**
     * Does not check for duplicates; ArrayList.add always returns true.
     */
    public boolean addSelection(int selectedPosition) {
        return selectedPositions.add(selectedPosition);
    }

    /**
     * Caches a row's views so that recycled rows skip findViewById.
     */
    private class RowViewHolder {
        TextView techHistory;
        TextView date;
        TextView time;
        TextView startTime;
        TextView prebufferTime;
        TextView rebufferTime;
        TextView noRebuffer;
        CheckBox multiChoiceCheck;
    }

}
