/*
 * Places one outbound voice call as a network measurement and stores its outcome as a call record.
 * A call starts in one of two ways: an intent carrying "type_key" reaches onStartCommand, or a
 * bound test campaign reaches startWaiting. startCall picks and checks the number, then looks up
 * the service state. DialTask then dials on a background thread and busy-waits in
 * waitForCallOutcome. The main-thread CallStateTracker sets the volatile callConnected and
 * callEnded flags, and the dialing thread reads them to choose the final ConnectionState.
 * finishRecord stamps the end time, saves the record at most once per call and notifies the bound
 * callback.
 */
package com.ericsson.mbbmeasurement.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.activation.ActivationException;

import com.ericsson.android.network.common.model.MeasurementResult;
import com.ericsson.android.network.common.model.NetworkSession;
import com.ericsson.android.network.common.model.ServiceStateMapping;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.exceptions.CodedException;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.TestResultListener;
import com.ericsson.mbbmeasurement.testcampaign.model.CallAction;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.newcommon.model.LocationReport;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CallService extends AbstractWaitService {

	/**
	 * If the line does not go off-hook within 20000 ms of dialing, waitForCallOutcome ends the
	 * call and records it as not established.
	 */
	private final long connectTimeoutMs = 20000;
	/**
	 * Longest call allowed, counted from off-hook. recordCallEnd also uses it as the threshold
	 * above which an ended call counts as connected.
	 */
	private final long callTimeoutMs = 60000;
	/**
	 * Written by recordCallStart on the listener's thread and by waitForCallOutcome on the dialing
	 * thread, so it is volatile so that each thread sees the other's writes.
	 */
	private volatile long callDeadline;
	/**
	 * Extra time, after the first wait loop ends without abort, for the off-hook to idle
	 * transition to arrive so that the call's duration and outcome can be recorded.
	 */
	private final long answerWindowMs = 4000;

	/**
	 * Intent extra holding an explicit number; startCall uses it only outside campaign mode.
	 */
	public static final String PHONE_NUMBER_KEY = "phone_number_key";
	private CallStateTracker phoneStateListener;
	private CallAction callAction;
	private ServiceBinder campaignCallback;
	private MeasurementDatabase database;
	private AutomotiveConnection automotiveConnection;
	/**
	 * Set true by onBind when a campaign id is present and false by onStartCommand. It selects the
	 * number source in startCall and the campaign fields written in finishRecord.
	 */
	private boolean fromCampaign;
	private CallEnder callEnder;
	/**
	 * Both flags are set by the listener and polled by the dialing thread's busy loops;
	 * waitForCallOutcome resets both flags before each call.
	 */
	private volatile boolean callConnected = false;
	private volatile boolean callEnded = false;
	/**
	 * finishRecord runs from both onPostExecute and onDestroy; this flag keeps the second run from
	 * saving the record a second time.
	 */
	private boolean resultSaved = false;

	public CallService() {
		super();
		callEnder = new CallEnder();
	}

	/**
	 * Campaign path: a fresh record, and no intent, so the number comes from the campaign action
	 * or from the default preference.
	 */
	@Override protected void startWaiting() {
		createRecord();
		startCall(null);
	}

	/**
	 * Marking the call connected before hanging up makes recordCallEnd count the ended call as
	 * connected, so waitForCallOutcome reports SUCCESSFUL.
	 */
	@Override protected void cancelTimeout(StatusCode code) {
		callConnected = true;
		callEnder.endCall3();
	}

	@Override protected void onWaitStatus(StatusCode code) {
	}

	/**
	 * Checks run in this order: voice capability, then SIM ready, then a non-blank number
	 * (whitespace such as "  " counts as blank). The first failing check throws EC_CALL_FAILED
	 * with its own message.
	 */
	private void validateNumber(final String number) throws CodedException {
		if (!isVoiceCapable()) {
			throw new CodedException(CodedException.ErrorCode.EC_CALL_FAILED, "Phone type not voice capable.");
		} else if (!isSimReady()) {
			throw new CodedException(CodedException.ErrorCode.EC_CALL_FAILED, "No Sim available.");
		} else if (number == null || "".equals(number) || number.trim().length() == 0) {
			throw new CodedException(CodedException.ErrorCode.EC_CALL_FAILED, "No phone number found.");
		}
	}

	@Override protected boolean isSupported(LicenseInfo licenseInfo) {
		return licenseInfo.isNetworkCallFlag();
	}

	/**
	 * Number precedence: the campaign action's phone, then the default preference; outside a
	 * campaign, the intent extra, then the default preference. The start time is stamped before
	 * validation.
	 */
	protected void startCall(final Intent intent) {
		((NetworkSession) networkInfo).setStartTime(System.currentTimeMillis());
		// Allows finishRecord to save the new record even if an earlier call's record was already
		// saved.
		resultSaved = false;
		String phoneNumber;
		if (fromCampaign) {
			phoneNumber = callAction.getPhone();
			if (phoneNumber == null || phoneNumber.isEmpty()) {
				phoneNumber = getDefaultPhoneNumber();
			}
		} else if (intent != null && intent.hasExtra(PHONE_NUMBER_KEY)) {
			phoneNumber = intent.getStringExtra(PHONE_NUMBER_KEY);
		} else {
			phoneNumber = getDefaultPhoneNumber();
		}

		try {
			validateNumber(phoneNumber);
		} catch (CodedException e) {
			// A validation failure goes only to a TestResultListener callback; no record is
			// finished on this path.
			if (campaignCallback.getCallback() instanceof TestResultListener) {
				((TestResultListener) campaignCallback.getCallback()).onResultAvailable(e);
			}
			return;
		}

		// This blocks for up to one second. A null result means no state arrived in time; the
		// check is then skipped and dialing goes ahead.
		ServiceState serviceState = fetchServiceState();
		if (serviceState != null) {
			ServiceStateMapping.ServiceState2 state = ServiceStateMapping.ServiceState2.fromInt(serviceState.getState());

			if (!ServiceStateMapping.ServiceState2.IN_SERVICE.equals(state)) {
				((NetworkSession) networkInfo).setState(NetworkSession.ConnectionState.NO_SERVICE);
				// A result of NO_SERVICE is saved without attempting a call.
				finishRecord();
				return;
			}
		}
		// Dialing runs off the main thread because waitForCallOutcome spins for up to roughly the
		// call timeout plus the answer window.
		DialTask dialTask = new DialTask(phoneNumber);
		dialTask.execute();
	}

	@SuppressLint("MissingPermission")
	private void dialNumber(String phoneNumber, TelecomManager telecomManager, SubscriptionManager subscriptionManager) throws CodedException {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			throw new CodedException(CodedException.ErrorCode.EC_CALL_FAILED, "Requested call permission not granted.");
		}

		try {
			List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
			Map<Integer, String> simSlotMap = new ArrayMap<>();
			if (!subscriptionInfoList.isEmpty()) {
				String currentSimId;
				int defaultSubscriptionId = SubscriptionManager.getDefaultVoiceSubscriptionId();
				// Use the default voice SIM, otherwise the SIM in the lowest slot
				if (defaultSubscriptionId != -1) {
					SubscriptionInfo defaultSubscription = subscriptionManager.getActiveSubscriptionInfo(defaultSubscriptionId);
					currentSimId = defaultSubscription.getIccId();
				} else {
					// Example: subscriptions in slots 1 and 0 give a starting slotIndex of 1,
					// which then drops to 0. The map becomes {1: first ICCID, 0: second ICCID}, so
					// the second SIM is chosen.
					Integer slotIndex = subscriptionInfoList.get(0).getSimSlotIndex();
					for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
						if (subscriptionInfo.getSimSlotIndex() < slotIndex) {
							slotIndex = subscriptionInfo.getSimSlotIndex();
						}
						simSlotMap.put(subscriptionInfo.getSimSlotIndex(), subscriptionInfo.getIccId());
					}
					currentSimId = simSlotMap.get(slotIndex);
				}

				final List<PhoneAccountHandle> callCapableAccounts = telecomManager.getCallCapablePhoneAccounts();
				PhoneAccountHandle bestPhoneAccount = null;
				for (PhoneAccountHandle phoneAccountHandle : callCapableAccounts) {
					final String id = phoneAccountHandle.getId();
					// Accounts are matched on a substring of the ICCID, not on an equal id.
					if (id.contains(currentSimId)) {
						bestPhoneAccount = phoneAccountHandle;
						break;
					}
				}
				Uri uri = Uri.fromParts("tel", phoneNumber, "");
				// Create a new bundle that contains the preferred PhoneAccountHandle
				Bundle extras = new Bundle();
				extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, bestPhoneAccount);
				// place the call with extras as defined above
				telecomManager.placeCall(uri, extras);
			} else {
				throw new CodedException(CodedException.ErrorCode.EC_CALL_FAILED, "No SIM detected.");
			}
		} catch (CodedException e) {
			// Rethrown as is so that the specific message is not replaced by the generic one
			// below.
			throw e;
		} catch (Exception ex) {
			throw new CodedException(CodedException.ErrorCode.EC_CALL_FAILED, "Could not preform the call.");
		}
	}

	/**
	 * Returns the dialing error, or null once the call outcome has been written to networkInfo.
	 * onPostExecute runs on the main thread and either reports the error and stops the service or
	 * finishes the record.
	 */
	public class DialTask extends AsyncTask<Void, Void, ActivationException> {
		private String phoneNumber;

		DialTask(final String phoneNumber) {
			super();
			this.phoneNumber = phoneNumber;
		}

		@Override protected ActivationException doInBackground(final Void... voids) {
			// Registered before dialing so that the idle to off-hook transition cannot be missed.
			startListening();
			try {
				TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
				SubscriptionManager subscriptionManager = (SubscriptionManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
				dialNumber(phoneNumber, telecomManager, subscriptionManager);
			} catch (CodedException e) {
				// Listening is not stopped here; onPostExecute unregisters the listener for this
				// error path.
				return e;
			}
			waitForCallOutcome();
			stopListening();
			return null;
		}

		@Override protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the listener exists before
			// startListening. A new tracker per dial starts from IDLE with no start time.
			phoneStateListener = new CallStateTracker();
		}

		@Override protected void onPostExecute(final ActivationException e) {
			if (e != null) {
				if (campaignCallback.getCallback() instanceof TestResultListener) {
					((TestResultListener) campaignCallback.getCallback()).onResultAvailable(e);
				}
				stopListening();
				stopSelf();
			} else {
				finishRecord();
			}
		}
	}

	private void startListening() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void stopListening() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Treats IDLE to OFFHOOK as the call's start and OFFHOOK to IDLE as its end. Other
	 * transitions, such as ringing, only update lastCallState.
	 */
	private class CallStateTracker extends PhoneStateListener {
		int lastCallState = TelephonyManager.CALL_STATE_IDLE;
		private long callStartTime = 0;

		boolean isCallActive() {
			// Zero until off-hook. After recordCallEnd the field holds a duration, which is still
			// positive.
			return callStartTime > 0;
		}

		void recordCallEnd() {
			// The field is reused to hold the duration: off-hook at 100000 ms and idle at 130000
			// ms give 30000 ms.
			callStartTime = SystemClock.elapsedRealtime() - callStartTime;
			// stores the call duration
			((NetworkSession) networkInfo).setDownloadedBytes(callStartTime);
			// A call that lasted the full call timeout, or was ended on a campaign timeout, counts
			// as connected; any other is recorded as unexpectedly terminated.
			callConnected = callConnected || callStartTime >= callTimeoutMs;
			// This releases both wait loops in waitForCallOutcome.
			callEnded = true;
		}

		void recordCallStart() {
			callStartTime = SystemClock.elapsedRealtime();
			// Restarts the deadline at off-hook, so the 60 s limit counts from off-hook and not
			// from dialing.
			callDeadline = SystemClock.elapsedRealtime() + callTimeoutMs;
		}

		@Override public void onCallStateChanged(final int state, final String incomingNumber) {
			if (TelephonyManager.CALL_STATE_OFFHOOK == state && lastCallState == TelephonyManager.CALL_STATE_IDLE) {
				// On going call
				recordCallStart();
			}
			if (state == TelephonyManager.CALL_STATE_IDLE && lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
				recordCallEnd();
			}
			lastCallState = state;
		}
	}

	private class CallEnder {
		void endCall3() {
			// On API 28 and later, TelecomManager.endCall is used; without ANSWER_PHONE_CALLS the
			// call is left running and nothing reports it.
			if (Build.VERSION.SDK_INT >= 28) {
				final TelecomManager tm = (TelecomManager) getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
				if (tm != null && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
					tm.endCall();
				}
			}
			else {
				// Older releases end the call through the hidden ITelephony interface
				try {
					final String telephonyClassName = telephonyManager.getClass().getName();
					Method getITelephonyMethod;
					getITelephonyMethod = Class.forName(telephonyClassName).getDeclaredMethod("getITelephony");
					getITelephonyMethod.setAccessible(true);
					final Object telephonyService = getITelephonyMethod.invoke(telephonyManager);
					telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
				} catch (Exception e) {
					// Failures are only printed, so the call may keep running.
					e.printStackTrace();
				}
			}
		}
	}

	@Override public void onCreate() {
		super.onCreate();

		// The base class may already provide the manager; it is fetched only when absent.
		if (null == telephonyManager) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		database = new MeasurementDatabase(this.getApplication());
	}

	@Override public void onDestroy() {
		System.out.println("***CALL destroyed.");

		// Saving is skipped if this call's result is already saved, but the end time is restamped
		// and the callback is notified again.
		finishRecord();
		// the call ends with the service; the dialing thread still unregisters its listener
		callEnder.endCall3();
		if (automotiveConnection != null) {
			getApplicationContext().unbindService(automotiveConnection);
		}
		super.onDestroy();
	}

	@Override public int onStartCommand(final Intent intent, final int flags, final int startId) {

		int ret = START_NOT_STICKY;

		// Only intents carrying "type_key" start a call; with START_NOT_STICKY the system does not
		// restart the service after it is killed.
		if (intent != null && intent.hasExtra("type_key")) {
			fromCampaign = false;
			if (automotiveConnection != null) {
				automotiveConnection.release();
			}
			createRecord();
			startCall(intent);
		}

		return ret;
	}

	private void createRecord() {
		networkInfo = new MeasurementResult(this);
	}

	private boolean isSimReady() {
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	private boolean isVoiceCapable() {
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override public @Nullable IBinder onBind(Intent intent) {

		// Campaign extras switch the service into campaign mode. AutomotiveService is bound with
		// the configuration from the intent, or else the stored default; the connection object is
		// reused across binds.
		campaignCallback = new ServiceBinder(this);

		if (intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) {
			fromCampaign = true;
			callAction = intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
			this.actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
			statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME");
		}

		AutomotiveConfiguration defaultConfig = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();
		AutomotiveConfiguration configuration = intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION") ?
				(AutomotiveConfiguration) intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION") : defaultConfig;
		Intent bindIntent = new Intent(getApplicationContext(), AutomotiveService.class);
		bindIntent.putExtra("AUTOMOTIVE_CONFIGURATION", configuration);

		if (automotiveConnection == null) {
			automotiveConnection = new AutomotiveConnection();
		}

		getApplicationContext().bindService(bindIntent, automotiveConnection, BIND_AUTO_CREATE);
		return campaignCallback;
	}

	private String getDefaultPhoneNumber() {
		// Returns null when no default is set; validateNumber then rejects the call.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.default_call_number_key), null);
	}

	/**
	 * Busy-waits on the dialing thread. Without off-hook within the connect timeout, the call is
	 * ended as not established; otherwise it waits for the call deadline. Times are read from the
	 * elapsed-time clock, which a change of the wall clock (e.g. by network time) does not move.
	 */
	private void waitForCallOutcome() {
		// Resets the previous call's flags so that they cannot end this wait at once.
		callConnected = false;
		callEnded = false;
		NetworkSession.ConnectionState state = NetworkSession.ConnectionState.NO_ESTABLISHED;
		boolean abort = false;
		final long connectDeadline = SystemClock.elapsedRealtime() + connectTimeoutMs;
		// Provisional deadline; recordCallStart moves it once the line goes off-hook.
		callDeadline = SystemClock.elapsedRealtime() + callTimeoutMs;
		/* connectTimeout or callTimeout */
		while (!callEnded) {
			if (SystemClock.elapsedRealtime() >= connectDeadline && !phoneStateListener.isCallActive()) {
				endCall2();
				abort = true;
				state = NetworkSession.ConnectionState.NO_ESTABLISHED;
				break;
			}
			if (SystemClock.elapsedRealtime() > callDeadline) {
				callEnder.endCall3();
				break;
			}
		}
		/* won't go in here if the call was not established */
		callDeadline = SystemClock.elapsedRealtime() + answerWindowMs;
		while (!abort && !callEnded && SystemClock.elapsedRealtime() < callDeadline);
		// Outcomes: no end seen within the window hangs up again and keeps NO_ESTABLISHED; ended
		// and connected gives SUCCESSFUL; ended but not connected gives UNEXPECTEDLY_TERMINATED.
		if (!abort) {
			if (!callEnded) {
				callEnder.endCall3();
			} else if (callConnected) {
				state = NetworkSession.ConnectionState.SUCCESSFUL;
			} else {
				state = NetworkSession.ConnectionState.UNEXPECTEDLY_TERMINATED;
			}
		}
		((NetworkSession) networkInfo).setState(state);
	}

	private void endCall2() {
		callEnder.endCall3();
	}

	/**
	 * A short-lived looper thread listens for the first service-state callback. That callback
	 * fills the shared one-element array and wakes the caller, who waits at most one second.
	 */
	private ServiceState fetchServiceState() {
		final ServiceState[] serviceState = new ServiceState[1];
		final Object lock = new Object();
		Thread stateThread = new Thread(() -> {
			// The listener and the Handler below both need a looper on this new thread.
			Looper.prepare();
			PhoneStateListener listener = new CallServiceStateListener(CallService.this, serviceState) {
				@Override public void onServiceStateChanged(ServiceState state) {
					synchronized (lock) {
						super.onServiceStateChanged(state);
						lock.notify();
					}
					// Quitting ends Looper.loop, so the listener is unregistered right after the
					// first state arrives.
					Looper.myLooper().quit();
				}
			};
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
			// stop looping when no state arrives within the same second the caller waits
			new Handler().postDelayed(() -> Looper.myLooper().quit(), TimeUnit.SECONDS.toMillis(1));
			Looper.loop();
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		});
		stateThread.start();

		// wait at most one second for the service state
		synchronized (lock) {
			try {
				// The null check and notify happen under the same lock, so a state that arrives
				// before the wait starts is not missed. An interrupt returns whatever is present,
				// possibly null.
				if (serviceState[0] == null) {
					TimeUnit.SECONDS.timedWait(lock, 1);
				}
			} catch (InterruptedException e) {
			}
		}
		return serviceState[0];
	}

	private void finishRecord() {
		if (null != networkInfo) {
			((NetworkSession) networkInfo).setEndTime(System.currentTimeMillis());
			applyAutomotiveData();

			if (!resultSaved) {
				// Example: actionCount 3 in a campaign gives "3"; outside a campaign the id is
				// empty.
				networkInfo.setTestCampaignId(fromCampaign ? "" + actionCount : "");
				networkInfo.setTestCampaignName(statusText);
				networkInfo.setActionId(fromCampaign ? (long) callAction.actionId : null);
				networkInfo.setBackground(fromCampaign);
				database.saveResult(networkInfo, "Network/Call");
				resultSaved = true;
			}

			if (campaignCallback != null && campaignCallback.getCallback() != null) {
				// Notified each time finishRecord runs, including runs after the result was
				// already saved.
				campaignCallback.getCallback().onMeasurementFailed(networkInfo);
			}
		}
	}

	/**
	 * When the connection reports locations, all reports are appended; the first report also
	 * becomes the record's own location and radio.
	 */
	private void applyAutomotiveData() {
		if (automotiveConnection != null) {
			List<LocationReport> locations = automotiveConnection.getLocations();
			if (locations != null && !locations.isEmpty()) {
				if (automotiveConnection.hasLocations()) {
					for (LocationReport locationReport : locations) {
						networkInfo.addAutomotiveLocation(locationReport.getLocation());
						networkInfo.addAutomotiveRadio(locationReport.getRadio());
					}
				}
				((MeasurementResult) networkInfo).setLocationData(locations.get(0).getLocation());
				((MeasurementResult) networkInfo).setRadios(Collections.singletonList(locations.get(0).getRadio()));
			}
		}
	}
}
