package com.ericsson.mbbmeasurement.video;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

/**
 * The media decoders a device provides, which the host has not: an AAC decoder for audio/mp4a-latm,
 * listed in MediaCodecList and made by MediaCodec through Robolectric's shadows. It plays the
 * device's decoder only: each AAC frame it is given becomes 1024 silent 16-bit samples per channel,
 * which is what the silent clips of the test servers decode to, so the audio clock moves on by the
 * clip's length. Call register() before a player is built; Robolectric clears both lists between tests.
 */
public final class DeviceDecoders {

    /**
     * One name ties together the codec-list entry and the MediaCodec that Robolectric creates for
     * it.
     */
    public static final String AAC_DECODER = "c2.android.aac.decoder";

    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int MAX_CHANNELS = 8;

    private DeviceDecoders() {
    }

    public static void register() {
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        CodecProfileLevel lc = new CodecProfileLevel();
        // Only the LC profile is advertised, which the AAC-LC test clips use.
        lc.profile = CodecProfileLevel.AACObjectLC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(AAC_DECODER)
                .setIsSoftwareOnly(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac)
                        .setProfileLevels(new CodecProfileLevel[] {lc})
                        .build())
                .build());
        // The output buffer holds the largest frame: 1024 samples × 2 bytes × 8 channels = 16384
        // bytes. More than 8 channels would not fit.
        ShadowMediaCodec.addDecoder(AAC_DECODER, new ShadowMediaCodec.CodecConfig(
                8 * 1024, SAMPLES_PER_FRAME * 2 * MAX_CHANNELS, new SilentAac()));
    }

    /** Decodes any AAC frame to silence, 16-bit PCM with the configured number of channels. */
    private static final class SilentAac implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Volatile because configure and process may run on different threads. It stays mono when
         * the format gives no channel count.
         */
        private volatile int channels = 1;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (in.hasRemaining()) { // an empty buffer carries only the end of stream
                // Marks the whole input frame as consumed.
                in.position(in.limit());
                // One frame of zero samples, for example stereo: 1024 × 2 × 2 = 4096 bytes.
                out.put(new byte[SAMPLES_PER_FRAME * 2 * channels]);
            }
        }
    }
}
