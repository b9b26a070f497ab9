/*
 * Installs a downloaded app through PackageInstaller, one session per APK, unpacking a zip's APKs
 * into a folder beside it first. install() registers one broadcast receiver, commits every session
 * with a PendingIntent that points back to that receiver, and then drops its own hold on it.
 * pending counts the open holds, so the receiver stays registered until the install call and every
 * committed session have finished. The listener hears INSTALLING from the calling thread and the
 * final result of each session from the receiver.
 */
package com.ericsson.newcommon.functionality.zipinstaller;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.ericsson.newcommon.functionality.zipinstaller.session.InstallSessionState;
import com.ericsson.newcommon.functionality.zipinstaller.session.InstallState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs a downloaded app: an APK as it is, or a zip whose APKs are unpacked beside it. Each APK
 * is written into a PackageInstaller session of its own and committed; the system's answer for each
 * session reaches the listener as INSTALLATION_SUCCEED or INSTALLATION_FAILED (the user's
 * confirmation, when the system asks for it, is opened on the way).
 */
public class ZipInstaller {
    /**
     * Custom action carried by every session's status broadcast; the broadcast is made explicit to
     * this app's package and the receiver filters on this action.
     */
    private static final String ACTION_STATUS = "com.ericsson.newcommon.zipinstaller.STATUS";

    private final Context context;
    private InstallListener listener;
    private BroadcastReceiver receiver;
    /**
     * Holds on the receiver: one for each install() call in progress plus one for each committed
     * session still without a final status; at zero the receiver is unregistered.
     */
    private int pending;

    public ZipInstaller(Context context) {
        // The application context is kept because the receiver stays registered after install()
        // returns and the confirmation screen is started from it.
        this.context = context.getApplicationContext();
    }

    public void setInstallListener(InstallListener listener) {
        this.listener = listener;
    }

    public void install(String path) {
        try {
            // A path ending in .zip, in any letter case, is unpacked; any other path is installed
            // as a single APK.
            List<File> apks = path.toLowerCase().endsWith(".zip") ? unpack(new File(path)) : List.of(new File(path));
            if (apks.isEmpty()) {
                throw new IOException("no APK in " + path);
            }
            // Registered before the first commit so no status broadcast can go unheard; this call
            // also takes the install call's own hold.
            registerReceiver();
            try {
                for (File apk : apks) {
                    commitSession(apk);
                }
            } finally {
                // Drops the install call's hold whether or not every commit went through; sessions
                // already committed keep their own holds until their status arrives.
                track(-1);
            }
        } catch (IOException | RuntimeException e) {
            // Any failure here, before or between sessions, is reported under session id "0" with
            // the path of the whole download.
            report(new InstallSessionState.Builder("0", InstallState.INSTALLATION_FAILED)
                    .setFilePath(path).setMessage(e.getMessage()).setError(e).build());
        }
    }

    /** The APK entries of the zip, written into a folder beside it. */
    private List<File> unpack(File zip) throws IOException {
        // For /sdcard/app.zip the APKs go into /sdcard/app, which is created if it is missing.
        File dir = new File(zip.getParentFile(), zip.getName().replaceAll("\\.zip$", ""));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<File> apks = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Only the base name of an entry is kept, so folders inside the zip are flattened
                // into one directory.
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.toLowerCase().endsWith(".apk")) {
                    continue;
                }
                File apk = new File(dir, name);
                try (OutputStream out = new java.io.FileOutputStream(apk)) {
                    // copy stops at the end of the current entry, because ZipInputStream returns
                    // -1 there rather than at the end of the zip.
                    copy(in, out);
                }
                apks.add(apk);
            }
        }
        return apks;
    }

    private void commitSession(File apk) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = installer.createSession(params);
        // INSTALLING is reported with the real session id, which the later success or failure
        // report repeats.
        report(new InstallSessionState.Builder(String.valueOf(sessionId), InstallState.INSTALLING)
                .setFilePath(apk.getPath()).setMessage("").build());
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // Giving the APK's length lets the installer size the stream; the name only has to be
            // unique within this session.
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                copy(in, out);
                // fsync makes sure the bytes have reached storage before the session is committed.
                session.fsync(out);
            }
            Intent status = new Intent(ACTION_STATUS).setPackage(context.getPackageName());
            // The session id as request code keeps each session's PendingIntent separate, so
            // FLAG_UPDATE_CURRENT does not merge them; from API 31 it must be mutable so the
            // installer can add its status extras.
            PendingIntent sender = PendingIntent.getBroadcast(context, sessionId, status,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
            // Counted before commit so the hold already exists when this session's status
            // broadcast arrives.
            track(1);
            session.commit(sender.getIntentSender());
        }
    }

    /**
     * Each call takes one hold; only a call made while no receiver exists creates and registers
     * one.
     */
    private synchronized void registerReceiver() {
        pending++;
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                String sessionId = String.valueOf(intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, 0));
                String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                // The system wants the user to confirm: the session is not finished, so its hold
                // is kept and a later broadcast brings the final status.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from an activity.
                        context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    return;
                }
                report(new InstallSessionState.Builder(sessionId, status == PackageInstaller.STATUS_SUCCESS
                        ? InstallState.INSTALLATION_SUCCEED : InstallState.INSTALLATION_FAILED).setMessage(message).build());
                // Each final status releases the hold its session took in commitSession.
                track(-1);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_STATUS);
        // Android 13 and later take an export flag; NOT_EXPORTED keeps other apps from delivering
        // this action to the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private synchronized void track(int delta) {
        pending += delta;
        // After unregistering, pending is reset to 0 so it cannot stay negative for the next
        // install.
        if (pending <= 0 && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            pending = 0;
        }
    }

    private void report(InstallSessionState state) {
        if (listener != null) {
            listener.onInstallSessionUpdated(state);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until end of stream in 8 KiB chunks; neither stream is closed here, as the
        // callers own them.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
