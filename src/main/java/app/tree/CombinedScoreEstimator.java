/*
 * Blends the audio score and the FrameStats video score at one index with fitted weights and a
 * product term, clamped to 1–5.
 */
package app.tree;

public class CombinedScoreEstimator {

    public double estimateCombinedScore(ProfileParams params, int idx) {
        double audio = new AudioScoreEstimator().estimateAudioScore(params, idx);
        double video = new FrameStats().getScoreAt(params, idx);
        return Math.max(Math.min(0.15374283 * audio + -0.00069084 + 0.97153861 * video + audio * 0.02461776 * video, 5), 1);
    }
}
