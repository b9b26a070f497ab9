/*
 * Feeds a RecyclerView with history rows built from a list of measurement summaries, while a
 * parallel list of general infos supplies the ids used for multi-selection. Rows are created with
 * the layout and holder type chosen by the test history type. Every click goes to onItemClicked,
 * which either toggles the row's selection or passes the click to the row click listener,
 * depending on selectionMode. Selection state lives in selectedIds, which onBindViewHolder reads
 * to draw each check box. Setting new summaries or calling selectAll replaces that list.
 */
package com.ericsson.mbbmeasurement.fragments.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.fragments.history.RowClickListener;
import com.ericsson.mbbmeasurement.fragments.history.holder.HistoryViewHolder;
import com.ericsson.mbbmeasurement.util.TestHistoryType;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    private List<MeasurementSummary> measurementSummaries;
    private List<GeneralInfo> generalInfos;
    /**
     * Holds general ids; a row's check box follows its general id.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private boolean selectionMode = false;
    private RowClickListener rowClickListener;
    private TestHistoryType testHistoryType;


    public HistoryAdapter(TestHistoryType testHistoryType) {
        this.testHistoryType = testHistoryType;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter.
     */
    public void setGeneralInfos(List<GeneralInfo> generalInfos) {
        this.generalInfos = new ArrayList<>(generalInfos);
    }

    /**
     * Copies the list and starts a new, empty selection, dropping any ids selected before.
     */
    public void setMeasurementSummaries(List<MeasurementSummary> measurementSummaries) {
        this.measurementSummaries = new ArrayList<>(measurementSummaries);
        selectedIds = new ArrayList<>();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Returns null until setGeneralInfos has been called; an out-of-range position throws from
     * List.get.
     */
    public GeneralInfo getGeneralInfo(int position) {
        if (generalInfos != null) {
            return generalInfos.get(position);
        }
        return null;
    }

    public MeasurementSummary getMeasurementSummary(int position) {
        if (measurementSummaries != null) {
            return measurementSummaries.get(position);
        }
        return null;
    }

    /**
     * Returns the live list, so callers see later toggles until selectAll or
     * setMeasurementSummaries swap in a new list.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public List<GeneralInfo> getGeneralInfos() {
        return generalInfos;
    }

    public List<MeasurementSummary> getMeasurementSummaries() {
        return measurementSummaries;
    }

    public boolean isSelected(int position) {
        // Looks up the general id of the row at this position and checks it against the stored ids.
        MeasurementSummary measurementSummary = getMeasurementSummary(position);
        return measurementSummary != null && selectedIds.contains(measurementSummary.getGeneralId());
    }

    // In selection mode a click toggles the row's selection, otherwise it goes to the listener.
    private void onItemClicked(View v, HistoryViewHolder holder) {
        // Example: a box is unchecked and the user taps it, so the box now shows checked and
        // isChecked becomes false; the id is added and setChecked(true) keeps the box checked. A
        // tap on the body of a checked row gives isChecked true, so the id is removed and the box
        // is cleared.
        if (selectionMode) {
            boolean isChecked;
            if (v instanceof CheckBox) {
                // the check box has already toggled itself, so take its previous state
                isChecked = !((CheckBox) v).isChecked();
            } else {
                isChecked = holder.getCheckBox().isChecked();
            }
            // isChecked is the state before this click: an unchecked row gains its general id and
            // a checked row loses it. The id comes from generalInfos at the holder's current
            // adapter position.
            if (!isChecked) {
                selectedIds.add(generalInfos.get(holder.getAdapterPosition()).getGeneralId());
            } else {
                selectedIds.remove(generalInfos.get(holder.getAdapterPosition()).getGeneralId());
            }
            // Sets the box to the new state: for a tap on the box this matches what it already
            // shows, and for a tap on the row it flips the box.
            holder.getCheckBox().setChecked(!isChecked);

        } else {
            // Outside selection mode the listener is called without a null check, so it must be
            // set before rows can be clicked.
            rowClickListener.onItemClick(holder.getAdapterPosition(), v);
        }
    }

    /**
     * Keeps the given list itself, unlike setMeasurementSummaries, and leaves the selection as it
     * is.
     */
    public void replaceMeasurementSummaries(List<MeasurementSummary> measurementSummaries) {
        this.measurementSummaries = measurementSummaries;
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    public boolean isSelectionEmpty() {
        return selectedIds.isEmpty();
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(testHistoryType.getEntryLayoutForAdapter(), viewGroup, false);
        HistoryViewHolder holder = HistoryViewHolder.create(testHistoryType, v);
        holder.getCheckBox().setOnClickListener(v2 -> {
            onItemClicked(v2, holder);
        });
        holder.itemView.setOnClickListener(v2 -> {
            onItemClicked(v2, holder);
        });
        holder.itemView.setOnLongClickListener(v2 -> {
            rowClickListener.onItemLongClick(holder.getAdapterPosition(), v2);
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return true;
        });
        v.setTag(holder);
        return holder;
    }

    /**
     * Only stores the flag; rows already on screen show the old mode until the adapter is
     * notified.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder historyViewHolder, int position) {
        // A null summary is bound as unselected and unsynced; a row counts as synced only when
        // getSynced() equals 1.
        MeasurementSummary measurementSummary = measurementSummaries.get(position);
        boolean isSelectedmeasurementId = false;
        boolean synced = false;
        if (measurementSummary != null) {
            synced = (measurementSummary.getSynced() == 1);
            isSelectedmeasurementId = selectedIds.contains(measurementSummary.getGeneralId());
        }
        historyViewHolder.bind(measurementSummary, historyViewHolder.itemView, isSelectedmeasurementId, selectionMode, synced);
    }

    @Override
    public int getItemCount() {

        // Reports zero rows until summaries are set.
        return measurementSummaries == null ? 0 : measurementSummaries.size();
    }

    /**
     * Replaces the selection list with a new one, filled with every general id when state is true,
     * then rebinds all rows so their check boxes update.
     */
    public void selectAll(boolean state) {
        selectedIds = new ArrayList<>();
        if (state) {
            for (GeneralInfo gi : generalInfos) {
                selectedIds.add(gi.getGeneralId());
            }

        }
        notifyDataSetChanged();
    }

    public void setRowClickListener(RowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }
}
