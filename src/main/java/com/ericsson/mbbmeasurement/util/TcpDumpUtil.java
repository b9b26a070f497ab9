/*
 * Records device traffic to a pcap file with a root-installed tcpdump and logs which ports one
 * app's sockets use, so a filter can later narrow the capture to that app. A start call checks
 * root, the dump preference, the license flag and the storage quota. It installs tcpdump from the
 * assets if needed, names the dump, and launches it through su. While it runs, a main-thread task
 * copies socket-table lines into a temp file every 500 ms. stopTcpdump interrupts tcpdump and
 * turns that file into a filter file. All state is static, so only one capture is tracked at a
 * time.
 */
package com.ericsson.mbbmeasurement.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import app.playback.metrics.AppUtils;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.config.AppPreferences;

import net.telephony.NetworkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TcpDumpUtil {

    /**
     * pollSockets sets handler and dumpTask and buildPortFilter clears them. The polling task
     * keeps rescheduling itself only while handler is non-null.
     */
    private static Handler handler;
    private static Runnable dumpTask;
    /**
     * Shared base name of the pcap, the temp port log and the filter file. Each start call sets
     * it, so polling and filter building need a start call first.
     */
    private static String dumpName;
    /**
     * Counts automatic restarts made by the error-stream watcher. It is reset on each start call
     * and whenever tcpdump writes to its error stream.
     */
    private static int retryCount = 0;
    /**
     * Set before tcpdump is launched and cleared by stopTcpdump; while it is false, stopTcpdump
     * does nothing.
     */
    private static boolean tcpdumpRunning = false;
    /**
     * Set by copyTcpDumpAsset and read by prepareTcpDump; it stays null if no tcpdump.bin asset
     * was found.
     */
    private static File stagedTcpDump;

    private static boolean isTestKeysBuild() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Returns true as soon as any one of the listed su or Superuser paths exists.
     */
    private static boolean hasSuBinary() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
                "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any line of output from which su counts as a found su binary. Any exception, including a
     * missing which binary, counts as not found.
     */
    private static boolean hasSuViaWhich() {
        Process process = null;
        try {
            String path = "/system/xbin/which";
            process = Runtime.getRuntime().exec(new String[]{path, "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("EXCEPTION", e.getMessage());
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * The checks short-circuit in order, so the process-spawning which check runs only when the
     * build-tag and path checks both fail.
     */
    private static boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary() || hasSuViaWhich();
    }

    /**
     * Installs the staged binary as /system/bin/tcpdump through a root shell. It remounts /system
     * writable, copies the file, sets root:shell ownership and mode 754 (owner rwx, group r-x,
     * others r--), then deletes the staged copy. A null staged file, an I/O error or an interrupt
     * returns false.
     */
    private static boolean prepareTcpDump() {
        Log.d("ROOT UTILS", "*** prepareTcpDumpForExection");
        if (stagedTcpDump == null) {
            return false;
        }
        String source = stagedTcpDump.getAbsolutePath();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("mount -o rw,remount /system\n");
            os.flush();
            os.writeBytes("cat '" + source + "' > /system/bin/tcpdump\n");
            os.flush();
            os.writeBytes("chown root:shell /system/bin/tcpdump\n");
            os.flush();
            os.writeBytes("chmod 754 /system/bin/tcpdump\n");
            os.flush();
            os.writeBytes("rm '" + source + "'\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // Wait to get exit value
            int exitValue = process.waitFor();
            Log.d("ROOT UTILS", "*** exitValue: " + exitValue);
            return exitValue == 0;
        } catch (IOException | InterruptedException e) {
            Log.e("EXCEPTION", e.getMessage());
        }
        return false;
    }

    // Stops the socket polling and turns the collected socket ports into a filter file
    public static void buildPortFilter() {
        // Cancelling the task and clearing handler first stops further appends while the file is
        // read and deleted.
        if (handler != null && dumpTask != null) {
            handler.removeCallbacks(dumpTask);
            handler = null;
            dumpTask = null;
        }
        HashSet<Integer> portSet = new HashSet<>();
        File file = new File("/sdcard/NPT/dumps/" + dumpName + "_temp.txt");
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                // /proc/net table lines hold hex address:port pairs: group 1 is the local port and
                // group 2 the remote one. In "0: 0100007F:1F90 00000000:0000" the ports are 0x1F90
                // = 8080 and 0. The longer IPv6 addresses also fit the hex runs.
                Pattern tcpPattern = Pattern.compile("[ ]*[0-9]+:[ ][0-9A-F]+:([0-9A-F]{4})[ ]*[0-9A-F]+:([0-9A-F]{4})");
                while ((line = br.readLine()) != null) {
                    Matcher matcher = tcpPattern.matcher(line);
                    if (matcher.find()) {
                        portSet.add(Integer.parseInt(matcher.group(1), 16));
                        portSet.add(Integer.parseInt(matcher.group(2), 16));
                    }
                }
            } catch (Exception e) {
                Log.e("EXCEPTION", e.getMessage());
            }
            // The file is deleted after reading. A later call with no new polling therefore finds
            // no ports and writes only the fixed protocol terms.
            file.delete();
        }
        // Port 0 shows up for sockets with no remote end, as in the example above.
        portSet.remove(0);
        portSet.remove(21); //ftp
        portSet.remove(22); //ssh
        portSet.remove(23); //telnet
        portSet.remove(43); //whois
        portSet.remove(80); //http
        portSet.remove(443); //https
        portSet.remove(8080); //http Alt
        writeFilterFile(portSet);
    }

    /**
     * Sends SIGINT through a root shell to processes whose command line matches tcpdump, then
     * builds the port filter before waiting. It returns false when nothing was marked running or
     * on error, and otherwise whether the shell exited with 0.
     */
    public static boolean stopTcpdump() {
        Log.d("ROOT UTILS", "*** stopTcpdump");
        if (tcpdumpRunning) {
	        Process process;
            try {
                process = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("pkill -l SIGINT -f tcpdump\n");
                os.flush();
                os.close();
                tcpdumpRunning = false;
                // Runs before waitFor, so the filter is built even if the wait is interrupted.
                buildPortFilter();
                // Wait to get exit value
                int exitValue = process.waitFor();
                return exitValue == 0;
            } catch (IOException | InterruptedException e) {
                Log.e("EXCEPTION", e.getMessage());
            }
        }
        return false;
    }

    /**
     * An existing /system/bin/tcpdump is reused. Otherwise the asset is staged and installed, and
     * the install result decides whether capture may start.
     */
    private static boolean initTcpDump(Context activity) {
        Log.d("ROOT UTILS", "*** initTcpDump");
        File file = new File("/system/bin/tcpdump");
        if (!file.exists()) {
            copyTcpDumpAsset(activity);
            return prepareTcpDump();
        } else {
            return true;
        }
    }

    /**
     * If the asset list cannot be read or lacks tcpdump.bin, nothing is copied and stagedTcpDump
     * keeps its earlier value.
     */
    private static void copyTcpDumpAsset(Context activity) {
        Log.d("ROOT UTILS", "*** copyTcpDumpAsset");
        AssetManager assetManager = activity.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("EXCEPTION", e.getMessage());
        }
        if (files != null && Arrays.asList(files).contains("tcpdump.bin")) {
            InputStream in;
            OutputStream out;
            try {
                in = assetManager.open("tcpdump.bin");
                File outFile = new File(activity.getFilesDir(), "tcpdump");
                // Recorded before the copy, so prepareTcpDump gets this path even if the copy
                // fails partway.
                stagedTcpDump = outFile;
                out = new FileOutputStream(outFile);
                copyStream(in, out);
                in.close();
                out.close();
            } catch (IOException e) {
                Log.e("EXCEPTION", e.getMessage());
            }
        }
    }

    /**
     * The command ends in &, so tcpdump runs in the background and waitFor returns the launching
     * shell's status rather than waiting for the capture to end. The method also starts socket
     * polling for packageID when it resolves to a uid above 0, and it returns true only for exit
     * status 0.
     */
    public static boolean startTcpdump(final Context activity, final String dumpCmd, final String packageID) {
        Log.d("ROOT UTILS", "*** startTcpdump");
	    final Process proc;
        try {
            proc = Runtime.getRuntime().exec("su -c " + dumpCmd);
            Log.d("ROOT UTILS", "*** proc called ");
            // Watches the first line of tcpdump's error stream. Any line is taken as a live
            // capture and resets the retries. End of stream with no output triggers up to 3
            // restarts, and each restart first stops polling and writes a filter file.
            new Thread(new Runnable() {
		        @Override
		        public void run() {
		            InputStream inputStream = proc.getErrorStream();
		            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    try {
                        String line = bufferedReader.readLine();
                        if (line != null) {
                            Log.d("ROOT UTILS", "*** TCPDUMP:" + line);
                            retryCount = 0;
                        } else {
                            Log.d("ROOT", "***ROOT TCPDUMP REAL ERROR");
                            if (retryCount < 3) {
                                retryCount++;
                                Log.d("ROOT", "***ROOT TCPDUMP retry: " + retryCount);
                                buildPortFilter();
                                // The restart is a recursive call on this worker thread. It starts
                                // its own watcher and polling task and blocks this thread on its
                                // own waitFor.
                                startTcpdump(activity, dumpCmd, packageID);
                            }
                        }
                    } catch (IOException e) {
                        Log.e("EXCEPTION", e.getMessage());
                    }
		        }
	        }).start();
            // A uid of 0 means the package lookup failed, so no polling starts.
            int packageUid = getPackageUid(activity, packageID);
            if (packageUid > 0) {
                pollSockets(packageUid);
            }
            // Wait to get exit value
            int exitValue = proc.waitFor();
            if (exitValue == 0) {
                Log.d("***ROOT TCPDUMP", "start returns true");
                return true;
            } else {
                Log.d("***ROOT TCPDUMP", "start returns false");
                return false;
            }
        } catch (IOException | InterruptedException e) {
            Log.e("EXCEPTION", e.getMessage());
        }
        return false;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Captures for this app's own package and otherwise follows the same flow as
     * startCaptureForApp. Each failed check returns silently, except the quota check, which shows
     * a toast.
     */
    public static void startCapture(Context activity, String androidId) {
        Log.d("ROOT UTILS", "***dumpTcp");
        if (isDeviceRooted()) {
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.enable_dump), false);
            if (enabled) {
                if (!AppPreferences.getInstance(activity).getLicense().isPcapCapturingFlag()) {
                    return;
                }
                if (!AppUtils.isDumpQuotaAvailable(activity, activity.getString(R.string.dump_folder_size_limit))) {
                    // Posting to the main looper lets the toast show even when this method runs on
                    // a thread without a looper.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, R.string.limit_reached_tcpdump, Toast.LENGTH_LONG).show());
                    return;
                }
                Log.d("ROOT UTILS", "*** ROOTED!");
                if (initTcpDump(activity)) {
                    String folder;
                    File outputDir = new File(Environment.getExternalStorageDirectory() + "/" + "NPT/dumps");
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }
                    DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HHmmss");
                    Date now = new Date();
                    // Built from the trimmed androidId with spaces turned into underscores, then
                    // the day_month_year_hhmmss time, then an _imsi_ suffix when NetworkUtils
                    // supplies a usable IMSI.
                    dumpName = androidId.trim().replace(" ", "_") + "_" +
                            dateFormat.format(now) +
                            ((!"000000000000000".equals(NetworkUtils.getImsi(activity)) && NetworkUtils.getImsi(activity) != null)
                                    ? "_imsi_" + NetworkUtils.getImsi(activity) : "");
                    folder = dumpName + ".pcap";
                    try {
                        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                        for (NetworkInterface i : interfaces) {
                            Log.d("ROOT UTILS", "*** name: " + i.getName());
                            // tcpdump itself captures on any interface, so the up rmnet or wlan
                            // interface only gates whether a start is tried. The loop stops at the
                            // first start that returns true and otherwise moves on to the next
                            // matching interface.
                            if (i.getName().contains("rmnet") || i.getName().contains("wlan")) {
                                Log.d("ROOT UTILS", "*** i: " + i.getName());
                                if (i.isUp()) {
                                    final String finalFolder = folder;
                                    String dumpCmd = "/" + "system/bin/tcpdump -i any -s 0 -w /sdcard/NPT/dumps/" + finalFolder + " &";
                                    Log.d("ROOT UTILS", "*** cmd: " + dumpCmd);
                                    // Set before the launch so stopTcpdump can act even if
                                    // startTcpdump then reports failure.
                                    tcpdumpRunning = true;
                                    retryCount = 0;
                                    if (startTcpdump(activity, dumpCmd, activity.getPackageName())) {
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (SocketException e) {
                        Log.e("EXCEPTION", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the package's Linux uid, or 0 when the package is not installed.
     */
    public static int getPackageUid(Context activity, String packageID) {
        int uid = 0;
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageID, 0);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("EXCEPTION", e.getMessage());
        }
        return uid;
    }

    // Every 500 ms appends the socket table lines matching the uid to the temp file
    public static void pollSockets(int uid) {
        // Overwrites the shared handler and task. Earlier tasks reschedule through the shared
        // handler field, so they all stop once buildPortFilter sets it to null.
        handler = new Handler(Looper.getMainLooper());
        dumpTask = new Runnable() {
            @Override
            public void run() {
                Process process = null;
                DataOutputStream os = null;
                try {
                    File file = new File("/sdcard/NPT/dumps/" + dumpName + "_temp.txt");
                    // Creating the file lets the shell's -f test below pass on the first run.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    process = Runtime.getRuntime().exec("su");
                    os = new DataOutputStream(process.getOutputStream());
                    // Appends each IPv6 and IPv4 TCP and UDP table line whose text contains the
                    // uid's digits anywhere, and only while the temp file exists.
                    os.writeBytes("if [ -f /sdcard/NPT/dumps/" + dumpName + "_temp.txt ]; then cat proc/net/tcp6 | grep " + uid + " >> /sdcard/NPT/dumps/" + dumpName + "_temp.txt; ");
                    os.writeBytes("cat proc/net/tcp | grep " + uid + " >> /sdcard/NPT/dumps/" + dumpName + "_temp.txt; ");
                    os.writeBytes("cat proc/net/udp6 | grep " + uid + " >> /sdcard/NPT/dumps/" + dumpName + "_temp.txt; ");
                    os.writeBytes("cat proc/net/udp | grep " + uid + " >> /sdcard/NPT/dumps/" + dumpName + "_temp.txt; fi");
                    os.flush();
                } catch (IOException e) {
                    Log.e("EXCEPTION", e.getMessage());
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            Log.e("EXCEPTION", e.getMessage());
                        }
                    }
                }
                if (handler != null) {
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.postDelayed(dumpTask, 500);
    }

    /**
     * Same flow as startCapture, but polls packageID's sockets, so the filter file describes that
     * app's traffic.
     */
    public static void startCaptureForApp(final Context activity, String androidId, final String packageID) {
        Log.d("ROOT UTILS", "***dumpTcp");
        if (isDeviceRooted()) {
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.enable_dump), false);
            if (enabled) {
                if (!AppPreferences.getInstance(activity).getLicense().isPcapCapturingFlag()) {
                    return;
                }
                if (!AppUtils.isDumpQuotaAvailable(activity, activity.getString(R.string.dump_folder_size_limit))) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(activity, R.string.limit_reached_tcpdump, duration);
                            toast.show();
                        }
                    });
                    return;
                }
                Log.d("ROOT UTILS", "*** ROOTED!");
                if (initTcpDump(activity)) {
                    String folder;
                    File outputDir = new File(Environment.getExternalStorageDirectory() + "/" + "NPT/dumps");
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }
                    DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HHmmss");
                    Date now = new Date();
                    dumpName = androidId.trim().replace(" ", "_") + "_" +
                            dateFormat.format(now) +
                            ((!"000000000000000".equals(NetworkUtils.getImsi(activity)) && NetworkUtils.getImsi(activity) != null)
                                    ? "_imsi_" + NetworkUtils.getImsi(activity) : "");
                    folder = dumpName + ".pcap";
                    try {
                        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                        for (NetworkInterface i : interfaces) {
                            Log.d("ROOT UTILS", "*** name: " + i.getName());
                            if (i.getName().contains("rmnet") || i.getName().contains("wlan")) {
                                Log.d("ROOT UTILS", "*** i: " + i.getName());
                                if (i.isUp()) {
                                    final String finalFolder = folder;
                                    String dumpCmd = "/" + "system/bin/tcpdump -i any -s 0 -w /sdcard/NPT/dumps/" + finalFolder + " &";
                                    Log.d("ROOT UTILS", "*** cmd: " + dumpCmd);
                                    tcpdumpRunning = true;
                                    retryCount = 0;
                                    if (startTcpdump(activity, dumpCmd, packageID)) {
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (SocketException e) {
                        Log.e("EXCEPTION", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Joins everything with ||: four terms per port over tcp and udp, then fixed icmp, dns, quic
     * and gquic terms, so an empty set still gives a usable expression. For ports {5000} the file
     * reads "tcp.port == 5000 || tcp.dstport == 5000 || udp.port == 5000 || udp.dstport == 5000 ||
     * icmp || dns || quic || gquic". Port order follows HashSet iteration and is not sorted.
     */
    private static void writeFilterFile(HashSet<Integer> portSet) {
        String filters = "";
        for (Integer i : portSet) {
            filters += "tcp.port == " + i + " || " + "tcp.dstport == " + i + " || ";
            filters += "udp.port == " + i + " || " + "udp.dstport == " + i + " || ";
        }
        filters += "icmp || dns || quic || gquic";
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter("/sdcard/NPT/dumps/" + dumpName + "_filter.txt"));
            writer.write(filters);
            writer.close();
        } catch (IOException e) {
            Log.e("EXCEPTION", e.getMessage());
        }
    }
}
