/*
 * Drives a RecyclerView of test campaigns and overlays the progress of the campaign currently
 * being executed. Campaigns are loaded from MeasurementDatabase on an I/O thread into a static
 * list shared by all instances, and updateCampaigns later merges new lists into it. Progress
 * arrives through setActiveCampaign for step-by-step campaigns or setLoopCampaignProgress for
 * loop-mode ones. Each of these posts its notify call to the main looper, so it can be called from
 * any thread, and onBindViewHolder then renders the stored progress. Row clicks, long clicks and
 * switch toggles go to a CampaignItemListener by position.
 */
package com.ericsson.mbbmeasurement.activity.x;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignExecutorService;
import com.ericsson.mbbmeasurement.testcampaign.model.CallAction;
import com.ericsson.mbbmeasurement.testcampaign.model.MediaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.NetworkAction;
import com.ericsson.mbbmeasurement.testcampaign.model.OoklaAction;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.TracerouteAction;
import com.ericsson.mbbmeasurement.testcampaign.model.WebAction;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class TestCampaignAdapter extends RecyclerView.Adapter<TestCampaignAdapter.TestCampaignViewHolder> {
    private final static String TAG = "k";
    private final static String DATE_SEPARATOR = " - ";
    private final static int VIEW_TYPE_INACTIVE = 0;
    private final static int VIEW_TYPE_ACTIVE = 1;
    /**
     * Static so that the static view holder and the formatting helpers can read it; the context
     * passed to the most recently constructed adapter replaces any earlier one.
     */
    private static Context appContext;
    /**
     * Shared by all adapter instances and exposed by getCampaigns. loadCampaigns replaces the
     * reference, while updateCampaigns edits the list in place.
     */
    private static List<TestCampaignConfiguration> campaigns = new ArrayList<>();
    private TestCampaignViewHolder.CampaignItemListener listener;
    /**
     * -1 means no campaign is active. Each bound campaign's id is compared with this value to
     * decide whether the row shows progress.
     */
    private int activeCampaignId = -1;
    private TestCampaignConfiguration activeCampaign;
    /**
     * Zero-based index of the running action, used for campaigns that are not in loop mode.
     */
    private int activeActionIndex;
    /**
     * Used only in loop mode and measured in seconds, like elapsedSeconds.
     */
    private int totalSeconds;
    private int elapsedSeconds;

    public TestCampaignAdapter(TestCampaignViewHolder.CampaignItemListener listener, Context context) {
        this.listener = listener;
        TestCampaignAdapter.appContext = context;
        loadCampaigns(context);
    }

    /**
     * Splits the seconds into days, hours and whole minutes and drops the leftover seconds: 90061
     * gives 1 day, 1 hour and 1 minute. When days is 0, the hours-only string is used.
     */
    private String formatTimeLeft(int seconds) {
        int secondsLeft;
        long days = TimeUnit.SECONDS.toDays(seconds);
        secondsLeft = (int) (seconds - TimeUnit.DAYS.toSeconds(days));
        long hours = TimeUnit.SECONDS.toHours(secondsLeft);
        secondsLeft = (int) (secondsLeft - TimeUnit.HOURS.toSeconds(hours));
        long minutes = TimeUnit.SECONDS.toMinutes(secondsLeft);
        return days == 0 ? appContext.getString(R.string.periodic_time_left_hours, hours, minutes)
                : appContext.getString(R.string.periodic_time_left_days, days, hours, minutes);
    }

    public static List<TestCampaignConfiguration> getCampaigns() {
        return campaigns;
    }

    public void loadCampaigns(Context context) {
        MeasurementDatabase mManager = new MeasurementDatabase((MyApplication) context.getApplicationContext());
        // The callable assigns the static list as a side effect on the I/O thread; the subscriber
        // ignores the emitted list and only calls notifyDataSetChanged on the main thread.
        Callable<List<TestCampaignConfiguration>> callable = () -> campaigns = mManager.getAllCampaigns();
        Single.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((list -> notifyDataSetChanged()),
                (Consumer<Throwable>) error -> {

                    // A failed load is only logged, and the previous list stays in place.
                    Log.d("Error", "Error (1)");
                });
    }

    public void refreshCampaign(int itemId) {
        // The position is looked up when the posted runnable runs, so it matches the list at that
        // moment.
        new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(indexOfCampaign(itemId, campaigns)));
    }

    @Override
    public TestCampaignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inactive view type gets the plain layout; any other type gets the active layout.
        int itemLayout = viewType == VIEW_TYPE_INACTIVE ? R.layout.test_campaign_item : R.layout.test_campaign_item_active;
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        TestCampaignViewHolder vh = new TestCampaignViewHolder(v, listener);
        return vh;
    }

    @Override
    public int getItemCount() {
        return campaigns.size();
    }

    public void updateCampaigns(List<TestCampaignConfiguration> newCampaigns) {
        // Copied so that matched entries can be removed during the merge without touching the
        // caller's list.
        List<TestCampaignConfiguration> tempCampaigns = new ArrayList<>(newCampaigns);
        new Handler(Looper.getMainLooper()).post(() -> {
            int i = 0;
            // Entries whose id is missing from the new list are removed without advancing i,
            // because the next element shifts into slot i. Matched entries are replaced when they
            // are not equal and are then dropped from the copy, and whatever is left in the copy
            // is appended. For example, current [A, B, C] and new [C', D, A] give [A, C', D],
            // which keeps the existing order.
            while (i < campaigns.size()) {
                int j = indexOfCampaign(campaigns.get(i).getTestCampaignId(), tempCampaigns);
                if (j == -1) {
                    campaigns.remove(i);
                    continue;
                } else {
                    if (!campaigns.get(i).equals(tempCampaigns.get(j))) {
                        campaigns.set(i, tempCampaigns.get(j));
                    }
                    tempCampaigns.remove(j);
                }
                i++;
            }
            campaigns.addAll(tempCampaigns);
            notifyDataSetChanged();
        });
    }

    public void setActiveCampaign(TestCampaignConfiguration campaign, int actionIndex) {
        // The position is resolved now, on the calling thread, while the refresh itself is posted
        // to the main thread.
        int itemId = indexOfCampaign(campaign.getTestCampaignId(), campaigns);
        activeCampaign = campaign;
        activeCampaignId = campaign.getTestCampaignId();
        activeActionIndex = actionIndex;
        new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(itemId));
    }

    public void refreshActiveCampaign() {
        new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(indexOfCampaign(activeCampaignId, campaigns)));
    }

    private int indexOfCampaign(int campaignId, List<TestCampaignConfiguration> campaigns) {
        for (int i = 0; i < campaigns.size(); i++) {
            TestCampaignConfiguration campaign = campaigns.get(i);
            if (campaignId == campaign.getTestCampaignId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(TestCampaignViewHolder holder, int position) {
        TestCampaignConfiguration campaign = campaigns.get(position);

        holder.titleView.setText(campaign.getName());
        String subTitle;
        // Dates are formatted as dd/MM/yyyy, and start and end are joined with DATE_SEPARATOR.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Calendar toDate = Calendar.getInstance();
        toDate.setTimeInMillis(campaign.getEndDate().getTime());
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTimeInMillis(campaign.getStartDate().getTime());
        String startDate = formatter.format(fromDate.getTime());
        String endDate = formatter.format(toDate.getTime());
        subTitle = startDate.concat(DATE_SEPARATOR).concat(endDate);
        holder.subtitleView.setText(subTitle);
        holder.enabledSwitch.setChecked(campaign.isEnabled());
        // Progress is shown only for the active campaign, and only while the executor service
        // reports that it is running. Every other row hides the summary and resets its bar to 0,
        // which also clears anything a recycled row was showing.
        if (campaign.getTestCampaignId() == activeCampaignId && TestCampaignExecutorService.isRunning()) {
            holder.summaryView.setVisibility(View.VISIBLE);
            if (!campaign.isLoopMode()) {
                // Step mode shows the one-based step number and the action name, and the bar
                // counts completed steps: action index 2 of 5 shows 3/5 and 40 percent.
                holder.summaryView.setText("Progress : " + (activeActionIndex + 1) + "/" + activeCampaign.getActions().size() + " - " + describeAction(activeCampaign.getActions().get(activeActionIndex)));
                holder.progressBar.setProgress((int) (activeActionIndex * 100.0 / (activeCampaign.getActions().size())));
            } else {
                // Loop mode shows the remaining time and the elapsed share: 30 of 120 seconds
                // gives 25 percent.
                holder.summaryView.setText(formatTimeLeft((totalSeconds - elapsedSeconds)));
                holder.progressBar.setProgress((int) (elapsedSeconds * 100.0) / totalSeconds);
            }
        } else {
            holder.summaryView.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
        }
    }

    /**
     * Maps an action's runtime class to a display name. MediaAction supplies its own name, the
     * other listed types use string resources, and any other type gets a fixed fallback text.
     */
    private String describeAction(TestCampaignActionConfiguration action) {
        if (action instanceof MediaAction) {
            return ((MediaAction) action).getPrettyName();
        } else if (action instanceof TracerouteAction) {
            return appContext.getString(R.string.traceroute_item_title);
        } else if (action instanceof NetworkAction) {
            return appContext.getString(R.string.network_test_item_title);
        } else if (action instanceof CallAction) {
            return appContext.getString(R.string.call_item_details_title);
        } else if (action instanceof WebAction) {
            return appContext.getString(R.string.web_via_w3c_title);
        } else if (action instanceof OoklaAction) {
            return appContext.getString(R.string.ookla_test_item_title);
        }
        return "Action not implemented yet";
    }

    @Override
    public int getItemViewType(int position) {
        // every item uses the active layout
        return VIEW_TYPE_ACTIVE;
    }

    /**
     * Records loop-mode timing for the given campaign; unlike setActiveCampaign, it leaves
     * activeActionIndex unchanged.
     */
    public void setLoopCampaignProgress(int totalSeconds, int elapsedSeconds, TestCampaignConfiguration campaign) {
        activeCampaign = campaign;
        activeCampaignId = campaign.getTestCampaignId();
        this.totalSeconds = totalSeconds;
        this.elapsedSeconds = elapsedSeconds;
        new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(indexOfCampaign(activeCampaignId, campaigns)));
    }


    public static class TestCampaignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleView;
        TextView subtitleView;
        TextView summaryView;
        ProgressBar progressBar;
        View selectedOverlay;
        SwitchCompat enabledSwitch;
        private final String TAG = TestCampaignViewHolder.class.getSimpleName();
        private CampaignItemListener listener;

        public TestCampaignViewHolder(View itemView, CampaignItemListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            summaryView = itemView.findViewById(R.id.summary);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBar.setProgress(0);
            enabledSwitch = itemView.findViewById(R.id.switch_enabled);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            enabledSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // A click on the switch arrives after it has toggled, so an unchecked switch means
                // the user is turning the campaign off.
                if (view.equals(enabledSwitch)) {
                    if (!enabledSwitch.isChecked()) {
                        // Turning a campaign off needs confirmation, and the dialog cannot be
                        // dismissed by back or an outside touch. OK passes the switch's state to
                        // the listener, while Cancel checks the switch again without notifying the
                        // listener.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(appContext, R.style.Dark_Dialog));

                        dialog.setTitle(R.string.cancel_dialog_title)
                                .setMessage(R.string.test_campaign_cancel_dialog_message)
                                .setCancelable(false)
                                .setPositiveButton(appContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // -1 means the holder is no longer bound to an adapter
                                        // position, for example because its row was removed while
                                        // the dialog was open.
                                        if (getAdapterPosition() != -1) {
                                            listener.onEnabledToggled(getAdapterPosition(), enabledSwitch.isChecked());
                                        }
                                    }
                                })
                                .setNegativeButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((SwitchCompat) view).setChecked(true);
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        // Turning a campaign on is passed to the listener at once, with no dialog.
                        if (getAdapterPosition() != -1) {
                            listener.onEnabledToggled(getAdapterPosition(), enabledSwitch.isChecked());
                        }
                    }
                } else {
                    // Any other click comes from the row itself, and its position is passed on
                    // unchecked.
                    listener.onItemClick(getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                // The listener's return value decides whether the long click is consumed; with no
                // listener, it is not consumed.
                return listener.onItemLongClick(getAdapterPosition());
            } else {
                return false;
            }
        }

        /**
         * Positions passed to these callbacks index into the adapter's campaign list.
         */
        public interface CampaignItemListener {
            public void onItemClick(int position); //single click event
            public boolean onItemLongClick(int position); //long click event
            public void onEnabledToggled(int position, boolean selected);
        }
    }
}
