/*
 * Drives a sequential web page timing test and shows one result row per page. Pressing start reads
 * the site list from shared preferences into a queue of WebAction objects, then binds WebService
 * with the first action; when the connection arrives, the bound WebViewComponent is given this
 * fragment's WebView and told to start waiting. The service reports back through the
 * MeasurementListener callbacks: an update adds a row and switches the button to its running look,
 * and a failure callback fills that row's timings, unbinds, and binds again for the next queued
 * action until the queue is empty. The state, measuring, serviceBinder and connection fields are
 * shared by the button handler, the callbacks and the lifecycle methods, and a stop from the
 * button or from onStop unbinds and returns to idle.
 */
package com.ericsson.mbbmeasurement.fragments.webfragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.activation.DebugLog;
import app.activation.ListParser;

import com.ericsson.android.network.common.model.WBPerformance;
import com.ericsson.android.network.common.model.codeperformance.PerformanceTiming;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity.BackHandler;
import com.ericsson.mbbmeasurement.service.NotificationListenerForStartButton;
import com.ericsson.mbbmeasurement.service.WebService;
import com.ericsson.mbbmeasurement.settings.MultiSelectListPreference;
import com.ericsson.mbbmeasurement.testcampaign.WebViewComponent;
import com.ericsson.mbbmeasurement.testcampaign.listener.MeasurementListener;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;
import com.ericsson.mbbmeasurement.testcampaign.model.WebAction;
import com.ericsson.mbbmeasurement.util.ButtonStyler;

import net.telephony.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class WebBrowsingFragment extends Fragment implements BackHandler, MeasurementListener {

    /**
     * Log tag used by the Log.d calls in this class.
     */
    private static String TAG = "***Web W3C fragment";

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;

    private View rootView;
    private WebsiteViewerList websiteList;
    private StatusChangeReceiver receiver;
    private BackHandler parentListener;
    private Context context;
    /**
     * Set to STATE_RUNNING by the first update from the service and back to STATE_IDLE by
     * onMeasurementFinished; the start button reads it to choose between starting and stopping.
     */
    private int state = STATE_IDLE;
    private ToggleButton startButton;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView loadingSpinner;
    /**
     * True from a start press until a stop; while false, updates from the service still change the
     * button but add no rows.
     */
    private boolean measuring;
    private ProgressDialog progressDialog;
    /**
     * Interface of the bound service; null while unbound, which makes bindAndStart bind afresh
     * instead of calling startWaiting.
     */
    private WebViewComponent serviceBinder;
    private LinearLayout websiteListLayout;
    private ScrollView scroller;
    /**
     * Reused by bindAndStart while non-null and cleared by unbind, so each unbindService call
     * pairs with the connection that was bound.
     */
    private WebServiceConnection connection;


    /**
     * Rows are only appended, so the last child is the row for the page most recently started,
     * which is the one updateLastRow fills.
     */
    class WebsiteViewerList {

        private LinearLayout container;
        public WebsiteViewerList(LinearLayout container) {
            super();
            this.container = container;
        }

        public void clear() {
            container.removeAllViews();
        }

        public void updateLastRow(WBPerformance item) {
            // Requires at least one row: addRow must have run before this, or the cast and calls
            // below have no row to act on.
            WebsiteRowView row = (WebsiteRowView) container.getChildAt(container.getChildCount() - 1);
            row.setUrl(item.getURL());
            row.setTiming(item.getPerformanceTiming());
            // Scrolling to the bottom keeps the newest row visible as the list grows.
            scroller.fullScroll(View.FOCUS_DOWN);
        }

        public void addRow(WBPerformance item) {
            container.addView(new WebsiteRowView(item.getSiteName(), item.getProtocol()));
            scroller.fullScroll(View.FOCUS_DOWN);
            scroller.invalidate();
        }

        /**
         * One table row: a name and protocol block with weight 2, followed by five timing columns
         * with weight 1 each, all showing the placeholder text until setTiming runs.
         */
        private class WebsiteRowView extends LinearLayout {

            private final SimpleDateFormat secondsFormat = new SimpleDateFormat("s.SSS");
            private final SimpleDateFormat millisFormat = new SimpleDateFormat("SSS");
            private TextView siteNameView = new TextView(context);
            private TextView protocolView = new TextView(context);
            private TextView loadTimeView = new TextView(context);
            private TextView responseStartView = new TextView(context);
            private TextView domainLookupView = new TextView(context);
            private TextView responseEndView = new TextView(context);
            private TextView domInteractiveView = new TextView(context);

            /**
             * Decides whether the DOM interactive column shows a time or NA; set from the protocol
             * here and possibly raised to true later by setUrl.
             */
            private boolean secure = false;
            public WebsiteRowView(String siteName, String protocol) {
                super(context);
                // Case-insensitive, so both HTTPS and https count; any other value, including
                // null, leaves the row non-secure.
                this.secure = "https".equalsIgnoreCase(protocol);
                setOrientation(LinearLayout.HORIZONTAL);

                // Width 0 with a weight makes the columns share the row width by weight instead of
                // by content; this one params object is reused for all five timing views.
                LayoutParams weightedLayoutParams = new LayoutParams(0, LayoutParams.FILL_PARENT, 1);
                LinearLayout infoLayout = new LinearLayout(context);
                infoLayout.setOrientation(LinearLayout.VERTICAL);
                infoLayout.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, 2));



                // Height 0 with weight 1 splits the info block's height evenly between the name
                // and the protocol.
                LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1);

                siteNameView.setLayoutParams(params1);
                siteNameView.setGravity(Gravity.CENTER);
                siteNameView.setTextAppearance(context, R.style.SmallTextWhite);
                siteNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                siteNameView.setText(siteName);

                protocolView.setLayoutParams(params1);
                protocolView.setGravity(Gravity.CENTER);
                protocolView.setTextAppearance(context, R.style.SmallTextLink);
                protocolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                protocolView.setText(protocol);

                infoLayout.addView(siteNameView);
                infoLayout.addView(protocolView);

                loadTimeView.setLayoutParams(weightedLayoutParams);
                loadTimeView.setGravity(Gravity.CENTER);
                loadTimeView.setText(getString(R.string.website_viewer_header_default_value));
                loadTimeView.setTextAppearance(context, R.style.SmallTextWhite);

                responseStartView.setLayoutParams(weightedLayoutParams);
                responseStartView.setGravity(Gravity.CENTER);
                responseStartView.setText(getString(R.string.website_viewer_header_default_value));
                responseStartView.setTextAppearance(context, R.style.SmallTextWhite);

                domainLookupView.setLayoutParams(weightedLayoutParams);
                domainLookupView.setGravity(Gravity.CENTER);
                domainLookupView.setText(getString(R.string.website_viewer_header_default_value));
                domainLookupView.setTextAppearance(context, R.style.SmallTextWhite);

                responseEndView.setLayoutParams(weightedLayoutParams);
                responseEndView.setGravity(Gravity.CENTER);
                responseEndView.setText(getString(R.string.website_viewer_header_default_value));
                responseEndView.setTextAppearance(context, R.style.SmallTextWhite);

                domInteractiveView.setLayoutParams(weightedLayoutParams);
                domInteractiveView.setGravity(Gravity.CENTER);
                // Non-secure rows show the NA placeholder from the start because this column only
                // gets a time for secure pages.
                domInteractiveView.setText(secure ? getString(R.string.website_viewer_header_default_value) : getString(R.string.website_viewer_header_na_value));
                domInteractiveView.setTextAppearance(context, R.style.SmallTextWhite);

                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.default_font));


                siteNameView.setTypeface(typeface);
                protocolView.setTypeface(typeface);
                loadTimeView.setTypeface(typeface);
                responseStartView.setTypeface(typeface);
                domainLookupView.setTypeface(typeface);
                responseEndView.setTypeface(typeface);
                domInteractiveView.setTypeface(typeface);

                // The order of these calls sets the on-screen column order: info, domain lookup,
                // response start, response end, DOM interactive, load time.
                addView(infoLayout);
                addView(domainLookupView);
                addView(responseStartView);
                addView(responseEndView);
                addView(domInteractiveView);
                addView(loadTimeView);
            }

            /**
             * Only ever raises the secure flag: an http URL leaves the flag and the protocol text
             * as they were.
             */
            public void setUrl(String url) {
                if (url.startsWith("https://")) {
                    secure = true;
                    protocolView.setText("HTTPS");
                }
            }

            /**
             * Turns absolute navigation timing marks into offsets from navigationStart and writes
             * them into the columns.
             */
            public void setTiming(PerformanceTiming performanceTiming) {
                Date loadTime, responseStart, responseEnd, domInteractive;

                // All three marks must be nonzero for offsets to be computed; otherwise every
                // formatted column shows the zero time.
                if (performanceTiming.getLoadEventEnd() != 0 && performanceTiming.getNavigationStart() != 0
                        && performanceTiming.getConnectEnd() != 0) {
                    // Wrapping the millisecond offset in a Date lets secondsFormat print it, e.g.
                    // loadEventEnd 1000005234 and navigationStart 1000004000 give Date(1234),
                    // shown as 1.234.
                    loadTime = new Date(performanceTiming.getLoadEventEnd() - performanceTiming.getNavigationStart());
                    responseStart = new Date(performanceTiming.getResponseStart() - performanceTiming.getNavigationStart());
                    responseEnd = new Date(performanceTiming.getResponseEnd() - performanceTiming.getNavigationStart());
                    domInteractive = new Date(performanceTiming.getDomInteractive() - performanceTiming.getNavigationStart());
                } else {
                    loadTime = new Date(0);
                    responseStart = new Date(0);
                    responseEnd = new Date(0);
                    domInteractive = new Date(0);
                }

                loadTimeView.setText(secondsFormat.format(loadTime));
                responseStartView.setText(secondsFormat.format(responseStart));
                // Domain lookup is shown as a plain millisecond count, e.g. start 100 and end 145
                // show 45, and is computed even when the nonzero check above failed.
                domainLookupView.setText(String.valueOf(performanceTiming.getDomainLookupEnd() - performanceTiming.getDomainLookupStart()));
                responseEndView.setText(secondsFormat.format(responseEnd));
                domInteractiveView.setText(secure ? secondsFormat.format(domInteractive) : "NA");
            }
        }

    }

    /**
     * Applies the running or idle look to the start button and spinner; it has to be called after
     * each change of state, since nothing else restyles them.
     */
    private void updateButtonState() {
        if (state == STATE_RUNNING) {
            startButton.setText(getResources().getString(R.string.stop));
            loadingSpinner.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(context, R.anim.loading);
            loadingSpinner.setAnimation(rotation);
            startButton.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Red));
        } else if (state == STATE_IDLE) {
            startButton.setText(getResources().getString(R.string.start));
            loadingSpinner.setVisibility(View.GONE);
            loadingSpinner.clearAnimation();
            startButton.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Green));
        }
    }

    public static Fragment newInstance() {
        WebBrowsingFragment fragment = new WebBrowsingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The activity is kept as the context for the row views and animations built later.
        context = getActivity();
        rootView = inflater.inflate(R.layout.activity_web_extended_new_ui, container, false);
        webView = ((WebView) rootView.findViewById(R.id.webBrowsingWebView));
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Returning true consumes every touch, so the user cannot scroll or click inside the page
        // while it is being measured.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        loadingSpinner = (ImageView) rootView.findViewById(R.id.loading_spinner);
        progressBar = ((ProgressBar) rootView.findViewById(R.id.website_viewer_progress));
        startButton = (ToggleButton) rootView.findViewById(R.id.start_btn);

        websiteListLayout = (LinearLayout) rootView.findViewById(R.id.website_viewer_list);
        scroller = (ScrollView) rootView.findViewById(R.id.website_viewer_scroller);
        // Points the back handler chain at this fragment itself, so getChildHandler returns this.
        setParentListener(this);

        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Idle builds the queue and starts the first action; running stops the run at
                // once.
                if (state == STATE_IDLE) {

                    loadWebsites();
                    // With no sites configured nothing is bound and the button keeps its start
                    // text.
                    if (actions.isEmpty()) {
                        startButton.setText(getResources().getString(R.string.start));
                        Toast.makeText(getContext(), R.string.websites_list_empty, Toast.LENGTH_LONG).show();
                    } else {
                        startButton.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Red));
                        measuring = true;
                        // Old rows are removed before the first action so the list shows only this
                        // run.
                        websiteList.clear();
                        bindAndStart(actions.removeFirst());
                    }

                } else if (state == STATE_RUNNING) {
                    startButton.setBackgroundColor(getResources().getColor(R.color.Dark_theme_palette_Green));
                    measuring = false;
                    websiteList.clear();
                    // Unbinding before onMeasurementFinished leaves serviceBinder null, so the
                    // cancelTimeout there is skipped; unbind has already made that call.
                    unbind();
                    onMeasurementFinished();
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Caching is off in both settings so every load goes to the network, keeping cached
        // content from shortening the timings of a later run.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setSaveFormData(false);

        // Remote WebView debugging is switched on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setAcceptThirdPartyCookies exists only from Lollipop on, hence the version check.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        websiteList = new WebsiteViewerList(websiteListLayout);
        receiver = new StatusChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // The sender's action string must match this one exactly, including its capitalisation.
        filter.addAction("StatusOfEricssonNotificationCHanged");
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(receiver, filter);

        // Initial styling from the current notification flag; StatusChangeReceiver applies it
        // again on each broadcast.
        startButton = ButtonStyler.styleToggleButton(startButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);


        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }




    /**
     * Queue of pending actions: loadWebsites replaces it and bindAndStart callers take from its
     * head.
     */
    LinkedList<WebAction> actions = new LinkedList<WebAction>();
    private int actionCount = 0;

    /**
     * Builds the queue from the saved site list followed by the additional sites; a site present
     * in both lists is kept twice and so runs twice.
     */
    public List loadWebsites() {
        actions = new LinkedList<WebAction>();
        NetworkUtils.getMcc(getContext());
        ArrayList<String> websites;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        try {
            // The list may be stored as a joined string or as a string set; getString throws
            // ClassCastException when the stored value is a set, which sends control to the
            // fallback below. When nothing is stored, the built-in long sites list is the default.
            websites = ListParser.parseList(preferences.getString(getString(R.string.w3c_seq_websites_download_edit_key), MultiSelectListPreference.joinValues(getResources().getStringArray(R.array.sequential_long_websites_list))));
        } catch (ClassCastException e) {
            Set<String> set1 = preferences.getStringSet(getString(R.string.w3c_seq_websites_download_edit_key), new HashSet<String>
                    (Arrays.asList(getResources().getStringArray(R.array.sequential_long_websites_list))));
            // Copied from a set, so the run order follows the set's iteration order rather than
            // the order the sites were entered.
            websites = new ArrayList<String>(set1);
        }
        try {
            // Same string or set fallback for the additional sites; the empty default adds
            // nothing.
            ArrayList<String> setURL = ListParser.parseList(preferences.getString(getString(R.string.w3c_additional_website_key), ""));
            if (setURL != null && setURL.size() > 0 ){
                websites.addAll(setURL);
            }
        } catch (ClassCastException e) {
            Set<String> set = preferences.getStringSet(getString(R.string.w3c_additional_website_key), Collections.emptySet());
            if (set != null && set.size() > 0){
                websites.addAll(set);
            }
        }
        for (String site : websites) {
            actions.add(new WebAction(site, TestCampaignActionConfiguration.ActionType.WEB_W3C.getValue()));
        }
        // Counts the queue as loaded, before bindAndStart callers remove anything from it.
        actionCount = actions.size();
        return actions;
    }


    /**
     * Detaches from the service: stops its pending timeout, drops the callback so no more results
     * reach this fragment, then unbinds; fields that are already null are skipped, so repeated
     * calls do nothing more.
     */
    protected final void unbind() {
        Log.d(TAG, "unBind");
        if (serviceBinder != null) {
            serviceBinder.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
            serviceBinder.clearCallback();
            serviceBinder = null;
        }
        // getActivity is null once the fragment is detached; unbindService is then not called and
        // connection stays set.
        if (connection != null && getActivity() != null) {
            getActivity().unbindService(connection);
            connection = null;
        }
    }

    @Override
    public void onStop() {
        DebugLog.log(this, "onStop()");
        // When the result flag is false, this one stop leaves the run going and sets the flag to
        // true, so the next onStop ends it.
        if (MainPagerActivity.isResultReceived()) {
            measuring = false;
            unbind();
            onMeasurementFinished();
            serviceBinder = null;
        } else {
            MainPagerActivity.setResultReceived(true);
        }
        super.onStop();
    }

    @Override
    public void onMeasurementUpdated(Object result) {
        // Every update, including one ignored below, switches the button to the running look.
        state = STATE_RUNNING;
        updateButtonState();
        if (measuring) {
            String url = null;
            // Accepts either a WBPerformance or a raw URL string; any other result type adds no
            // row.
            if (result instanceof WBPerformance ) {
                url = ((WBPerformance) result).getOriginalUrl();
            } else if (result instanceof String) {
                url = (String) result;
            } else {
                return;
            }
            // A new WBPerformance built from the URL supplies the site name and protocol the row
            // shows.
            WBPerformance testEntry = new WBPerformance(context, url);
            // No row is added once the fragment is detached from its activity.
            if (getActivity() != null) {
                websiteList.addRow(testEntry);
            }
        }
    }

    @Override
    public void onMeasurementCompleted(Object result) {
        //Empty implementation

    }

    /**
     * Both the started and the reset callbacks send the fragment back to idle.
     */
    @Override
    public void onMeasurementStarted() {
        Log.d(TAG, "action finished");
        onMeasurementFinished();
    }

    /**
     * Returns to idle and stops the service's timeout if still bound; it neither unbinds nor
     * clears the queue.
     */
    private void onMeasurementFinished() {
        Log.d(TAG, "Measurement finished");
        state = STATE_IDLE;
        updateButtonState();
        if (serviceBinder != null) {
            serviceBinder.cancelTimeout(StatusCode.STATUS_CODE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public void onMeasurementReset() {
        Log.d(TAG, "action finished");
        onMeasurementFinished();
    }

    /**
     * Records the result of the current page and moves on; the result must be a WBPerformance for
     * the row addRow created. unbind clears serviceBinder, so bindAndStart binds again and passes
     * the next action in the intent.
     */
    @Override
    public void onMeasurementFailed(Object result) {
        unbind();
        websiteList.updateLastRow((WBPerformance) result);
        // When the queue is empty the run ends and the button goes idle.
        if (actions.size() > 0) {
            bindAndStart(actions.removeFirst());
        } else {
            onMeasurementFinished();
        }
    }

    /**
     * With no binder, binds WebService and passes the action as an extra, and the run continues in
     * onServiceBound; with a binder already present, the action argument is not used and the
     * existing binder is restarted.
     */
    private void bindAndStart(WebAction action) {
        if (serviceBinder == null) {
            Intent intent = new Intent(getContext(), WebService.class);
            intent.putExtra("TEST_CAMPAIGN_ACTION", action);
            // BIND_AUTO_CREATE creates the service when it is not running yet.
            getActivity().bindService(intent, (connection != null ? connection : (connection = new WebServiceConnection())), Context.BIND_AUTO_CREATE);
        } else {
            serviceBinder.startWaiting();
        }
    }

    /**
     * The value must be an Integer, because it is cast before setProgress.
     */
    public void updateProgress(Object progress) {
        if (progressBar != null)
            progressBar.setProgress((Integer)progress);
    }

    @Override
    public BackHandler getChildHandler() {
        return parentListener;
    }

    /**
     * Bridges the bind call to onServiceBound; the IBinder is cast to WebViewComponent, so the
     * service must return that type from its bind.
     */
    protected class WebServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            Log.d(TAG, "service connected");
            serviceBinder = (WebViewComponent) service;
            onServiceBound(serviceBinder);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "service disconnected");

            // After a disconnect, serviceBinder is null, so the next bindAndStart binds again
            // rather than reusing the old binder.
            serviceBinder = null;
        }
    }

    /**
     * The WebView and the callback are set before startWaiting, so results from the started action
     * reach this fragment.
     */
    protected void onServiceBound(WebViewComponent serviceBinder) {
        Log.d(TAG, "service Bind");
        serviceBinder.setWebView(webView);
        serviceBinder.setCallback(this);
        this.serviceBinder = serviceBinder;

        serviceBinder.startWaiting();
    }

    protected void setParentListener(BackHandler parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public boolean canHandleBack() {
        return true;

    }

    /**
     * Back presses routed here are accepted and ignored.
     */
    @Override
    public void handleBack() {
        return;
    }

    /**
     * Restyles the start button from the current notification flag each time the status broadcast
     * arrives.
     */
    public class StatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            View button_view = rootView.findViewById(R.id.start_btn);
            button_view.invalidate();
            startButton = ButtonStyler.styleToggleButton(startButton, getActivity(), NotificationListenerForStartButton.ericssonNotificationActive);

        }
    }
}
