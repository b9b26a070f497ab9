/*
 * Runs the network speed-test screen: it builds the layout, starts and binds the test service, and
 * shows the results that arrive through the listener callbacks on a speedometer, a chart and one
 * result field per test type. A run goes through startMeasuring, then prepareMeasurement (flips to
 * the stop page and clears the fields), then beginMeasurement (binds the service); once connected,
 * the binder is given this fragment as its callback. onMeasurementUpdated moves the gauge and
 * onStateChanged posts finished results; a null text object there ends the run. cancelMeasurement
 * releases the binding and stops the service. With sequential fallback enabled, a list of
 * remaining technologies in shared preferences is used up one entry per run, and each restart is
 * posted 3000 ms later on the handler. measureState together with the flipper's current page
 * decides whether a new start is allowed.
 */
package com.ericsson.mbbmeasurement.fragments.tabs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.activation.ActivationException;
import app.activation.DebugLog;
import app.activation.ListParser;
import app.activation.PaddedDecimalFormat;

import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.android.network.common.model.ThroughputResult;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.service.NetworkTestService;
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.settings.MultiSelectListPreference;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.ExtendedListener;
import com.ericsson.mbbmeasurement.util.AppSetupHelper;
import com.ericsson.mbbmeasurement.util.ButtonStyler;
import com.ericsson.mbbmeasurement.util.CustomTypefaceSpan;
import com.ericsson.mbbmeasurement.view.AlertDialogView;
import com.ericsson.mbbmeasurement.view.Refreshable;
import com.ericsson.mbbmeasurement.view.SpeedChartPresenter;
import com.ericsson.mbbmeasurement.view.Speedometer;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The Class NetworkTestFragment.
 */
public class NetworkTestFragment extends BaseMeasurementFragment implements ExtendedListener, Refreshable,
        MainPagerActivity.BackHandler {

    /**
     * STATE_IDLE and STATE_MEASURING are the only values measureState takes. startMeasuring starts
     * a run only in STATE_IDLE, and stopMeasuring returns to it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_MEASURING = 1;
    private static final long TIMEOUT_SECONDS = 60;
    private static final long SHORT_TIMEOUT_SECONDS = 5;
    /**
     * Period for the periodic account sync added in enableAccountSync. 5 * 60 gives 300 seconds.
     */
    private static final long SYNC_PERIOD_SECONDS = 5 * 60;
    public View contentView;
    private StatusReceiver statusReceiver;
    private View rootView;
    private TextView downloadTechView;
    private TextView uploadTechView;
    private TextView webDownloadTechView;
    private TextView httpsWebDownloadTechView;
    private TextView pingTimeView;
    private TextView downloadSpeedView;
    private TextView uploadSpeedView;
    private TextView webDownloadTimeView;
    private TextView httpsWebDownloadTimeView;
    private TextView whatTaskView;
    private TextView currentValueView;
    private TextView unitView;
    private Button startButton;
    private Button stopButton;
    private Speedometer speedometer;
    private SpeedChartPresenter speedChart;
    private ServiceBinder serviceBinder;
    private TestServiceConnection connection;
    private ViewFlipper statusFlipper;
    /**
     * Set to STATE_MEASURING both in prepareMeasurement and again in beginMeasurement. It is
     * cleared only in stopMeasuring, so a cancelled or finished run must pass through
     * stopMeasuring before another start is accepted.
     */
    private int measureState = STATE_IDLE;
    /**
     * True once beginMeasurement has seeded the remaining-technology list for the current fallback
     * sequence. It is cleared when that list is used up, so the next run seeds a fresh one.
     */
    private boolean sequenceInitialized = false;
    /**
     * Created when the fragment is constructed. Its only use here is to post the delayed restarts
     * from bindServiceDelayed, and onDestroy removes any that are still pending.
     */
    private final Handler handler = new Handler();

    /**
     * The label texts are rebuilt from string resources in initViews and resetViews.
     * updateResultView replaces them with the current label plus a unit suffix, so the label
     * resources only come back through resetViews.
     */
    SpannableString pingLabelText = new SpannableString("");
    SpannableString downloadLabelText = new SpannableString("");
    SpannableString uploadLabelText = new SpannableString("");
    SpannableString webDownloadLabelText = new SpannableString("");
    SpannableString thresholdStartText = new SpannableString("");
    SpannableString thresholdStopText = new SpannableString("");

    /**
     * Set once the gauge has switched to its high-speed scale for a type 3 or type 4 result. It
     * stops onMeasurementUpdated from switching the scale and relabelling it again on later
     * updates.
     */
    public Boolean thresholdExtended = false;

    /**
     * Builds a dialog that cannot be cancelled, shows the HTML welcome asset with a red colour
     * span over characters 15 to 30, and keeps it open until Accept is pressed.
     */
    private void showWelcomeDialog() {
        final AlertDialogView alertDialogView = new AlertDialogView(getActivity(), true, null);
        alertDialogView.setPrimaryTitle(getResources().getString(R.string.welcome_title));

        Spanned welcomeText = Html.fromHtml(
                AppSetupHelper.readAssetText(Objects.requireNonNull(getActivity()), "welcomeMessage.html"));
        int linkStart = 15;
        int linkEnd = 30;
        SpannableStringBuilder ssb = new SpannableStringBuilder(welcomeText);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.material_red_100)), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialogView.setStyledDescription(ssb);
        // Accept stores both the welcome-shown flag and the terms-accepted flag, so onCreateView
        // stops showing the dialog on later launches. It then swaps the screen from the system
        // palette that showWelcome applied to the dark palette.
        alertDialogView.setButtonWithListener(4, "Accept     ", v -> {
            AppSetupHelper.setWelcomeShown(getActivity(), true);

            AppSetupHelper.setTermsAccepted(getActivity(), true);
            alertDialogView.dismiss();
            applyDarkTheme();
        });
        alertDialogView.setCancelable(false);
        // show() can throw if the activity's window can no longer take a dialog. The exception is
        // printed, and the flags stay unset, so the dialog comes back on the next onCreateView.
        try {
            alertDialogView.show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Lowers the priority of the calling thread, here the one running refresh, for the length of
     * the run. stopMeasuring restores normal priority. It then starts the test service with
     * type_key 0 in the intent.
     */
    private void startTestService() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Intent intent = new Intent(getActivity(), NetworkTestService.class);
        intent.putExtra("type_key", 0);
        getActivity().startService(intent);
    }

    /**
     * Binds the service and puts the gauge back to its base drawable and zero. When the fallback
     * preference is on and no sequence is under way, it seeds the remaining-technology list from
     * the user's selection. If nothing is selected, it uses every code in
     * settings_technology_codes joined by MultiSelectListPreference.joinValues.
     */
    private void beginMeasurement() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean enabledFallback = preferences.getBoolean(getString(R.string.sequential_ud_prot_key), false);
        DebugLog.debug(this, "startMeasuring()");
        bindService();
        measureState = STATE_MEASURING;
        speedometer.setBackgroundResource(R.drawable.speedometer010);
        speedometer.reset();
        if (enabledFallback && !sequenceInitialized) {
            String fallbackSequence = preferences.getString(getString(R.string.sequential_ud_selected_teck_key),
                    MultiSelectListPreference
                            .joinValues(getResources().getStringArray(R.array.settings_technology_codes)));
            // commit() writes synchronously, so the list is stored before this method returns and
            // before any failure callback reads it back.
            preferences.edit().putString(getString(R.string.seq_ud_remaining_teck_key), fallbackSequence)
                    .commit();
            sequenceInitialized = true;
        }
    }

    /**
     * Clears the binder's callback first, so that no further results reach this fragment, and then
     * unbinds. The unbind happens only while an activity is attached. connection is nulled so
     * bindService creates a new one next time.
     */
    private void releaseService() {
        if (serviceBinder != null) {
            serviceBinder.clearCallback();
            serviceBinder = null;
        }
        if (connection != null && getActivity() != null) {
            getActivity().unbindService(connection);
            connection = null;
        }
    }

    /**
     * Turns on the device-wide master sync switch. For the first account of the app's account type
     * only, it enables automatic sync of the logs content authority and adds a periodic sync every
     * SYNC_PERIOD_SECONDS. With no such account, only the master switch changes.
     */
    private void enableAccountSync() {
        ContentResolver.setMasterSyncAutomatically(true);
        AccountManager accountManager
                = (AccountManager) Objects.requireNonNull(getActivity()).getSystemService(getActivity().ACCOUNT_SERVICE);

        Account[] accounts = accountManager.getAccountsByType(getString(R.string.account_type));
        if (accounts.length > 0) {
            Account account = accounts[0];
            ContentResolver.setSyncAutomatically(account, "com.ericsson.mbbmeasurement.logscontent", true);
            DebugLog.debug(this, "Sync was turned on for account =" + account.name);
            ContentResolver.addPeriodicSync(account, "com.ericsson.mbbmeasurement.logscontent", Bundle.EMPTY,
                    SYNC_PERIOD_SECONDS);
        }
    }

    /**
     * Does nothing while a binder is held, so a second call during a run does not bind again.
     * BIND_AUTO_CREATE creates the service if it is not running. The result arrives later in
     * TestServiceConnection.onServiceConnected, not in this method.
     */
    private void bindService() {
        if (serviceBinder == null) {
            Activity activity = Objects.requireNonNull(getActivity());
            Intent bindIntent = new Intent(getActivity(), NetworkTestService.class);
            if (connection == null) {
                connection = new TestServiceConnection();
            }
            activity.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops the pulsing animation on all five result fields. It needs initViews to have run first,
     * because it does not check for null views.
     */
    private void clearAnimations() {
        pingTimeView.clearAnimation();
        downloadSpeedView.clearAnimation();
        uploadSpeedView.clearAnimation();
        webDownloadTimeView.clearAnimation();
        httpsWebDownloadTimeView.clearAnimation();
    }

    /**
     * Puts "--" in each value field and blanks each technology field. It then rebuilds the four
     * labels from their resources, which drops any unit suffix added by updateResultView. Both
     * threshold labels are emptied.
     */
    private void resetViews() {
        if (pingTimeView != null) {
            pingTimeView.setText("--");
        }
        if (downloadSpeedView != null) {
            downloadSpeedView.setText("--");
        }
        if (uploadSpeedView != null) {
            uploadSpeedView.setText("--");
        }
        if (webDownloadTimeView != null) {
            webDownloadTimeView.setText("--");
        }

        if (httpsWebDownloadTimeView != null) {
            httpsWebDownloadTimeView.setText("--");
        }
        if (downloadTechView != null) {
            downloadTechView.setText("");
        }
        if (uploadTechView != null) {
            uploadTechView.setText("");
        }
        if (webDownloadTechView != null) {
            webDownloadTechView.setText("");
        }

        if (httpsWebDownloadTechView != null) {
            httpsWebDownloadTechView.setText("");
        }

        Typeface typeface = Typeface
                .createFromAsset(Objects.requireNonNull(getContext()).getAssets(), getString(R.string.default_font));

        //Label Ping

        pingLabelText = new SpannableString(this.getString(R.string.ping));
        pingLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, pingLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView pingTimeLabelView = rootView.findViewById(R.id.ping_time_label);
        pingTimeLabelView.setText(pingLabelText);

        //Label Download

        downloadLabelText = new SpannableString(this.getString(R.string.download));
        downloadLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, downloadLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView downloadSpeedLabelView = rootView.findViewById(R.id.download_speed_label);
        downloadSpeedLabelView.setText(downloadLabelText);

        //Label Upload
        uploadLabelText = new SpannableString(this.getString(R.string.upload));
        uploadLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, uploadLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView uploadSpeedLabelView = rootView.findViewById(R.id.upload_speed_label);
        uploadSpeedLabelView.setText(uploadLabelText);

        //Label webDownload
        webDownloadLabelText = new SpannableString(this.getString(R.string.webdownloadtime));
        webDownloadLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, webDownloadLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView webDownloadTimeLabelView = rootView.findViewById(R.id.web_download_time_label);
        webDownloadTimeLabelView.setText(webDownloadLabelText);

        // These are new empty locals. The thresholdStartText and thresholdStopText fields keep
        // whatever prepareMeasurement or onMeasurementUpdated last stored in them.
        SpannableString thresholdStartValue = new SpannableString("");
        SpannableString thresholdStopValue = new SpannableString("");
        TextView thresholdStart = rootView.findViewById(R.id.threshod_start);
        thresholdStart.setText(thresholdStartValue);
        TextView thresholdStop = rootView.findViewById(R.id.threshod_stop);
        thresholdStop.setText(thresholdStopValue);
    }

    /**
     * Flips only when the start button is showing, so repeated calls during a run do nothing.
     * Clickability is swapped so that only the visible button reacts.
     */
    private void showStopPage() {
        if (statusFlipper.getCurrentView() == startButton) {
            statusFlipper.showNext();
            startButton.setClickable(false);
            stopButton.setClickable(true);
        }
    }


    public static NetworkTestFragment newInstance() {
        return new NetworkTestFragment();
    }

    /**
     * Loads the default font asset again and applies it to the task title, live value and unit
     * views that initViews has just looked up.
     */
    private void applyTypeface() {
        Typeface typeface = Typeface
                .createFromAsset(Objects.requireNonNull(getContext()).getAssets(), getString(R.string.default_font));
        whatTaskView.setTypeface(typeface);
        currentValueView.setTypeface(typeface);
        unitView.setTypeface(typeface);
    }

    /**
     * Needs rootView to be inflated. It looks up all views, styles the labels with the default
     * font, and sets up the flipper's fade animations. It wires start to startMeasuring and stop
     * to cancelMeasurement, and gives the speedometer this fragment as its callback, which is
     * where refresh comes from.
     */
    private void initViews() {

        Typeface typeface = Typeface
                .createFromAsset(Objects.requireNonNull(getContext()).getAssets(), getString(R.string.default_font));

        whatTaskView = rootView.findViewById(R.id.what_task);
        currentValueView = rootView.findViewById(R.id.current_value);
        unitView = rootView.findViewById(R.id.unit);

        pingTimeView = rootView.findViewById(R.id.ping_time);
        downloadSpeedView = rootView.findViewById(R.id.download_speed);
        uploadSpeedView = rootView.findViewById(R.id.upload_speed);
        webDownloadTimeView = rootView.findViewById(R.id.web_download_time);
        httpsWebDownloadTimeView = rootView.findViewById(R.id.https_web_download_time);

        //Label Ping

        pingLabelText = new SpannableString(this.getString(R.string.ping));
        pingLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, pingLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView pingTimeLabelView = rootView.findViewById(R.id.ping_time_label);
        pingTimeLabelView.setText(pingLabelText);

        //Label Download

        downloadLabelText = new SpannableString(this.getString(R.string.download));
        downloadLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, downloadLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView downloadSpeedLabelView = rootView.findViewById(R.id.download_speed_label);
        downloadSpeedLabelView.setText(downloadLabelText);

        //Label Upload

        uploadLabelText = new SpannableString(this.getString(R.string.upload));
        uploadLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, uploadLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView uploadSpeedLabelView = rootView.findViewById(R.id.upload_speed_label);
        uploadSpeedLabelView.setText(uploadLabelText);


        //Label webDownload
        webDownloadLabelText = new SpannableString(this.getString(R.string.webdownloadtime));
        webDownloadLabelText.setSpan(new CustomTypefaceSpan("", typeface), 0, webDownloadLabelText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView webDownloadTimeLabelView = rootView.findViewById(R.id.web_download_time_label);
        webDownloadTimeLabelView.setText(webDownloadLabelText);

        thresholdStartText = new SpannableString("");
        thresholdStartText.setSpan(new CustomTypefaceSpan("", typeface), 0, thresholdStartText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        thresholdStopText = new SpannableString("");
        thresholdStopText.setSpan(new CustomTypefaceSpan("", typeface), 0, thresholdStopText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        downloadTechView = rootView.findViewById(R.id.download_speed_tech);
        uploadTechView = rootView.findViewById(R.id.upload_speed_tech);
        webDownloadTechView = rootView.findViewById(R.id.web_download_speed_tech);
        httpsWebDownloadTechView = rootView.findViewById(R.id.https_web_download_speed_tech);

        statusFlipper = rootView.findViewById(R.id.status_and_start);
        statusFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        statusFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        statusFlipper.setAnimateFirstView(true);

        startButton = rootView.findViewById(R.id.start);
        stopButton = rootView.findViewById(R.id.stop);
        startButton.setOnClickListener(this::startMeasuring);
        stopButton.setOnClickListener(v -> cancelMeasurement());
        speedometer = rootView.findViewById(R.id.speedometer);
        speedometer.setCallback(this);
        speedometer.setBackgroundResource(R.drawable.speedometer010);
        speedChart = new SpeedChartPresenter(getActivity(), rootView.findViewById(R.id.speed_chart));

        applyTypeface();
        stopButton.setVisibility(View.GONE);
    }

    /**
     * The reverse of showStopPage. It returns true only when it actually flipped back, and callers
     * use that to tell whether a run was on screen.
     */
    private boolean showStartPage() {
        if (statusFlipper != null && statusFlipper.getCurrentView() != startButton) {
            statusFlipper.showPrevious();
            startButton.setClickable(true);
            stopButton.setClickable(false);
            return true;
        }
        return false;
    }

    /**
     * If the stop page was showing, this flips back, cancels the run and clears the fields, then
     * returns false. It returns true only when the start page was already showing. The second
     * showStartPage call finds the start page already current and does nothing.
     */
    @Override
    public boolean canHandleBack() {
        if (showStartPage()) {
            cancelMeasurement();
            showStartPage();
            resetViews();
            return false;
        }
        return true;
    }

    @Override
    public void handleBack() {
    }

    /**
     * Runs before beginMeasurement. It puts the UI into the measuring state and labels the gauge
     * ends "0" and "100" in the default font. onMeasurementUpdated may later change the upper
     * label to "30".
     */
    public void prepareMeasurement() {
        measureState = STATE_MEASURING;
        showStopPage();
        resetViews();
        Typeface typeface = Typeface
                .createFromAsset(Objects.requireNonNull(getContext()).getAssets(), getString(R.string.default_font));

        thresholdStartText = new SpannableString("0");
        thresholdStartText.setSpan(new CustomTypefaceSpan("", typeface), 0, thresholdStartText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        thresholdStopText = new SpannableString("100");
        thresholdStopText.setSpan(new CustomTypefaceSpan("", typeface), 0, thresholdStopText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView thresholdStart = rootView.findViewById(R.id.threshod_start);
        thresholdStart.setText(thresholdStartText);
        TextView thresholdStop = rootView.findViewById(R.id.threshod_stop);
        thresholdStop.setText(thresholdStopText);
    }

    /**
     * Restores normal thread priority, returns to the start page, stops the service and halts the
     * gauge. The activity and speedometer checks let it run after detach. The start button is
     * restyled from the notification-status flag, and the button styler's return value replaces
     * the field.
     */
    public void stopMeasuring() {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        this.showStartPage();
        if (getActivity() != null) {
            getActivity().stopService((new Intent(getActivity(), NetworkTestService.class)));
        }
        if (this.speedometer != null) {
            this.speedometer.stopAnimation();
        }
        measureState = STATE_IDLE;

        rootView.findViewById(R.id.start).invalidate();

        this.startButton = ButtonStyler
                .styleButton(startButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);
    }

    /**
     * Recolours the background, the start button and the labels and values with the dark palette.
     * It does not restyle the HTTPS web download label, because no lookup for that label appears
     * here.
     */
    public void applyDarkTheme() {

        rootView.findViewById(R.id.constraintlayoutbackground)
                .setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Application_L1));
        startButton.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Green));
        startButton.setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));

        ((TextView) rootView.findViewById(R.id.download_speed_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
        ((TextView) rootView.findViewById(R.id.ping_time_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
        ((TextView) rootView.findViewById(R.id.upload_speed_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
        ((TextView) rootView.findViewById(R.id.web_download_time_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));

        ((TextView) rootView.findViewById(R.id.download_speed))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
        ((TextView) rootView.findViewById(R.id.ping_time))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
        ((TextView) rootView.findViewById(R.id.upload_speed))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
        ((TextView) rootView.findViewById(R.id.web_download_time))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
        ((TextView) rootView.findViewById(R.id.https_web_download_time))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_Text));
    }

    /**
     * Applies the system palette first, so that the Accept handler's switch to the dark palette is
     * what the user sees once the dialog closes.
     */
    public void showWelcome() {
        applySystemTheme();
        showWelcomeDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Inflates the layout into both rootView and the public contentView, registers this fragment
     * as the base class's listener, then wires the views and turns on account sync. The status
     * receiver registered here is unregistered in onDestroy. The welcome dialog appears only while
     * the terms are not accepted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = rootView = inflater.inflate(R.layout.new_mbb, container, false);
        super.setListener(this);
        this.initViews();
        this.enableAccountSync();

        statusReceiver = new StatusReceiver();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("StatusOfEricssonNotificationCHanged");
        getActivity().registerReceiver(statusReceiver, ifilter);
        startButton = ButtonStyler
                .styleButton(startButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);

        if (!AppSetupHelper.isTermsAccepted(getActivity())) {
            showWelcome();
        }
        resetViews();
        clearAnimations();
        return rootView;
    }

    /**
     * Removes any restart still pending from bindServiceDelayed, so startMeasuring cannot run on a
     * destroyed fragment. It then unregisters the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        Objects.requireNonNull(getActivity()).unregisterReceiver(statusReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When the activity's result-received flag is set, leaving the screen cancels the run and
     * clears the fields and header. When the flag is clear, this stop leaves the run alone and
     * only sets the flag, so the next onStop cancels.
     */
    @Override
    public void onStop() {
        DebugLog.debug(this, "onStop()");
        if (MainPagerActivity.isResultReceived()) {
            cancelMeasurement();
            resetViews();
            updateTaskHeader((ThroughputResult) null);
        } else {
            MainPagerActivity.setResultReceived(true);
        }
        super.onStop();
    }

    /**
     * clearAnimations must be able to find the views, and releaseService must run before
     * stopMeasuring stops the service, so that this fragment stops getting callbacks first.
     */
    public void cancelMeasurement() {
        clearAnimations();
        releaseService();
        stopMeasuring();
    }

    /**
     * Uses the same colour resource, System_L0, for the background, the button and every text view
     * it touches.
     */
    public void applySystemTheme() {

        rootView.findViewById(R.id.constraintlayoutbackground)
                .setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        startButton.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        startButton.setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));

        ((TextView) rootView.findViewById(R.id.download_speed_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        ((TextView) rootView.findViewById(R.id.ping_time_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        ((TextView) rootView.findViewById(R.id.upload_speed_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        ((TextView) rootView.findViewById(R.id.web_download_time_label))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));

        ((TextView) rootView.findViewById(R.id.download_speed))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        ((TextView) rootView.findViewById(R.id.ping_time))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        ((TextView) rootView.findViewById(R.id.upload_speed))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        ((TextView) rootView.findViewById(R.id.web_download_time))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));
        ((TextView) rootView.findViewById(R.id.https_web_download_time))
                .setTextColor(getResources().getColor(R.color.Dark_theme_palette_System_L0));

    }

    /**
     * Checks location first and shows error 12 if it is off. A run starts only when the state is
     * idle, the flipper is not auto-flipping and an account exists. With no account, error 8 is
     * shown. When a run is already going and an account exists, nothing happens. The view argument
     * is never read, so bindServiceDelayed can pass null.
     */
    public void startMeasuring(View view) {
        if (!isLocationEnabled()) {
            showErrorDialog(
                    new ActivationException(12, getString(R.string.internet_required)));
        } else if (measureState == STATE_IDLE && !statusFlipper.isFlipping() && hasAccount()) {
            prepareMeasurement();
            beginMeasurement();
        } else if (!hasAccount()) {
            showErrorDialog(
                    new ActivationException(8, "No account is registered."));
        }
    }

    /**
     * Writes a finished result into the field chosen by its type, 0 to 4. Other types change
     * nothing. Each label gets " " plus the unit added to its current text. A grey span covers the
     * last occurrence of the unit, which is the suffix just added.
     */
    private void updateResultView(ThroughputResult result) {
        int type = result.getType();
        switch (type) {
            case 0: // ping
                if (this.pingTimeView != null) {
                    pingTimeView.setText(ListParser.formatPing(result.getAverageLatency()));

                    pingLabelText = new SpannableString(
                            pingLabelText + " " + this.getString(R.string.ms).toString());
                    pingLabelText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Dark_theme_palette_Grey)),
                            pingLabelText.toString().lastIndexOf(getString(R.string.ms)),
                            pingLabelText.toString().lastIndexOf(getString(R.string.ms)) + this.getString(R.string.ms)
                                    .length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView pingTimeLabel = rootView.findViewById(R.id.ping_time_label);
                    pingTimeLabel.setText(pingLabelText);
                }
                break;

            case 1: // download

                if (this.downloadSpeedView != null) {
                    // Results of at least 1 in ListParser's Mbit conversion are shown through
                    // formatMbits with an Mbit unit. Smaller results use the kbit branch below.
                    if (ListParser.toMbits(result.getThroughput()) >= 1) {
                        downloadSpeedView.setText(ListParser.formatMbits((float) result.getThroughput()));

                        downloadLabelText = new SpannableString(
                                downloadLabelText + " " + this.getString(R.string.mbits)
                                        .toString());
                        downloadLabelText.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.Dark_theme_palette_Grey)),
                                downloadLabelText.toString().lastIndexOf(getString(R.string.mbits)),
                                downloadLabelText.toString().lastIndexOf(getString(R.string.mbits)) + this
                                        .getString(R.string.mbits).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView downloadSpeedLabel = rootView.findViewById(R.id.download_speed_label);
                        downloadSpeedLabel.setText(downloadLabelText);
                    } else {
                        // Example with a throughput of 100000: 100000 / 1024 = 97.65625, times
                        // 1000 = 97656.25, divided by 1024 ≈ 95.367, and times 8 on the next line
                        // ≈ 762.94. The pattern keeps at most two decimals.
                        float speedAsKB = (float) result.getThroughput() / 1024 * 1000 / 1024;
                        PaddedDecimalFormat df = new PaddedDecimalFormat("#.##", 1, 2);
                        String downloadSpeedValue = df.format(speedAsKB * 8);
                        downloadSpeedView.setText(downloadSpeedValue);

                        downloadLabelText = new SpannableString(
                                downloadLabelText + " " + this.getString(R.string.kbits)
                                        .toString());
                        downloadLabelText.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.Dark_theme_palette_Grey)),
                                downloadLabelText.toString().lastIndexOf(getString(R.string.kbits)),
                                downloadLabelText.toString().lastIndexOf(getString(R.string.kbits)) + this
                                        .getString(R.string.kbits).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView downloadSpeedLabel = rootView.findViewById(R.id.download_speed_label);
                        downloadSpeedLabel.setText(downloadLabelText);
                    }
                }
                if (this.downloadTechView != null) {
                    downloadTechView.setText(result.getTechnology());
                }
                break;
            case 2: // upload
                if (this.uploadSpeedView != null) {
                    if (ListParser.toMbits(result.getThroughput()) >= 1) {
                        uploadSpeedView.setText(ListParser.formatMbits((float) result.getThroughput()));

                        uploadLabelText = new SpannableString(
                                uploadLabelText + " " + this.getString(R.string.mbits)
                                        .toString());
                        uploadLabelText.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.Dark_theme_palette_Grey)),
                                uploadLabelText.toString().lastIndexOf(getString(R.string.mbits)),
                                uploadLabelText.toString().lastIndexOf(getString(R.string.mbits)) + this
                                        .getString(R.string.mbits).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView uploadSpeedLabel = rootView.findViewById(R.id.upload_speed_label);
                        uploadSpeedLabel.setText(uploadLabelText);
                    } else {
                        float speedAsKB = (float) result.getThroughput() / 1024 * 1000 / 1024;
                        PaddedDecimalFormat df = new PaddedDecimalFormat("#.##", 1, 2);
                        String uploadSpeedValue = df.format(speedAsKB * 8);
                        uploadSpeedView.setText(uploadSpeedValue);

                        uploadLabelText = new SpannableString(
                                uploadLabelText + " " + this.getString(R.string.kbits)
                                        .toString());
                        uploadLabelText.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.Dark_theme_palette_Grey)),
                                uploadLabelText.toString().lastIndexOf(getString(R.string.kbits)),
                                uploadLabelText.toString().lastIndexOf(getString(R.string.kbits)) + this
                                        .getString(R.string.kbits).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView uploadSpeedLabel = rootView.findViewById(R.id.upload_speed_label);
                        uploadSpeedLabel.setText(uploadLabelText);
                    }
                }
                if (this.uploadTechView != null) {
                    uploadTechView.setText(result.getTechnology());
                }
                break;
            case 3: // web download time
                if (this.webDownloadTimeView != null) {
                    // Divides the elapsed time by 10^9. For example, 1500000000 shows as "1.50".
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    webDownloadTimeView.setText(String.format("%.2f", (float) result.getElapsedTime() / 1000000000));

                    webDownloadLabelText = new SpannableString(
                            (webDownloadLabelText + " " + this.getString(R.string.sec)));
                    webDownloadLabelText.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.Dark_theme_palette_Grey)),
                            webDownloadLabelText.toString().lastIndexOf(getString(R.string.sec)),
                            webDownloadLabelText.toString().lastIndexOf(getString(R.string.sec)) + this
                                    .getString(R.string.sec).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView webDownloadTimeLabel = rootView.findViewById(R.id.web_download_time_label);
                    webDownloadTimeLabel.setText(webDownloadLabelText);
                }
                if (this.webDownloadTechView != null) {
                    // Shows the protocol text up to its first colon. For example, "a:b" becomes
                    // "a", and a string with no colon is shown whole.
                    webDownloadTechView.setText(result.getProtocol().split(":")[0]);
                    TextView webDownloadTimeLabel = rootView.findViewById(R.id.web_download_time_label);
                    webDownloadTimeLabel.setText(webDownloadLabelText);
                }
                break;
            // This branch updates only the value and protocol fields. The HTTPS label gets no unit
            // suffix.
            case 4: // https web download time
                if (this.httpsWebDownloadTimeView != null) {
                    httpsWebDownloadTimeView.setText(String.format("%.2f", (float) result.getElapsedTime() / 1000000000));
                }
                if (this.httpsWebDownloadTechView != null) {
                    httpsWebDownloadTechView.setText(result.getProtocol().split(":")[0]);
                }
                break;

        }
    }

    @Override
    public void onMeasurementStarted() {
    }

    /**
     * Sends the finished result to the chart and then resets the header for its type. The header
     * shows "---" until the next update arrives.
     */
    @Override
    public void onMeasurementCompleted(Object o) {
        speedChart.onResultFinished((ThroughputResult) o);

        updateTaskHeader((ThroughputResult) o);
    }

    /**
     * The chart and the live value get every update, including null, which both are passed. Ping
     * results (type 0) never move the gauge. The first type 3 or type 4 result switches the gauge
     * to its high-speed scale and relabels the top as "30". The type 4 path sets that label as
     * plain text, without the custom-font span.
     */
    @Override
    public void onMeasurementUpdated(Object o) {
        ThroughputResult result = (ThroughputResult) o;
        speedChart.onResult(result);
        updateCurrentValue(result);
        if (result != null && result.getType() != 0) {
            if (result.getType() == 3 && !this.thresholdExtended) {
                //Extend the gauge
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.default_font));

                thresholdStopText = new SpannableString("30");
                thresholdStopText.setSpan(new CustomTypefaceSpan("", typeface), 0, thresholdStopText.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                TextView thresholdStop = rootView.findViewById(R.id.threshod_stop);
                thresholdStop.setText(thresholdStopText);

                speedometer.useHighSpeedScale();
                this.thresholdExtended = true;
            }
            if (result.getType() == 4 && !this.thresholdExtended) {
                //Extend the gauge
                TextView thresholdStop = rootView.findViewById(R.id.threshod_stop);
                thresholdStop.setText("30");

                speedometer.useHighSpeedScale();
                this.thresholdExtended = true;
            }
            speedometer.setSpeed(result.getRoundedThroughput());
        }
    }

    /**
     * Picks the title and unit for the result type and starts the pulse on that type's field. With
     * a null result or no context, the title and unit are left blank. Type 4 sets no title. The
     * live value is always set back to "---", provided the three header views exist.
     */
    private void updateTaskHeader(ThroughputResult r) {
        Context c = getContext();
        String title = "";
        String unit = "";
        if (c != null && r != null) {
            switch (r.getType()) {
                case 0: // ping
                    this.animateView(pingTimeView);
                    title = getString(R.string.ping);
                    unit = getString(R.string.ms);
                    break;
                case 1: // download
                    this.animateView(downloadSpeedView);
                    title = getString(R.string.download);
                    unit = getString(R.string.mbits);
                    break;
                case 2: // upload
                    this.animateView(uploadSpeedView);
                    title = getString(R.string.upload);
                    unit = getString(R.string.mbits);
                    break;
                case 3: // web download time
                    this.animateView(webDownloadTimeView);
                    title = getString(R.string.webdownloadtime);
                    unit = getString(R.string.mbits);
                    break;
                case 4: // https web download time
                    this.animateView(httpsWebDownloadTimeView);
                    unit = getString(R.string.mbits);
                    break;
                default:
                    break;
            }
        }
        if (this.whatTaskView != null && this.unitView != null && this.currentValueView != null) {
            this.whatTaskView.setText(title);
            this.unitView.setText(unit);
            this.currentValueView.setText("---");
        }
    }

    /**
     * A latency of -1 is shown as "---". Types 1 to 4 show the result's own formatted throughput.
     * A null result or an unknown type leaves the previous text in place.
     */
    private void updateCurrentValue(ThroughputResult r) {
        if (r != null) {
            switch (r.getType()) {
                case 0:
                    currentValueView.setText(r.getAverageLatency() == -1 ? "---" : "" + r.getAverageLatency());
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    currentValueView.setText(r.getFormattedThroughput());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMeasurementReset() {
    }

    @Override
    public void onMeasurementFailed(Object o) {
    }

    @Override
    protected AlertDialogView showErrorDialog(ActivationException ae) {

        return super.showErrorDialog(ae);
    }

    /**
     * Clears every field's animation first, so only one field pulses at a time. Any exception
     * while loading or starting the animation, for example a null view, is printed and ignored.
     */
    private void animateView(TextView view) {
        try {
            this.clearAnimations();
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fade_out_infinite));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Error 6 only updates the chart and stops the animations, with no dialog. Error 3 also offers
     * a technology change. Without fallback, the user is asked whether to retry with the
     * alternative technology. With fallback, the next entry of the remaining list is taken and a
     * retry is scheduled without asking. Every other error just shows its dialog.
     */
    @Override
    public void onTestFinished(ActivationException ae, TestSession session) {
        speedChart.onError(ae, session);

        this.clearAnimations();
        if (ae.getErrorCode() != 6) {
            AlertDialogView alertDialogView = this.showErrorDialog(ae);

            if (ae.getErrorCode() == 3) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Resources resources = getResources();
                boolean enabledFallback = prefs.getBoolean(resources.getString(R.string.sequential_ud_prot_key), false);
                String selectedTeck;
                if (!enabledFallback) {
                    selectedTeck = prefs.getString(resources.getString(R.string.ud_selected_teck_key), "1");
                } else {
                    // Takes the first remaining code, defaulting to "1" if the list is empty, and
                    // removes it. For example, a list of 2, 0, 1 yields 2, stores 0, 1 back,
                    // cancels, and restarts after 3000 ms. On the last entry, the key is removed
                    // and the sequence flag is cleared.
                    ArrayList<String> fallbackSelectedTeckList = ListParser
                            .parseList(prefs.getString(getString(R.string.seq_ud_remaining_teck_key), ""));

                    if (fallbackSelectedTeckList.isEmpty()) {
                        selectedTeck = "1";
                    } else {
                        selectedTeck = fallbackSelectedTeckList.toArray()[0].toString();
                    }
                    fallbackSelectedTeckList.remove(selectedTeck);
                    if (!fallbackSelectedTeckList.isEmpty()) {
                        prefs.edit().putString(getString(R.string.seq_ud_remaining_teck_key),
                                MultiSelectListPreference.joinValues(
                                        fallbackSelectedTeckList.toArray(new String[fallbackSelectedTeckList.size()])))
                                .commit();
                        this.cancelMeasurement();
                        this.showStopPage();
                        this.bindServiceDelayed(3000);
                        return;
                    }
                    prefs.edit().remove(getString(R.string.seq_ud_remaining_teck_key)).commit();
                    sequenceInitialized = false;
                }
                // Any code other than "1" pairs with "1", and "1" pairs with "0". Both codes must
                // be numeric indexes into settings_technology_names, or parseInt or the array
                // lookup throws.
                String alternateTeckId = "1".equals(selectedTeck) ? "0" : "1";
                if (!enabledFallback) {
                    alertDialogView.setDescription(
                            "Download with " + resources.getStringArray(R.array.settings_technology_names)[Integer
                                    .parseInt(selectedTeck)]
                                    + " failed. Would you like to try with "
                                    + resources.getStringArray(R.array.settings_technology_names)[Integer
                                    .parseInt(alternateTeckId)]);

                    alertDialogView.setButtonWithListener(2, "Yes", new View.OnClickListener() {
                        public void onClick(View v) {
                            // Saves the alternative technology as the new selection and starts a
                            // fresh run. The dismiss listener is removed before dismiss() so that
                            // the dismissal does not cancel the run that just started.
                            cancelMeasurement();
                            prefs.edit().putString(resources.getString(R.string.ud_selected_teck_key), alternateTeckId)
                                    .commit();
                            showStopPage();
                            beginMeasurement();
                            alertDialogView.setOnDismissListener(null);
                            alertDialogView.dismiss();
                        }
                    });
                    alertDialogView.setButtonWithListener(1, "No", (view) -> {
                        cancelMeasurement();
                        alertDialogView.dismiss();
                    });
                }
            }

            // Every non-6 error ends the run when its dialog closes, whichever way it closes. A Yes
            // answer clears the dismiss listener first, so the new run is kept.
            alertDialogView.setOnCancelListener((dialog) -> cancelMeasurement());
            alertDialogView.setOnDismissListener((dialog) -> cancelMeasurement());
        }
    }

    /**
     * Posts the finished value result, when there is one and the fragment is attached, then
     * updates the header from the text object. A non-null text object means the next test follows,
     * so the gauge is only finished. A null one ends the run; with fallback on, the next
     * technology is taken from the list and the run restarts after 3000 ms, as in onTestFinished.
     */
    @Override
    public void onStateChanged(ThroughputResult newStateValueObject, ThroughputResult newStateTextObject) {
        speedChart.onResultChanged(newStateValueObject, newStateTextObject);
        if (newStateValueObject != null) {
            DebugLog.info(this, "Completed measurement with task id: " + newStateValueObject.getType() + " : "
                    + ListParser.formatMbits((float) newStateValueObject.getThroughput()));
            if (getContext() != null) {
                updateResultView(newStateValueObject);
            }
        }
        updateTaskHeader(newStateTextObject);
        if (newStateTextObject != null) {
            speedometer.stopAndFinish();
        } else {
            this.cancelMeasurement();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean enabledFallback = prefs.getBoolean(getString(R.string.sequential_ud_prot_key), false);
            if (enabledFallback) {
                ArrayList<String> fallbackSelectedTeckList = ListParser
                        .parseList(prefs.getString(getString(R.string.seq_ud_remaining_teck_key), ""));
                String selectedTeck = fallbackSelectedTeckList.isEmpty() ?
                        "1" :
                        fallbackSelectedTeckList.toArray()[0].toString();
                fallbackSelectedTeckList.remove(selectedTeck);
                if (!fallbackSelectedTeckList.isEmpty()) {
                    prefs.edit().putString(getString(R.string.seq_ud_remaining_teck_key), MultiSelectListPreference
                            .joinValues(fallbackSelectedTeckList.toArray(new String[fallbackSelectedTeckList.size()])))
                            .commit();
                    this.showStopPage();
                    this.bindServiceDelayed(3000);
                    return;
                }
                prefs.edit().remove(getString(R.string.seq_ud_remaining_teck_key)).commit();
                sequenceInitialized = false;
            }

        }
    }

    /**
     * Called back from the speedometer, which initViews gave this fragment as its callback. It
     * starts the gauge animation and the test service.
     */
    @Override
    public void refresh() {
        speedometer.startAnimation();
        startTestService();
    }

    /**
     * Despite the name, this posts a full startMeasuring call, so the location, account and idle
     * checks run again when it fires. A pending call is removed in onDestroy.
     */
    private void bindServiceDelayed(long timeout) {
        // The handler is bound to the looper of the thread that created the fragment, here the UI
        // thread. The null view argument is unused by startMeasuring.
        handler.postDelayed(() -> this.startMeasuring(null), timeout);
    }

    /**
     * Android delivers these callbacks on the main thread. On connect, the binder is cast to
     * ServiceBinder, given this fragment as its callback, and the speedometer is notified.
     */
    private class TestServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DebugLog.debug(this, "onServiceConnected(), addingMeasuremetnListener()");
            serviceBinder = (ServiceBinder) iBinder;
            serviceBinder.setCallback(NetworkTestFragment.this);
            speedometer.notifyCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBinder = null;
        }

    }

    /**
     * The start button is restyled whenever the notification status broadcast arrives. It uses the
     * static ericssonNotificationActive flag, not the intent contents.
     */
    public class StatusReceiver extends BroadcastReceiver {

        /**
         * Invalidates the start view before the button is restyled, and the button styler's return
         * value replaces the startButton field.
         */
        @Override
        public void onReceive(Context context, Intent bIntent) {
            rootView.findViewById(R.id.start).invalidate();
            startButton = ButtonStyler
                    .styleButton(startButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);
        }
    }
}
