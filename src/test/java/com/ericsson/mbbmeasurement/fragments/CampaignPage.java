package com.ericsson.mbbmeasurement.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.TestCampaignScheduler;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A test campaign as the account backend hands it over, and the main screen's campaign page that lists it. */
public final class CampaignPage {

    /**
     * Also the testCampaignId inside campaign(), and the id the stored campaign is read by.
     */
    public static final int ID = 7;

    /**
     * One reader thread serves all tests and is kept for the whole run.
     */
    private static final ExecutorService READER = Executors.newSingleThreadExecutor();

    private CampaignPage() {
    }

    /**
     * Campaign 7, daily from yesterday for a month, between the given times of day, with a
     * YouTube action (1) and a traceroute action (2).
     */
    public static String campaign(String startTime, String endTime) {
        // In this pattern "0" and ":" are literals, so every date ends in 00:00:00 whatever time
        // it is now.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        long now = System.currentTimeMillis();
        // Starting yesterday and ending in 30 days keeps today inside the campaign. Tests replace
        // the quoted "youtube", so it must stay written as it is.
        return "[{\"testCampaignId\":" + ID + ",\"name\":\"Daily checks\",\"jsonVersion\":\"1\",\"activationCode\":\"1234\","
                + "\"startDate\":\"" + day.format(new Date(now - TimeUnit.DAYS.toMillis(1))) + "\","
                + "\"endDate\":\"" + day.format(new Date(now + TimeUnit.DAYS.toMillis(30))) + "\","
                + "\"startTime\":\"" + startTime + "\",\"endTime\":\"" + endTime + "\",\"technology\":\"cellular\","
                + "\"recurrenceExpression\":[\"0 0 0 * * *\"],\"recurrenceType\":\"daily\",\"recurrencePeriodicity\":\"Occurs every 1 day\","
                + "\"waitTimeout\":30,\"loopMode\":false,\"executeInRoaming\":false,\"enabled\":true,\"actions\":["
                + "{\"actionName\":\"MediaAction\",\"actionId\":1,\"timeout\":60,\"provider\":\"youtube\",\"videoIdUrl\":\"aqz-KE-bpKQ\"},"
                + "{\"actionName\":\"TracerouteAction\",\"actionId\":2,\"timeout\":60,\"measurementServer\":\"127.0.0.1\"}]}]";
    }

    /** Stores the campaigns through the scheduler's update, and waits for it to ask for the scheduler service. */
    public static void store(Application app, String json) {
        new TestCampaignScheduler(app).updateCampaigns(json);
        // Waits for the scheduler service to be asked for.
        MainLooper.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 20);
        // Taken off the queue so that a later getNextStartedService sees only services started
        // after this store.
        shadowOf(app).getNextStartedService();
    }

    /** The main screen's campaign page, once it lists its one campaign. */
    public static RecyclerView list(MainPagerActivity main) {
        // Runs what the page has posted before looking for its list.
        MainLooper.idle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        MainLooper.waitFor(() -> list.getChildCount() == 1, 20);
        return list;
    }

    /** The stored campaign, read off the main thread as Room asks. */
    public static TestCampaignConfiguration stored(Application app) {
        try {
            // Room refuses the main thread.
            return READER.submit(() -> new MeasurementDatabase(app).getCampaign(ID)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
