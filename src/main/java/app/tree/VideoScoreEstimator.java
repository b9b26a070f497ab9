/*
 * Estimates a video score for one index from a 20-unit window around it. computeWindow turns the
 * stepwise segment lists in ProfileParams into time-weighted averages over [idx − 10, idx + 10];
 * each segment is a start offset with a sample index and a block size. The divisor is clipped at 0
 * and at referenceLevel. The averages go into two fields that estimateVideoScore reads, so
 * computeWindow must run first on every call. They then pass through fitted formulas and
 * FrameStats conversions, and the result is clamped to 1–5.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;

public class VideoScoreEstimator {

    /**
     * Reset to 0 on each computeWindow call, and left at 0 when no segment reaches the window.
     */
    private double windowBitrate;
    private double windowBufferRate;

    private void computeWindow(ProfileParams params, int idx) {
        windowBitrate = 0;
        windowBufferRate = 0;
        ArrayList<Double> frameOffsets = new ArrayList<>();
        ArrayList<Integer> sampleIndexes = new ArrayList<>();
        ArrayList<Integer> blockSizes = new ArrayList<>();

        // Walks the offsets from last to first, relying on them ascending; offsets after the
        // window end are skipped.
        for (int i = params.getFrameOffsets().length - 1; i >= 0; i--) {
            if ((params.getFrameOffsets()[i] > idx + 10)) continue;

            if (params.getFrameOffsets()[i] <= (idx + 10) && params.getFrameOffsets()[i] >= (idx - 10)) {
                frameOffsets.add(params.getFrameOffsets()[i]);
                sampleIndexes.add(params.getSampleIndices()[i]);
                blockSizes.add(params.getBlockSizes()[i]);
                continue;
            }

            if (params.getFrameOffsets().length > 1
                    && (i + i) < params.getFrameOffsets().length
                    && (params.getFrameOffsets()[i] <= (idx - 10))
                    && (params.getFrameOffsets()[i + 1] <= (idx + 10)
                    && params.getFrameOffsets()[i + 1] >= (idx - 10))) {
                // A segment that began before the window is counted only from the window start.
                frameOffsets.add((double) (idx - 10));
                sampleIndexes.add(params.getSampleIndices()[i]);
                blockSizes.add(params.getBlockSizes()[i]);
                continue;
            }

            // Segments before this one end before the window opens, so the walk stops here.
            if (params.getFrameOffsets()[i] < (idx - 10)) {
                frameOffsets.add((double) (idx - 10));
                sampleIndexes.add(params.getSampleIndices()[i]);
                blockSizes.add(params.getBlockSizes()[i]);
                break;
            }
        }
        double sumWindow = 0;
        double bufferWindow = 0;
        if (!frameOffsets.isEmpty()) {
            // Restores ascending order; the window end, or referenceLevel if that comes first,
            // then closes the last segment.
            Collections.reverse(frameOffsets);
            Collections.reverse(sampleIndexes);
            Collections.reverse(blockSizes);
            if (idx + 10 < params.getReferenceLevel()) {
                frameOffsets.add((double) (idx + 10));
            } else {
                frameOffsets.add(params.getReferenceLevel());
            }
            // Each segment's value is weighted by its length inside the window. Example: offsets 0
            // and 8 with sample indexes 1000 and 2000 at idx 10 give (8·1000 + 12·2000) / 20 =
            // 1600.
            for (int i = 1; i < frameOffsets.size(); i++) {
                sumWindow += (frameOffsets.get(i) - frameOffsets.get(i - 1)) * sampleIndexes.get(i - 1);
                bufferWindow += (frameOffsets.get(i) - frameOffsets.get(i - 1)) * blockSizes.get(i - 1);
            }
            // Window length after clipping at 0 and at referenceLevel; for example, idx 5 gives
            // 15.
            double div = (idx - 10 < 0) ? (idx + 10) : 20;
            if (idx + 10 > params.getReferenceLevel()) {
                div = params.getReferenceLevel() - Math.max(idx - 10, 0);
            }

            windowBitrate = sumWindow / div;
            windowBufferRate = bufferWindow / div;
        }
    }

    public double estimateVideoScore(ProfileParams params, int idx) {
        computeWindow(params, idx);
        double sampleRate = params.getSampleRate();
        double bitrate = windowBitrate;
        double bufferRate = windowBufferRate;
        int channels = params.getChannels();
        double rawScore = Math.exp((11.99835 - Math.log(Math.log(bufferRate) + 41.24751
                + Math.log(bufferRate * bufferRate / (sampleRate * bitrate) + 0.13183)) * 2.99992) * 4.06);
        double newScore = Math.max(Math.min(100 - FrameStats.interpolateMos(Math.max(Math.min(4.66 - rawScore * 0.07, 5), 1)), 100), 0);
        // Zero while channels ≤ bitrate, since max(channels / bitrate, 1) − 1 is then 0; above
        // that it adds a log-scaled impairment capped at 100.
        double constantMultiplier = Math.max(Math.min(Math.log10((Math.max(channels / bitrate, 1) - 1) * 0.32 + 1) * 72.61, 100), 0);
        double finalScore = FrameStats.toMos(100 - Math.max(Math.min(newScore + constantMultiplier, 100), 0));
        // Cubic remap of the converted score, which the return then clamps to 1–5.
        double capFinalScore = 2.12382 * finalScore + -0.60293 - 0.36936 * finalScore * finalScore + 0.03409 * finalScore * finalScore * finalScore;

        return Math.max(Math.min(capFinalScore, 5), 1);
    }
}
