/*
 * Estimates an audio score from codec and bitrate using per-codec curve constants, then converts
 * it with FrameStats.toMos.
 */
package app.tree;

import java.util.HashMap;

public class AudioScoreEstimator {

    private static HashMap<String, Double> codecSlopes = new HashMap<>();
    private static HashMap<String, Double> codecOffsets;

    static {
        codecSlopes.put("MPEG1 L2", -0.02);
        codecSlopes.put("AC3", -0.03);
        codecSlopes.put("AAC-LC", -0.05);
        codecSlopes.put("HE-AAC v2", -0.11);
        codecOffsets = new HashMap<>();
        codecOffsets.put("MPEG1 L2", 15.48);
        codecOffsets.put("AC3", 15.7);
        codecOffsets.put("AAC-LC", 14.6);
        codecOffsets.put("HE-AAC v2", 20.06);
    }

    /**
     * Computes 100 − e^(slope·bitrate)·100 − offset; AAC-LC at bitrate 64 gives about 81.3 before
     * toMos. The codec must be one of the four keys, otherwise unboxing the null lookup throws
     * NullPointerException.
     */
    public double estimateAudioScore(ProfileParams params, int idx) {
        return FrameStats.toMos(100 - Math.exp(codecSlopes.get(params.getCodec()) * (params.getBitrate())) * 100 -
                codecOffsets.get(params.getCodec()));
    }
}
