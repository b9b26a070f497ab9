/*
 * Runs one network test session as a chain of measurement steps, one AsyncTask per step. onBind or
 * onStartCommand creates or reuses a TestSession through ensureSession, then startTask runs a
 * MeasureTask. Its doInBackground picks a phase from the active result's type, and each phase
 * wraps a blocking MeasureHandler call in a progress timer and a timeout timer. onPostExecute
 * finishes the active result. If another result follows, it reports the state change and, in
 * background mode, starts the next task on the main looper; if none follows, it stamps and saves
 * the session. Listener callbacks go through the ServiceBinder, and location and radio data from
 * the bound AutomotiveConnection are copied into the session.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ericsson.android.network.common.model.ProtocolConstants;
import com.ericsson.android.network.common.model.ThroughputResult;
import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.database.MeasurementDatabase;
import com.ericsson.mbbmeasurement.testcampaign.AbstractWaitService;
import com.ericsson.mbbmeasurement.testcampaign.ServiceBinder;
import com.ericsson.mbbmeasurement.testcampaign.listener.ExtendedListener;
import com.ericsson.mbbmeasurement.testcampaign.model.NetworkAction;
import com.ericsson.mbbmeasurement.util.MeasureHandler;
import com.ericsson.mbbmeasurement.util.TcpDumpUtil;
import com.ericsson.mbbmeasurement.util.csv.AutomotiveConfiguration;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;
import com.ericsson.newcommon.model.LocationReport;
import app.activation.ActivationException;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the network test measurement in a separate service.
 */
public class NetworkTestService extends AbstractWaitService implements ProtocolConstants {

  private ThroughputResult currentResult;
  private MeasureTask measureTask;
  private AutomotiveConnection automotiveConnection;

  private MeasurementDatabase database;
  private TestSession measurementSession;
  /**
   * Defaults to 30 seconds; onCreate replaces it from preferences, and startTimers multiplies it
   * by 1000 for the one-shot timeout.
   */
  private int timeoutSeconds = 30;
  private long startTime;
  private boolean background;
  /**
   * Static, so one value is shared by every instance; onCreate resets it to false and
   * stopAutomotiveService sets it to true after releasing the connection, so the release happens
   * at most once per service creation.
   */
  private static boolean automotiveStopped;
  private NetworkAction networkAction;

  private ServiceBinder campaignController;

  /**
   * Set to true just before the session is saved; cancelTimeout checks it so that
   * onMeasurementStarted is not sent after the save.
   */
  private boolean resultSaved = false;
  /**
   * Set once by cancelTimeout; while true, onPostExecute neither chains the next background step
   * nor calls onMeasurementFailed.
   */
  private boolean listenerNotified = false;
  SharedPreferences preferences;
  public class MeasureTask extends AsyncTask<String, ThroughputResult, ActivationException> {

    private MeasureHandler measurer;
    private Timer timer;

    /**
     * Binds the outer currentResult to the session's active result at construction, so
     * measurementSession must already exist (ensureSession) before a task is created.
     */
    private MeasureTask() {
      currentResult = measurementSession.getActiveResult();
    }

    /**
     * Called from onDestroy on a separate thread; timers are cancelled first so no timeout task
     * calls stop while the measurer is being stopped and released.
     */
    public void cleanup() {
      cancelTimers();
      stopMeasurer();
      releaseMeasurer();
    }

    /**
     * Every phase follows one pattern: prepare, arm timers, run the blocking call, disarm timers.
     * Any ActivationException is returned, not thrown, so onPostExecute can report it. The finally
     * block disarms the timers and releases the measurer on both paths.
     */
    private ActivationException runSetupPhase() {
      try {
        measurer.prepareDownload(currentResult);
        // Only this phase stamps the session start time, after prepareDownload has succeeded and
        // before the timers are armed.
        measurementSession.setStartTime(System.currentTimeMillis());
        startTimers();
        measurer.downloadFile();
      } catch (ActivationException error) {
        return error;
      } finally {
        cancelTimers();
        measurer.release();
      }
      return null;
    }

    private ActivationException runPingPhase() {
    	Log.d("MeasureHandler: ","ping started");
      try {
        measurer.connectServer(currentResult);
        startTimers();
        measurer.pingLatency();
        // Disarms the timers before publishing, so no timer-driven update or timeout follows the
        // ping; the finally block's second call then finds timer null and does nothing.
        cancelTimers();
        // An explicit publish arrives in onProgressUpdate as results[0] and is reported as is, not
        // read back from the measurer.
        publishProgress(currentResult);        
      } catch (ActivationException error) {
        return error;
      } finally {
        cancelTimers();
        measurer.release();
      }
      Log.d("MeasureHandler: ","ping finished");
      
      return null;
    }

    private ActivationException runEndPhase() {
      try {
        measurer.prepareHttpsWebDownload(currentResult);
        startTimers();
        measurer.downloadHttps();
        cancelTimers();
        // The end time is stamped only when downloadHttps returns normally; on an exception the
        // session keeps no end time.
        measurementSession.setEndTime(System.currentTimeMillis());
      } catch (ActivationException error) {
        return error;
      } finally {
        cancelTimers();
        measurer.release();
      }
      return null;
    }

    private ActivationException runTransferPhase() {
      try {
        String uploadUrl = measurer.prepareUpload(currentResult, -1);
        startTimers();
        measurer.startUpload(uploadUrl);
      } catch (ActivationException error) {
        return error;
      } finally {
        cancelTimers();
        measurer.release();
      }
      return null;
    }

    private ActivationException runDownloadPhase() {
      try {
        measurer.prepareHttpWebDownload(currentResult);
        startTimers();
        measurer.downloadHttp();
      } catch (ActivationException error) {
        return error;
      } finally {
        cancelTimers();
        measurer.release();
      }
      return null;
    }

    @Override
    protected void onPreExecute() {
      // A new MeasureHandler is made for each task on the UI thread, reading background and
      // networkAction as they are at this moment.
      measurer = new MeasureHandler(NetworkTestService.this, background, networkAction);
      notifyItemStarted(currentResult);
      // Releases the automotive connection before the first measurement; the static flag makes
      // later tasks skip this.
      stopAutomotiveService(automotiveConnection, automotiveStopped);
    }

    @Override
    protected ActivationException doInBackground(String... args) {
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

      // The type selects the phase, e.g. type 2 runs runTransferPhase; any value outside 0 to 4
      // returns an ActivationException with code 0, which onPostExecute passes to reportError.
      switch (currentResult.getType()) {
      case 0:
        return runPingPhase();
      case 1:
        return runSetupPhase();
      case 2:
        return runTransferPhase();
      case 3:
        return runDownloadPhase();
      case 4:
        return runEndPhase();
      default:
        return new ActivationException(0, "No task specified");
      }
    }

    @Override
    protected void onProgressUpdate(ThroughputResult... results) {
      // An empty array comes from ProgressTask's argumentless publishProgress, so the measurer's
      // live measurement is reported instead, skipped while it is null.
      if (results.length == 0) {
        if (measurer.getMeasurement() != null)
          reportItem(measurer.getMeasurement());
      } else {
        reportItem(results[0]);
      }
    }

    @Override
    protected void onPostExecute(ActivationException error) {
      if (error == null) {
        applyAutomotiveData();
        // finishActiveResult advances the session, so active is the next result, or null once
        // every result is done.
        ThroughputResult former = measurementSession.getActiveResult();
        measurementSession.finishActiveResult();
        ThroughputResult active = measurementSession.getActiveResult();
        if (active != null) {
          reportStateChange(former, active);

          if (background && !listenerNotified) {
            // Posting defers startTask until this onPostExecute returns; by then AsyncTask has
            // marked this task FINISHED, so startTask creates a fresh one instead of finding it
            // still running.
            new Handler(getMainLooper()).post(() -> startTask());
          }

        } else {
          measurementSession.setDeviceTime(startTime);
          measurementSession.recordTimeZone();
          try {
        	  
        	// Set before the save attempt, so it stays true even if saveResult throws below.
        	resultSaved = true;
        	  
        	// An actionCount of 0 becomes an empty campaign id; any other value becomes its
        	// decimal string, e.g. 7 gives "7".
        	measurementSession.setTestCampaignId(actionCount != 0 ? actionCount+"" : "");
            // ensureSession makes networkInfo the same object as measurementSession; the action id
            // is set only in background mode and is null otherwise.
            networkInfo.setActionId(background ? (long) networkAction.actionId : null);
            measurementSession.setTestCampaignName(statusText);
            measurementSession.setBackground(background);
        	  
            database.saveResult(measurementSession, "Network/Network Test");

            if (background && !listenerNotified && campaignController != null && campaignController.getCallback() != null)
            {
            	campaignController.getCallback().onMeasurementFailed(measurementSession);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // active is null here, so the listener receives the former result paired with null at
          // the end of the session.
          reportStateChange(former, active);

        }
      } else {
          // On error the active result is not finished and nothing is saved, so the chain of steps
          // stops here.
          reportError(error);
      }
    }

    private class ProgressTask extends TimerTask {
      /**
       * Runs on the Timer thread; publishProgress hands the update to onProgressUpdate on the main
       * thread.
       */
      public void run() {
        if (measurer.getMeasurement() != null)
          publishProgress();
      }
    }

    // Stops the measurement once the configured timeout has elapsed.
    private class MeasurementTimeoutTask extends TimerTask {
      public void run() {
        // Runs on the timer thread while doInBackground is still inside the blocking measurer
        // call.
        stopMeasurer();
      }
    }

    private void releaseMeasurer() {
      if (measurer != null)
        measurer.release();
    }

    private void startTimers() {
      timer = new Timer();
      // First update after 200 ms, then every 50 ms, about 20 updates per second while the phase
      // runs.
      timer.scheduleAtFixedRate(new ProgressTask(), 200, 50);
      // One-shot timeout, e.g. timeoutSeconds 30 schedules the stop after 30000 ms.
      timer.schedule(new MeasurementTimeoutTask(), timeoutSeconds * 1000);
    }

    private void stopMeasurer() {
      if (measurer != null)
        measurer.stop();
    }

    /**
     * A cancelled Timer cannot take new tasks, so the reference is dropped and startTimers always
     * builds a new one.
     */
    private void cancelTimers() {
      if (timer != null) {
        timer.cancel();
        timer.purge();
        timer = null;
      }
    }
  }

	@Override
	public void onCreate() 
	{
		startTime = System.currentTimeMillis();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		automotiveStopped = false;
        // The preference is stored as a string and parsed here; a non-numeric value makes
        // Integer.valueOf throw during onCreate.
        timeoutSeconds = Integer.valueOf(preferences.getString(getString(R.string.measurement_timeout_key), "30"));
        database = new MeasurementDatabase(getApplication());
        
        // The capture started here is stopped in onDestroy.
        TcpDumpUtil.startCapture(getApplicationContext(), getString(R.string.network_test_item_title));
        
		super.onCreate();
	}	  

  @Override
  public IBinder onBind(Intent intent) 
  {
    // Each bind creates a new binder, and the report methods below use whichever callback it
    // holds.
    campaignController = new ServiceBinder(this);

    // Campaign extras switch the service to background mode; without them, background keeps its
    // previous value.
    if(intent != null && intent.hasExtra("TEST_CAMPAIGN_ID")) 
    {
      actionCount = intent.getIntExtra("TEST_CAMPAIGN_ID", -1);
      statusText = intent.getStringExtra("TEST_CAMPAIGN_NAME"); 
      networkAction = (NetworkAction) intent.getParcelableExtra("TEST_CAMPAIGN_ACTION");
      background = true;
    }

    AutomotiveConfiguration defaultCfg = AppPreferences.getInstance(getApplicationContext()).getMeasurementConfig();
    // An automotive configuration in the intent overrides the app-wide default.
    AutomotiveConfiguration measurementCfg = intent != null && intent.hasExtra("AUTOMOTIVE_CONFIGURATION")
        ? (AutomotiveConfiguration) intent.getParcelableExtra("AUTOMOTIVE_CONFIGURATION")
        : defaultCfg;

    Intent serviceIntent = new Intent(getApplicationContext(), AutomotiveService.class);
    serviceIntent.putExtra("AUTOMOTIVE_CONFIGURATION", measurementCfg);
    // The connection object is kept across binds, so later binds reuse it.
    if (automotiveConnection == null)
      automotiveConnection = new AutomotiveConnection();
	  
    getApplicationContext().bindService(serviceIntent, automotiveConnection, Context.BIND_AUTO_CREATE);

    // Binding only prepares the session; startTask is not called here.
    ensureSession();
    
    return campaignController;
  }

  @Override
  public void onDestroy() 
  {
		System.out.println("***MEASUREMENT destroyed.");
	  
	    TcpDumpUtil.stopTcpdump();
	  

	if (measureTask != null) 
	{

		// Cleanup runs on a new thread so onDestroy does not block on stopping and releasing the
		// measurer.
		new Thread() 
		{
			public void run() {
				super.run();
		      System.out.println("***MEASUREMENT destroyed. 001");
				measureTask.cleanup();
		      System.out.println("***MEASUREMENT destroyed. 002");
				measureTask.cancel(true);
		      System.out.println("***MEASUREMENT destroyed. 003");
				measureTask = null;
		      System.out.println("***MEASUREMENT destroyed. 004");
			}
		}.start();
	}
      System.out.println("***MEASUREMENT destroyed. 005");
			
	if (automotiveConnection != null) {
	  getApplicationContext().unbindService(automotiveConnection);
	}
	
	super.onDestroy();
  }

  @Override
public int onStartCommand(Intent intent, int flags, int startId) 
  {
    // A started, not bound, run is foreground; START_NOT_STICKY keeps the system from restarting
    // the service after it is killed.
    background = false;

    ensureSession();
    startTask();

    return START_NOT_STICKY;
  }

  private void startTask() {

    // An AsyncTask executes only once, so a finished task is replaced; a running task is left
    // alone and the call then does nothing.
    if (measureTask == null || measureTask.getStatus() == AsyncTask.Status.FINISHED)
      measureTask = new MeasureTask();

    if (measureTask.getStatus() == AsyncTask.Status.PENDING) {
      // A session without an active result is replaced by ensureSession only if it is finished.
      if (!measurementSession.hasActiveResult())
        ensureSession();

      measureTask.execute();
    }
  }

  private void ensureSession() {
    // The session is reused unless it is null or finished; networkInfo always ends up pointing to
    // the same object.
    if (measurementSession == null || measurementSession.isFinished())
      measurementSession = new TestSession(this, false); // new measurementSession
    networkInfo = measurementSession;
  }

  private void applyAutomotiveData() {
    if (automotiveConnection != null) {
      List<LocationReport> locations = automotiveConnection.getLocations();
      if (locations != null && !locations.isEmpty()) {

        // All reports are appended only when hasLocations is true, but the first report always
        // becomes the session's location and radio, e.g. with three reports, all three are
        // appended and the first is also set as current.
        if (automotiveConnection.hasLocations())
          for (LocationReport report : locations) {
            measurementSession.addAutomotiveLocation(report.getLocation());
            measurementSession.addAutomotiveRadio(report.getRadio());
          }

        measurementSession.setLocationData(locations.get(0).getLocation());
        measurementSession.setRadios(Collections.singletonList(locations.get(0).getRadio()));
      }
    }
  }

  private void reportItem(ThroughputResult result) {
    if (campaignController != null && campaignController.getCallback() != null)
      campaignController.getCallback().onMeasurementUpdated(result);
  }

  @Override
  protected void startWaiting() {
    startTask();
  }

  @Override
  protected void onWaitStatus(StatusCode status) {
    // Skipped when no callback is registered, like the other report methods.
    if (campaignController != null && campaignController.getCallback() != null)
      campaignController.getCallback().onMeasurementReset();
  }

  private void reportStateChange(ThroughputResult former, ThroughputResult active) {
    // instanceof is false for a null callback, so only ExtendedListener callbacks receive state
    // changes.
    if (campaignController != null && campaignController.getCallback() instanceof ExtendedListener)
      ((ExtendedListener) campaignController.getCallback()).onStateChanged(former, active);
  }

  private void reportError(ActivationException error) {
    if (campaignController != null && campaignController.getCallback() instanceof ExtendedListener)
      ((ExtendedListener) campaignController.getCallback()).onTestFinished(error, measurementSession);
  }

  private void notifyItemStarted(ThroughputResult result) {
    if (campaignController != null && campaignController.getCallback() != null) {
      // Called from onPreExecute before each step, forwarding that step's result through
      // onMeasurementCompleted.
      campaignController.getCallback().onMeasurementCompleted(result);
    }
  }

  @Override
  protected void cancelTimeout(StatusCode status) {
    // Sends onMeasurementStarted at most once, and never after the session has been saved.
    if (resultSaved == false && listenerNotified == false && campaignController != null && campaignController.getCallback() != null) {
      listenerNotified = true;
      campaignController.getCallback().onMeasurementStarted();
    }
    // Automotive data is applied whether or not the listener was notified.
    applyAutomotiveData();
  }

  private void stopAutomotiveService(AutomotiveConnection connection, boolean autoStopped) {
    if (connection != null && !autoStopped) {
      connection.release();
      automotiveStopped = true;
    }
  }

  @Override
  protected boolean isSupported(LicenseInfo info) {
    // The service is supported only when the license's network speed test flag is set.
    return info.isNetworkSpeedTestFlag();
  }
}
