/*
 * Downloads an app package on a worker thread, shows a progress dialog and passes the saved file
 * to ZipInstaller. onPreExecute builds the dialog and reports an INSTALLING session.
 * doInBackground works out the file name and path, and downloadToFile streams the bytes and
 * publishes percentages. onPostExecute then either reports failure or starts the install, reading
 * the hasError and cancelled flags set by the worker thread and the Cancel button. Every listener
 * update uses session id "0".
 */
package com.ericsson.mbbmeasurement.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.newcommon.functionality.zipinstaller.InstallListener;
import com.ericsson.newcommon.functionality.zipinstaller.ZipInstaller;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallSessionState;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallState;
import app.activation.ActivationNetwork;
import app.playback.metrics.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;


public class AppDownloadTask extends AsyncTask<String, Integer, String> {
    private static String TAG = "DownloadTask";
    /**
     * The context may be cleared while the task runs, so get() can return null; the dialog, alert
     * and toast are skipped when it does.
     */
    private WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;
    private String downloadDir;
    private String downloadedFilePath;
    /**
     * hasError is reset in onPreExecute and set by any IOException or a lack of storage; cancelled
     * is set only by the dialog's Cancel button and stops the copy loop.
     */
    private boolean hasError, cancelled;
    private InstallListener listener;

    public AppDownloadTask(Context context, InstallListener listener) {
        downloadDir = "";
        downloadedFilePath = "";
        cancelled = false;
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = contextRef.get();
        hasError = false;
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Downloading...");
            progressDialog.setMessage("Please wait.");
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            listener.onInstallSessionUpdated(new InstallSessionState.Builder("0", InstallState.INSTALLING).setMessage("").build());
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Cancelling reports the failure here on the UI thread, so onPostExecute
                    // reports nothing more for a cancel unless an error also occurred, and never
                    // installs.
                    listener.onInstallSessionUpdated(new InstallSessionState.Builder("0", InstallState.INSTALLATION_FAILED).setMessage("").build());
                    progressDialog.dismiss();
                    cancelled = true;
                }
            });
            progressDialog.show();
        }
    }

    private void prepareDownloadPath(String packageName) {
        // Builds <external storage>/NPT/download/<fileName>; downloadedFilePath stays "" if this
        // step is never reached.
        downloadDir = Environment.getExternalStorageDirectory() + "/NPT/download/";
        downloadedFilePath = downloadDir + packageName;
        File dirFolder = new File(downloadDir);
        if (!dirFolder.exists()) {
            dirFolder.mkdirs();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        Context context = contextRef.get();
        String activationCode = AccountUtils.getAccountName(context);
        try {
            // params[0] is the package name; it and the activation code are appended as query
            // parameters to the activation server URL.
            URL url = new URL(ActivationNetwork.getActivationUrl(context) +
                    "downloadApp?activation_code=" + activationCode +
                    "&package_name=" + params[0]);
            URLConnection connection = url.openConnection();
            String disposition = connection.getHeaderField("Content-Disposition");
            String fileName = params[0] + ".zip";
            // Example: the header attachment; filename="app.zip"; x=1 keeps the text after the
            // nine characters of filename=, is cut at the first ';' and loses its quotes, giving
            // app.zip; with no such header the name stays <package>.zip.
            if (disposition != null && disposition.contains("filename=")) {
                int index = disposition.indexOf("filename=");
                String headerValue = disposition.substring(index + 9, disposition.length());
                int paramEnd = headerValue.indexOf(';');
                if (paramEnd >= 0) {
                    headerValue = headerValue.substring(0, paramEnd);
                }
                // getName keeps only the last path segment, so a name like dir/app.zip still lands
                // in the download directory; empty, . and .. keep the default name.
                String headerFileName = new File(headerValue.trim().replace("\"", "")).getName();
                if (!headerFileName.isEmpty() && !headerFileName.equals(".") && !headerFileName.equals("..")) {
                    fileName = headerFileName;
                }
            }
            prepareDownloadPath(fileName);
            connection.connect();
            downloadToFile(url, connection);
        } catch (IOException e) {
            hasError = true;
            Log.e(TAG, e.getMessage());
        }
        return downloadedFilePath;
    }

    private void downloadToFile(URL url, URLConnection connection) {
        // The bytes come from a fresh url.openStream(), while the size comes from the headers of
        // the connection opened in doInBackground; the output file exists before the space check
        // runs.
        try (InputStream input = new BufferedInputStream(url.openStream());
             FileOutputStream output = new FileOutputStream(downloadedFilePath)) {
            int fileLength = connection.getContentLength();
            // Integer division rounds the size down to whole megabytes, e.g. 5,500,000 bytes
            // counts as 5 MB.
            if(AppUtils.getAvailableStorageMb() < (fileLength / 1024 / 1024)) {
                Context context = contextRef.get();
                if(context != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Dark_Dialog))
                                .setMessage(context.getString(R.string.app_update_not_enough_space))
                                .setPositiveButton(android.R.string.ok, null)
                                .create()
                                .show();
                            }
                        });
                }
                hasError = true;
                return;
            }
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            // cancelled is checked after each read of up to 1024 bytes, so a cancel stops the copy
            // at the next chunk and skips the flush.
            while ((count = input.read(data)) != -1 && !cancelled) {
                total += count;
                // total is a long so total * 100 does not overflow on large files; e.g. 524,288 of
                // 2,097,152 bytes gives 25.
                publishProgress((int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }
            if(!cancelled) {
                output.flush();
            }
        } catch (IOException e) {
            hasError = true;
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progressDialog.isShowing()) {
            progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (hasError) {
            Context context = contextRef.get();
            if (context != null)
                Toast.makeText(context, context.getString(R.string.app_download_error_message), Toast.LENGTH_SHORT).show();
            listener.onInstallSessionUpdated(new InstallSessionState.Builder("0", InstallState.INSTALLATION_FAILED).setMessage("").build());
        } else if (!cancelled) {
            // A VmPolicy built with no detections replaces the current one, so no VM-policy checks
            // apply while the installer runs.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // Only paths ending in .apk or .zip, in any case, are installed; any other path ends
            // with no further listener update.
            if (result.toLowerCase().endsWith(".apk") || result.toLowerCase().endsWith(".zip")) {
                ZipInstaller installer = new ZipInstaller(contextRef.get());
                installer.setInstallListener(listener);
                installer.install(result);
            }
        }
    }

}
