package com.ericsson.mbbmeasurement.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.MainLooper;
import com.ericsson.mbbmeasurement.service.AutomotiveConnection;
import com.ericsson.mbbmeasurement.streaming.EricssonVideoProfile;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import video.VideoServerStandIn;

/** PlaybackMonitor's rules as a video test meets them, through PlaybackMeasurement as the services drive it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackMonitorTest {

    private Application app;
    private VideoServerStandIn server;
    private HttpServer hls;
    /**
     * The measurement writes the host it plays from into this view.
     */
    private final TextView host = new TextView(RuntimeEnvironment.getApplication());
    /** How the playback ended: "stop", or the error. */
    private String end;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port.
        server = new VideoServerStandIn(0);
        server.start();
        // Registered again before every test, because Robolectric clears both codec lists between
        // tests.
        DeviceDecoders.register();
    }

    @After
    public void tearDown() {
        server.stop();
        if (hls != null) {
            hls.stop(0);
        }
    }

    /** A URL without a path (a campaign's own address) names its host, and the server's 404 ends the test. */
    @Test
    public void aUrlWithoutAPathGivesItsHost() {
        String root = "127.0.0.1:" + server.getPort();
        play("http://" + root, 3);
        MainLooper.waitFor(() -> end != null, 20);
        assertEquals(root, host.getText().toString());
        // Keeps only the HTTP code from the error text.
        assertEquals("404", end.replaceAll(".*Response code: (\\d+).*", "$1"));
    }

    /**
     * Without adaptive playback and without a preferred track, the player chooses among the
     * variants itself: here two variants of one silent HLS stream, played to their end.
     */
    @Test
    public void withoutAPreferredTrackTheVariantsStillPlay() throws Exception {
        // Loopback on a free port; a backlog of 0 means the system default.
        hls = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Map<String, byte[]> files = new HashMap<>();
        files.put("/master.m3u8", ("#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.2\"\nhigh.m3u8\n").getBytes(StandardCharsets.US_ASCII));
        // 128 frames × 1024 samples / 44100 Hz is about 2.97 s, the EXTINF length, so the segment
        // ends when the clip does.
        byte[] media = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXTINF:2.97,\nclip.aac\n#EXT-X-ENDLIST\n")
                .getBytes(StandardCharsets.US_ASCII);
        // Both variants share one media playlist, so whichever one the player picks plays the same
        // clip.
        files.put("/low.m3u8", media);
        files.put("/high.m3u8", media);
        files.put("/clip.aac", silentAdts(128));
        hls.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        hls.start();
        play("http://127.0.0.1:" + hls.getAddress().getPort() + "/master.m3u8", 2);
        // A longer wait than the 404 test, because here the clip plays to its end.
        MainLooper.waitFor(() -> end != null, 30);
        assertEquals("stop", end);
    }

    /** ADTS frames (AAC-LC, 44.1 kHz, mono) around the raw block of one silent channel element and END. */
    private static byte[] silentAdts(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // Each frame is 11 bytes, so 128 frames make 1408 bytes.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC,
                    0x00, (byte) 0xC8, 0x00, 0x07}, 0, 11);
        }
        return out.toByteArray();
    }

    /** Plays as a service does, without adaptive playback and without preferred tracks. */
    private void play(String url, int streamType) {
        SerializableTrackInfo media = new SerializableTrackInfo();
        media.setUri(Uri.parse(url));
        PlaybackMeasurement measurement = new PlaybackMeasurement(app, new EricssonVideoProfile(), new PlayerView(app), null,
                new LineChart(app), null, null, null, null, null, host, new AutomotiveConnection());
        measurement.setLifecycleCallback(new UiCallbacks.LifecycleCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                end = "stop";
            }

            @Override
            public void onError(Exception e) {
                // The response code is in the cause's text. With no cause this stores "null",
                // which still ends the wait.
                end = String.valueOf(e.getCause());
            }
        });
        measurement.play(media, url, "-", streamType, false, true, null, null);
    }
}
