package video;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company's video test server, which can't be had. On this machine's loopback
 * (127.0.0.1) only, it serves {@link #PATH} over HTTP (GET and HEAD, with byte ranges: "bytes=a-b",
 * "bytes=a-" and "bytes=-n" get 206 and a Content-Range) and 404 for any other path.
 * <p>
 * The clip is made here at start, in memory: an MP4 (ftyp, moov, mdat) with one track of
 * {@link #FRAMES} frames of silent AAC-LC, mono, 44100 Hz, 1024 samples a frame. Each frame is a
 * raw_data_block of one single_channel_element whose ics_info has max_sfb = 0, so no band carries a
 * spectral coefficient, then the END element (ISO/IEC 14496-3, 4.4.2).
 * Run alone with: java -cp (this) video.VideoServerStandIn [port], 8082 if none is given.
 */
public class VideoServerStandIn extends LoopbackHttpServer {

    public static final String PATH = "/video/Ericsson_Networked_Society.mp4";
    public static final int SAMPLE_RATE = 44100;
    public static final int SAMPLES_PER_FRAME = 1024;
    public static final int FRAMES = 130;
    /** The clip's length, rounded to the millisecond, as the MP4's movie header gives it. */
    public static final long DURATION_MS = Math.round(FRAMES * SAMPLES_PER_FRAME * 1000.0 / SAMPLE_RATE);
    /** The codecs string a player reports for the audio: MPEG-4 audio, object type 2 (AAC LC). */
    public static final String AUDIO_CODECS = "mp4a.40.2";
    public static final String MIME_TYPE = "video/mp4";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final byte[] clip = makeClip();

    /** Listens on 127.0.0.1 at this port once started; 0 takes a free one. */
    public VideoServerStandIn(int port) throws IOException {
        super(port, "video-stand-in");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = method.equals("HEAD");
        if (!exchange.getRequestURI().getPath().equals(PATH)) {
            send(exchange, 404, "text/plain", "Not served by the video server stand-in\n".getBytes(StandardCharsets.US_ASCII), 0, -1, head);
        } else {
            serveMedia(exchange, clip, MIME_TYPE);
        }
    }

    /** Answers a GET or HEAD for a media file, whole or by the byte range asked for; other methods get 405. */
    public static void serveMedia(HttpExchange exchange, byte[] clip, String type) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = method.equals("HEAD");
        if (!head && !method.equals("GET")) {
            exchange.getResponseHeaders().set("Allow", "GET, HEAD");
            send(exchange, 405, "text/plain", new byte[0], 0, 0, false);
        } else {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher bytes = range == null ? null : RANGE.matcher(range.trim());
            if (bytes == null || !bytes.matches() || bytes.group(1).isEmpty() && bytes.group(2).isEmpty()) {
                send(exchange, 200, type, clip, 0, clip.length, head);
                return;
            }
            long first;
            long last;
            if (bytes.group(1).isEmpty()) { // the last n bytes
                first = Math.max(0, clip.length - Long.parseLong(bytes.group(2)));
                last = clip.length - 1;
            } else {
                first = Long.parseLong(bytes.group(1));
                last = bytes.group(2).isEmpty() ? clip.length - 1 : Math.min(Long.parseLong(bytes.group(2)), clip.length - 1);
            }
            if (first >= clip.length || last < first) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + clip.length);
                send(exchange, 416, "text/plain", new byte[0], 0, 0, head);
            } else {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + clip.length);
                send(exchange, 206, type, clip, (int) first, (int) (last - first + 1), head);
            }
        }
    }

    /** Sends length bytes of data from offset, or for HEAD only the headers; length -1 is the whole array. */
    private static void send(HttpExchange exchange, int status, String type, byte[] data, int offset, int length, boolean head)
            throws IOException {
        int count = length < 0 ? data.length : length;
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(count));
        }
        exchange.sendResponseHeaders(status, head || count == 0 ? -1 : count);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(data, offset, count);
            }
        }
    }

    // The clip

    /** One silent AAC-LC frame: SCE (tag 0), global_gain, ics_info with max_sfb 0, no pulse/TNS/gain control; END. */
    public static byte[] silentAacFrame() {
        Bits bits = new Bits();
        bits.put(0, 3);   // id_syn_ele: ID_SCE
        bits.put(0, 4);   // element_instance_tag
        bits.put(100, 8); // global_gain (no band uses it)
        bits.put(0, 1);   // ics_info: ics_reserved_bit
        bits.put(0, 2);   //   window_sequence: ONLY_LONG_SEQUENCE
        bits.put(0, 1);   //   window_shape
        bits.put(0, 6);   //   max_sfb: no section, no scale factor, no spectral data
        bits.put(0, 1);   //   predictor_data_present
        bits.put(0, 1);   // pulse_data_present
        bits.put(0, 1);   // tns_data_present
        bits.put(0, 1);   // gain_control_data_present
        bits.put(7, 3);   // id_syn_ele: ID_END
        return bits.bytes(); // byte_alignment
    }

    /** AudioSpecificConfig: object type 2 (AAC LC), sampling index 4 (44100 Hz), channel configuration 1. */
    public static byte[] audioSpecificConfig() {
        Bits bits = new Bits();
        bits.put(2, 5);
        bits.put(4, 4);
        bits.put(1, 4);
        bits.put(0, 3); // GASpecificConfig: frameLengthFlag (1024), dependsOnCoreCoder, extensionFlag
        return bits.bytes();
    }

    public static byte[] makeClip() {
        byte[] frame = silentAacFrame();
        Box ftyp = new Box("ftyp").chars("isom").u32(512).chars("isom").chars("iso2").chars("mp41");
        int chunkOffset = ftyp.size() + moov(frame.length, 0).size() + 8; // same size whatever the offset
        Box mdat = new Box("mdat");
        for (int i = 0; i < FRAMES; i++) {
            mdat.bytes(frame);
        }
        return new Box(null).box(ftyp).box(moov(frame.length, chunkOffset)).box(mdat).toByteArray();
    }

    private static Box moov(int frameSize, int chunkOffset) {
        long samples = (long) FRAMES * SAMPLES_PER_FRAME;
        byte[] config = audioSpecificConfig();
        Box decoderSpecificInfo = new Box(null).u8(0x05).u8(config.length).bytes(config);
        Box decoderConfig = new Box(null).u8(0x40).u8(0x05 << 2 | 1).u24(0).u32(128000).u32(0)
                .box(decoderSpecificInfo);                  // MPEG-4 audio, AudioStream; buffer, bit rates
        Box esDescriptor = new Box(null).u16(1).u8(0)       // ES_ID, no dependency, URL or OCR stream
                .u8(0x04).u8(decoderConfig.size()).box(decoderConfig)
                .u8(0x06).u8(1).u8(2);                      // SLConfigDescriptor, predefined for MP4
        Box esds = new Box("esds").u32(0).u8(0x03).u8(esDescriptor.size()).box(esDescriptor);
        Box mp4a = new Box("mp4a").zeros(6).u16(1).zeros(8).u16(1).u16(16).u16(0).u16(0).u32(SAMPLE_RATE << 16)
                .box(esds);                                 // data reference 1; mono, 16 bits; rate 16.16
        Box stsz = new Box("stsz").u32(0).u32(0).u32(FRAMES);
        for (int i = 0; i < FRAMES; i++) {
            stsz.u32(frameSize);
        }
        Box stbl = new Box("stbl")
                .box(new Box("stsd").u32(0).u32(1).box(mp4a))
                .box(new Box("stts").u32(0).u32(1).u32(FRAMES).u32(SAMPLES_PER_FRAME))
                .box(new Box("stsc").u32(0).u32(1).u32(1).u32(FRAMES).u32(1)) // one chunk holds every frame
                .box(stsz)
                .box(new Box("stco").u32(0).u32(1).u32(chunkOffset));
        Box minf = new Box("minf")
                .box(new Box("smhd").u32(0).u16(0).u16(0))
                .box(new Box("dinf").box(new Box("dref").u32(0).u32(1).box(new Box("url ").u32(1)))) // in this file
                .box(stbl);
        Box mdia = new Box("mdia")
                .box(new Box("mdhd").u32(0).u32(0).u32(0).u32(SAMPLE_RATE).u32(samples).u16(0x55c4).u16(0)) // "und"
                .box(new Box("hdlr").u32(0).u32(0).chars("soun").zeros(12).chars("SoundHandler").u8(0))
                .box(minf);
        Box tkhd = new Box("tkhd").u32(7).u32(0).u32(0).u32(1).u32(0).u32(DURATION_MS) // enabled, in movie; track 1
                .zeros(8).u16(0).u16(0).u16(0x0100).u16(0).matrix().u32(0).u32(0);  // full volume, no picture
        Box mvhd = new Box("mvhd").u32(0).u32(0).u32(0).u32(1000).u32(DURATION_MS)   // milliseconds
                .u32(0x00010000).u16(0x0100).zeros(10).matrix().zeros(24).u32(2);    // rate 1, volume 1; next track 2
        return new Box("moov").box(mvhd).box(new Box("trak").box(tkhd).box(mdia));
    }

    /** An ISO BMFF box being written (size and type are added by toByteArray), or with no type a plain byte run. */
    private static final class Box {
        private final String type;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Box(String type) {
            this.type = type;
        }

        Box u8(int value) {
            body.write(value);
            return this;
        }

        Box u16(int value) {
            return u8(value >>> 8).u8(value);
        }

        Box u24(int value) {
            return u8(value >>> 16).u16(value);
        }

        Box u32(long value) {
            return u16((int) (value >>> 16)).u16((int) value);
        }

        Box zeros(int count) {
            return bytes(new byte[count]);
        }

        Box chars(String text) {
            return bytes(text.getBytes(StandardCharsets.US_ASCII));
        }

        Box bytes(byte[] data) {
            body.write(data, 0, data.length);
            return this;
        }

        /** The unity transformation matrix of mvhd and tkhd. */
        Box matrix() {
            return u32(0x00010000).u32(0).u32(0).u32(0).u32(0x00010000).u32(0).u32(0).u32(0).u32(0x40000000);
        }

        Box box(Box child) {
            return bytes(child.toByteArray());
        }

        int size() {
            return body.size() + (type == null ? 0 : 8);
        }

        byte[] toByteArray() {
            if (type == null) {
                return body.toByteArray();
            }
            return new Box(null).u32(size()).chars(type).bytes(body.toByteArray()).body.toByteArray();
        }
    }

    /** Writes bits most significant first; bytes() pads the last byte with zeros. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void put(int value, int width) {
            for (int i = width - 1; i >= 0; i--) {
                current = current << 1 | (value >>> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        byte[] bytes() {
            if (count > 0) {
                put(0, 8 - count);
            }
            return out.toByteArray();
        }
    }

    /** Runs the stand-in on 127.0.0.1 at the port given, else 8082. */
    public static void main(String[] args) throws IOException {
        VideoServerStandIn standIn = new VideoServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        standIn.start();
        System.out.println("Video server stand-in: http://127.0.0.1:" + standIn.getPort() + PATH + " ("
                + standIn.clip.length + " bytes, " + DURATION_MS + " ms of silent AAC); Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
    }
}
