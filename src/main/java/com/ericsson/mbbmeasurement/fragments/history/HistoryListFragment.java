/*
 * Shows the stored history of one measurement type as a list, where rows can be selected and sent
 * by email as a CSV file, or the whole history cleared after a confirmation dialog. Data arrives
 * through callbacks: onResume asks the database for the type's history, and onResult replaces the
 * adapter's lists on the UI thread. A row click enters selection mode, which shows the check and
 * mail menu items. Back, sending or clearing leaves selection mode. A long press opens a details
 * activity chosen by the history type. historyType must be read from the arguments in onCreate
 * before onCreateView, which uses it for the header and the adapter.
 */
package com.ericsson.mbbmeasurement.fragments.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericHistoryPagerActivity;
import com.ericsson.mbbmeasurement.activity.history.GenericVideoHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.activity.history.HistoryDetailsActivity;
import com.ericsson.mbbmeasurement.activity.history.OoklaHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.activity.history.TracerouteHistoryDetailsActivity;
import com.ericsson.mbbmeasurement.activity.history.WebW3CDetailHistoryActivity;
import com.ericsson.mbbmeasurement.activity.history.YoutubeIframeDetailHistoryActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.database.callback.ResultCallback;
import com.ericsson.mbbmeasurement.database.model.GeneralInfo;
import com.ericsson.mbbmeasurement.database.model.MeasurementSummary;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.list.HistoryAdapter;
import com.ericsson.mbbmeasurement.fragments.history.holder.HistoryViewHolder;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.util.csv.CsvExportUtil;
import com.ericsson.mbbmeasurement.view.HelpOverlayView;
import com.ericsson.mbbmeasurement.view.MBBViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the back handler so back can first end selection mode, as the database result callback,
 * and as the adapter's row listener.
 */
public class HistoryListFragment extends BaseMeasurementFragment implements MainPagerActivity.BackHandler, ResultCallback, RowClickListener {

    private HistoryAdapter adapter;
    private MeasurementDatabase repository;
    private MenuItem checkMenuItem;
    private MenuItem mailMenuItem;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Mirrors the adapter's selection mode; onCreateOptionsMenu reads it to choose which menu to
     * inflate inside GenericHistoryPagerActivity.
     */
    private boolean inSelectionMode;
    private TestHistoryType historyType;
    private LinearLayout headerContainer;
    /**
     * State of the select-all menu toggle, kept apart from the adapter's real selection.
     */
    private boolean allSelected;


    /**
     * Keeps the fragment flag and the adapter in step. Leaving the mode also clears the selection
     * and resets allSelected, so the next select-all press selects rather than deselects.
     */
    private void setSelectionMode(boolean selectionMode) {
        this.inSelectionMode = selectionMode;
        adapter.setSelectionMode(selectionMode);
        if (selectionMode) {
            setMenuVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            setMenuVisibility(View.GONE);
            adapter.clearSelection();
            allSelected = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public MainPagerActivity.BackHandler getChildHandler() {
        return this;
    }

    @Override
    public void handleBack() {
    }

    /**
     * While rows are being selected, back only ends selection mode and returns false; with no
     * selection active it returns true.
     */
    @Override
    public boolean canHandleBack() {
        if (adapter != null && adapter.isSelectionMode()) {
            setSelectionMode(false);
            return false;
        }
        return true;
    }

    /**
     * Exports only in selection mode with at least one selected row, but ends selection mode in
     * every case, so an empty selection simply exits.
     */
    private void shareSelected() {
        if (adapter.isSelectionMode()) {
            if (!adapter.isSelectionEmpty()) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Creating file to send.", Toast.LENGTH_SHORT).show();
                }

                File file = createSelectedFile();
                sendFile(file);
            }
        }

        setSelectionMode(false);
    }

    /**
     * Removes this type's history; the database answers through onResult with empty lists, which
     * empties the list.
     */
    private void deleteSelected() {
        repository.clearHistory(this, historyType.getActionType());
    }

    /**
     * Walks the summaries by index and takes the GeneralInfo at the same index, so the adapter's
     * two lists must be parallel and equally long. For example, with summaries whose general ids
     * are 7, 9 and 12 and selected ids {9}, only index 1 of each list is exported. Rows come out
     * in list order, not in the order they were selected.
     */
    private File createSelectedFile() {
        List<MeasurementSummary> summaryList = adapter.getMeasurementSummaries();
        List<Long> selectedIds = adapter.getSelectedIds();

        List<MeasurementSummary> selectedSummaryItems = new ArrayList<>();
        List<GeneralInfo> selectedGeneralInfoItems = new ArrayList<>();

        for (int i = 0; i < summaryList.size(); i++) {
            long generalId = summaryList.get(i).getGeneralId();

            if (selectedIds.contains(generalId)) {
                selectedSummaryItems.add(summaryList.get(i));
                selectedGeneralInfoItems.add(adapter.getGeneralInfos().get(i));
            }
        }

        // sendFile shows a toast when this gives no file.
        return CsvExportUtil.exportCsv(selectedSummaryItems, selectedGeneralInfoItems, historyType);
    }

    /**
     * Takes a View visibility constant; only VISIBLE shows the check and mail items, and any other
     * value hides them. Before the menu has been created it asks the activity to rebuild the
     * options menu, so onCreateOptionsMenu can pick up the current mode.
     */
    public void setMenuVisibility(int visible) {
        if (checkMenuItem != null) {
            checkMenuItem.setVisible(visible == View.VISIBLE);
            mailMenuItem.setVisible(visible == View.VISIBLE);

            // Counts are compared, so with 5 rows and 5 selected ids the checked icon is shown;
            // this relies on each selected id matching a distinct row.
            if (adapter.getItemCount() == adapter.getSelectedIds().size()) {
                checkMenuItem.setIcon(R.drawable.ic_check_box_white_selected_24dp);
            } else {
                checkMenuItem.setIcon(R.drawable.ic_check_box_white_24dp);
            }

        } else {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * In selection mode the remove action sends the selection instead. Otherwise it builds a
     * confirmation dialog from a custom layout, whose buttons are the only way to close it.
     */
    public void showRemoveDialog() {
        if (adapter.isSelectionMode()) {
            shareSelected();
        } else {
            View layout = getLayoutInflater().inflate(R.layout.dialog_layout, null);

            TextView title = layout.findViewById(R.id.title);
            TextView subtitle = layout.findViewById(R.id.subtitle);
            Button cancel = layout.findViewById(R.id.cancel);
            Button delete = layout.findViewById(R.id.delete);

            Resources resources = getResources();

            title.setText(resources.getString(R.string.history_dialog_title));
            subtitle.setText(resources.getString(R.string.history_dialog_subtitle));
            cancel.setText(resources.getString(R.string.cancel));
            delete.setText(resources.getString(R.string.delete_history));

            // requireNonNull throws at once if the fragment has no activity, rather than failing
            // later inside the builder.
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            builder.setView(layout);

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            cancel.setOnClickListener(view -> alertDialog.cancel());

            delete.setOnClickListener(view -> {
                // With an empty list the button only closes the dialog.
                if (adapter.getItemCount() > 0) {
                    deleteSelected();
                    adapter.notifyDataSetChanged();
                }
                alertDialog.dismiss();
            });

            alertDialog.show();
        }
    }

    /**
     * historyType must be supplied in the arguments under this key, because onCreateView and the
     * database queries use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            historyType = (TestHistoryType) args.getSerializable("history_type_bundle_key");
        }

        repository = new MeasurementDatabase(getActivity().getApplication());
    }

    /**
     * Outside GenericHistoryPagerActivity the extended menu is always inflated, with check and
     * mail hidden until selection mode shows them. Inside that activity, the menu inflated depends
     * on inSelectionMode, so a rebuilt menu matches the current mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!(getActivity() instanceof GenericHistoryPagerActivity)) {
            inflater.inflate(R.menu.history_tabs_menu_extended, menu);
            checkMenuItem = menu.findItem(R.id.history_multichoise_check);
            mailMenuItem = menu.findItem(R.id.history_mail);
            checkMenuItem.setVisible(false);
            mailMenuItem.setVisible(false);
        } else {
            if (!inSelectionMode) {
                inflater.inflate(R.menu.history_tabs_menu, menu);
            } else {
                inflater.inflate(R.menu.history_tabs_menu_extended, menu);
                checkMenuItem = menu.findItem(R.id.history_multichoise_check);
                mailMenuItem = menu.findItem(R.id.history_mail);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type's own header layout replaces whatever the header container holds. The adapter
        // starts empty and is filled by onResult after the query in onResume.
        rootView = inflater.inflate(R.layout.generic_history_list_with_header, container, false);
        headerContainer = rootView.findViewById(R.id.generic_history_pager_dynamic_row_header_title);
        headerContainer.removeAllViews();

        getLayoutInflater().inflate(historyType.getListHeaderForHistory(), headerContainer, true);

        adapter = new HistoryAdapter(historyType);
        adapter.setRowClickListener(this);

        recyclerView = rootView.findViewById(R.id.list_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Clears the action bar title when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Only these three menu actions are handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_remove:
                showRemoveDialog();
                handled = true;
                break;
            case R.id.history_mail:
                shareSelected();
                handled = true;
                break;
            case R.id.history_multichoise_check:
                // This toggles a fragment-level flag, reset when selection mode ends; it can
                // disagree with the adapter's selection if rows were changed one by one.
                allSelected = !allSelected;
                if (allSelected) {
                    item.setIcon(R.drawable.ic_check_box_white_selected_24dp);
                } else {
                    item.setIcon(R.drawable.ic_check_box_white_24dp);
                }
                adapter.selectAll(allSelected);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Queries again on every resume, so coming back from a details screen reloads the list; the
     * rows arrive later in onResult.
     */
    @Override
    public void onResume() {
        adapter.notifyDataSetChanged();

        repository.runQueryTask(this, historyType.getActionType());
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The history help overlay is added over the pager only when the adapter already has rows,
        // the helper has not been shown before, and the host is GenericHistoryPagerActivity.
        if (adapter.getItemCount() > 0
                && !HelpOverlayView.isHelperShown(getActivity(), HelpOverlayView.HelperType.HISTORY_HELPER)
                && getActivity() instanceof GenericHistoryPagerActivity) {
            HelpOverlayView helpOverlayView = new HelpOverlayView(getActivity(), HelpOverlayView.HelperType.HISTORY_HELPER);
            MBBViewPager parentLayout = getActivity().findViewById(R.id.generic_pager_view);
            parentLayout.addView(helpOverlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * A null file only shows a toast. Otherwise it builds an email intent with the file attached
     * and a subject of "NPT", the type name and "History", and offers a chooser. If no app can
     * take the intent, it logs and shows a toast.
     */
    private void sendFile(File file) {
        if (file == null) {
            Toast.makeText(getActivity(), "Could not create file to send.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent emailIntent = AppSetupHelper.createEmailIntent(getContext(), file, "NPT " + historyType.toString() + " History");

        try {
            startActivity(Intent.createChooser(emailIntent, "Select application"));
        } catch (ActivityNotFoundException e) {
            Log.i("sendFile", "There are no email clients installed.");
            if (getContext() != null) {
                Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the details activity by history type and passes the measurement id as "id". The video
     * types share one activity, which also gets the history type. Any type not listed opens
     * nothing.
     */
    @Override
    public void onItemLongClick(int position, View view) {
        MeasurementSummary item = ((HistoryAdapter) recyclerView.getAdapter()).getMeasurementSummary(position);

        if (item == null) {
            return;
        }

        Intent intent = null;
        switch (historyType) {
            case NETWORK_SPEED_TEST:
                intent = new Intent(getActivity(), HistoryDetailsActivity.class);
                intent.putExtra("id", item.getMeasId());
                break;
            case TRACEROUTE:
                intent = new Intent(getActivity(), TracerouteHistoryDetailsActivity.class);
                intent.putExtra("id", item.getMeasId());
                break;
            case FACEBOOK:
            case NETFLIX:
            case YOUKU:
            case IQIYI:
            case YOUTUBE:
            case YOUTUBE_NATIVE:
            case VIDEO:
                intent = new Intent(getActivity(), GenericVideoHistoryDetailsActivity.class);
                intent.putExtra("id", item.getMeasId());
                intent.putExtra("history_type_bundle_key", historyType);
                break;
            case YOUTUBE_IFRAME:
                intent = new Intent(getActivity(), YoutubeIframeDetailHistoryActivity.class);
                intent.putExtra("id", item.getMeasId());
                break;
            case WEB:
                intent = new Intent(getActivity(), WebW3CDetailHistoryActivity.class);
                intent.putExtra("id", item.getMeasId());
                break;
            case OOKLA:
                intent = new Intent(getActivity(), OoklaHistoryDetailsActivity.class);
                intent.putExtra("id", item.getMeasId());
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The database may answer off the UI thread, so the update is posted to it. Nothing happens if
     * the fragment is detached or its view and adapter are not built yet.
     */
    @Override
    public void onResult(final ArrayList<MeasurementSummary> summaryList, final ArrayList<GeneralInfo> generalInfos) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (recyclerView != null && adapter != null) {
                    // Selected ids refer to the old rows, so they are cleared before the lists are
                    // replaced.
                    adapter.clearSelection();

                    adapter.setMeasurementSummaries(summaryList);
                    adapter.setGeneralInfos(generalInfos);

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The arrays are ignored: it exports the current adapter selection, then ends selection mode
     * on the UI thread.
     */
    @Override
    public void onResultArrays(MeasurementSummary[] measurements, GeneralInfo[] generalInfos) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                File file = createSelectedFile();
                sendFile(file);
                setSelectionMode(false);
            });
        }
    }

    /**
     * Only the first click acts here: it enters selection mode, shows that row's checkbox and
     * selects the row's general id. Clicks made while already selecting are not handled in this
     * method.
     */
    @Override
    public void onItemClick(int position, View view) {
        if (!inSelectionMode) {
            setSelectionMode(true);
            HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
            holder.getCheckBox().setVisibility(View.VISIBLE);
            adapter.getSelectedIds().add(adapter.getMeasurementSummary(position).getGeneralId());
            adapter.notifyDataSetChanged();
        }
    }
}
