/*
 * Scores a whole session from per-index combined scores over indexes 0 up to ceil(referenceLevel).
 * The base is a weighted mean in which lower scores and later indexes weigh more. From it are
 * subtracted a trend penalty when scores dip below that mean, and two penalties that apply only
 * when the trend signs change direction rarely: one grows with the number of changes and the score
 * range, the other with the range and the share of sharp drops. Trend signs are taken every three
 * indexes from a padded score series. That series is cached in a static field, built from the
 * first params seen and reused by every instance until clearCache() runs, so it must be cleared
 * before scoring different params.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;

public class SessionScoreEstimator {

    /**
     * Null means not built yet; buildPaddedSeries fills it and computeSmoothedScore reads it.
     */
    private static ArrayList<Double> smoothedBitrates = null;

    private boolean isSwitchRateLow(ProfileParams params, ArrayList<Integer> transitions) {
        double numSwitches = countLevelChanges(transitions);
        // Same rate test as the first condition of isPenaltyApplicable: fewer than one direction
        // change per four reference units.
        return numSwitches / params.getReferenceLevel() < 0.25;
    }

    private double computeVariabilityPenalty(ProfileParams params, ArrayList<Integer> transitions) {
        double switchRate = countLevelChanges(transitions);
        boolean triggered = isPenaltyApplicable(params, switchRate, transitions);
        ArrayList<Double> frameData = (ArrayList<Double>) new FrameStats().getScores(params);
        double MIN_OFFSET = 0.001;
        // Log-scaled score range, floored at 0; the 0.001 keeps log10 finite when all scores are
        // equal. A range of 1 gives about 1.0004.
        double maxDev = Math.max(0, Math.log10(Collections.max(frameData) - Collections.min(frameData) + MIN_OFFSET) + 1);
        if (triggered) {
            double scaledSwitchRate = switchRate * 0.6775608;
            // Grows exponentially with the number of changes: 4 changes give e^(2.71 − 8.06) ≈
            // 0.0048 before scaling by maxDev and clamping to 0–1.5.
            double freqCap = Math.exp(scaledSwitchRate - 8.05533303);
            double impact = maxDev * freqCap;
            return Math.max(0, Math.min(impact, 1.5));
        }
        return 0D;
    }

    private double computeDropFrequency(ProfileParams params) {
        FrameStats framer = new FrameStats();
        int dropEvents = 0;
        // Counts indexes whose score is more than 0.2 below the previous one, then divides by
        // referenceLevel rather than by the number of pairs.
        for (int i = 1; i < Math.ceil(params.getReferenceLevel()); i++) {
            if (framer.getScoreAt(params, i - 1) - framer.getScoreAt(params, i) > 0.2) {
                dropEvents++;
            }
        }
        double rate = dropEvents / params.getReferenceLevel();
        return rate;
    }

    // pads the score series with 4 copies of its first and last value
    private ArrayList<Double> buildPaddedSeries(ProfileParams params) {
        // Later calls return the cached list and ignore their params. At least one score is
        // needed, since the padding reads the first and last values.
        if (smoothedBitrates == null) {
            ArrayList<Double> base = (ArrayList<Double>) new FrameStats().getScores(params);
            smoothedBitrates = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                smoothedBitrates.add(base.get(0));
            }
            smoothedBitrates.addAll(base);
            for (int i = 0; i < 4; i++) {
                smoothedBitrates.add(base.get(base.size() - 1));
            }
        }
        return smoothedBitrates;
    }

    public double estimateSessionScore(ProfileParams params) {
        double model = computeWeightedScore(params);
        ArrayList<Integer> transitions = computeTrendSigns(params);
        double penaltyA = computeTrendPenalty(params, model);
        double penaltyB = computeVariabilityPenalty(params, transitions);
        double penaltyC = computeOscillationPenalty(params, transitions);
        // The penalties are subtracted as they are; the result is not clamped.
        return model - penaltyA - penaltyB - penaltyC;
    }

    /**
     * Counts how often the nonzero sign changes, skipping zeros; prev starts at 0, so the first
     * nonzero sign counts. Example: [1, 0, 1, -1] gives 2.
     */
    private double countLevelChanges(ArrayList<Integer> levels) {
        int transitions = 0;
        int prev = 0;
        for (Integer cur : levels) {
            if (cur != 0) {
                if (cur != prev) {
                    prev = cur;
                    transitions++;
                }
            }
        }
        return transitions;
    }

    /**
     * Divides Σ w·s by Σ w, where w is the decay weight times the linear decay of s; returns 0
     * when no index is scored.
     */
    private double computeWeightedScore(ProfileParams params) {
        double accumulated = 0;
        double denom = 0;
        for (int t = 0; t < Math.ceil(params.getReferenceLevel()); t++) {
            double baseScore = new CombinedScoreEstimator().estimateCombinedScore(params, t);
            double decayedScore = computeLinearDecay(baseScore);
            accumulated += computeDecayWeight(params, t) * decayedScore * baseScore;
            denom += computeDecayWeight(params, t) * decayedScore;
        }
        return denom != 0 ? accumulated / denom : 0;
    }

    private boolean isPenaltyApplicable(ProfileParams params, double changeRate, ArrayList<Integer> levels) {
        boolean cond1 = changeRate / params.getReferenceLevel() < 0.25;
        // longestRunLength is in index units, three per sign, so 30 means a run of ten signs.
        return cond1 && longestRunLength(levels) < 30;
    }

    private double computeOscillationPenalty(ProfileParams params, ArrayList<Integer> transitions) {
        if (isSwitchRateLow(params, transitions)) {
            ArrayList<Double> scoreData = (ArrayList<Double>) new FrameStats().getScores(params);
            double amplitude = Collections.max(scoreData) - Collections.min(scoreData);
            double dropRate = computeDropFrequency(params);
            // Example: a range of 2 and a drop rate of 0.1 give 2 × 0.1733 × 0.1 − 0.0104 ≈ 0.024,
            // inside the 0–0.5 clamp.
            double penalty = amplitude * 0.17332553 * dropRate - 0.01035647;
            return Math.max(0, Math.min(0.5, penalty));
        }
        return 0D;
    }

    /**
     * One sign per block of three indexes: 1 when the smoothed score falls by more than 0.2 from
     * slot·3 to slot·3 + 3, −1 when it rises by more than 0.2, and 0 otherwise; a difference of
     * exactly ±0.2 adds no entry. With referenceLevel 10 the loop runs for slots 0 to 3.
     */
    private ArrayList<Integer> computeTrendSigns(ProfileParams params) {
        ArrayList<Integer> direction = new ArrayList<>();
        // Called for its side effect of filling the cache before computeSmoothedScore reads it.
        buildPaddedSeries(params);
        int weight = 3;
        for (int slot = 0; slot < Math.ceil(params.getReferenceLevel()) / weight; slot++) {
            double smoothCurr = computeSmoothedScore(params, slot * weight);
            double smoothNext = computeSmoothedScore(params, slot * weight + weight);
            double diff = smoothCurr - smoothNext;
            if (diff > 0.2) {
                direction.add(1);
            } else if (-0.2 < diff && diff < 0.2) {
                direction.add(0);
            } else if (diff < -0.2) {
                direction.add(-1);
            }
        }
        return direction;
    }

    /**
     * Length of the longest run of one sign, where zeros extend the current run, times three
     * indexes per sign. levels must not be empty. Example: [1, 0, 1, -1] has runs of 3 and 1,
     * giving 9.
     */
    private int longestRunLength(ArrayList<Integer> levels) {
        int best = 0;
        int runValue = levels.get(0);
        int streak = 1;
        for (int j = 1; j < levels.size(); j++) {
            if (levels.get(j) != runValue && levels.get(j) != 0) {
                if (streak > best) {
                    best = streak;
                }
                runValue = levels.get(j);
                streak = 1;
            } else {
                streak++;
            }
        }
        int total = streak > best ? streak : best;
        return total * 3;
    }

    private double computeDecayWeight(ProfileParams params, int idx) {
        // Rises only slightly with idx, from 0.0067066 at index 0 to about 0.0067135 near the end,
        // so later indexes gain little extra weight.
        double exponent = 0.156497800436237 * idx / Math.ceil(params.getReferenceLevel());
        double rawWeight = 4.04018840273729E-5 * Math.exp(exponent);
        double offset = 0.00666620027943848;
        return rawWeight + offset;
    }

    public static void clearCache() {
        smoothedBitrates = null;
    }

    /**
     * Mean of five padded entries from center to center + 4. Because of the four leading copies,
     * this is the mean of the original scores at center − 4 through center, with the first score
     * standing in below index 0.
     */
    private double computeSmoothedScore(ProfileParams params, int center) {
        ArrayList<Double> series = buildPaddedSeries(params);
        double total = 0;
        int span = 4;
        for (int k = 0; k <= span; k++) {
            total += series.get(center + k);
        }
        double avg = total / (span + 1);
        return avg;
    }

    private double computeTrendPenalty(ProfileParams params, double baseline) {
        ArrayList<Double> trendWeights = new ArrayList<>();
        for (int i = 1; i < Math.ceil(params.getReferenceLevel()); i++) {
            double rawDelta = computeWeightedDeviation(params, baseline, i);
            trendWeights.add(rawDelta);
        }
        Double[] arr = new Double[trendWeights.size()];
        // Only a negative 10th percentile, meaning a dip below the baseline, is penalised; a
        // percentile of −2 costs about 0.037.
        double trendStat = FrameStats.percentile(10, trendWeights.toArray(arr));
        double adjusted = 0.0185382 * Math.max(0, -trendStat);
        return adjusted;
    }

    private double computeWeightedDeviation(ProfileParams params, double score,
            int idx) {
        double localScore = new CombinedScoreEstimator().estimateCombinedScore(params, idx);
        double deviation = localScore - score;
        double baseLift = 1.87403625;
        double decayExp = -0.08825218;
        double timeEffect = Math.ceil(params.getReferenceLevel()) - idx;
        // The weight tends to 1.0 at the end of the range and approaches 1.874 far from it; one
        // index before the end it is about 1.074, so earlier deviations count more.
        double weight = baseLift - Math.exp(decayExp * timeEffect) * 0.87403625;
        return deviation * weight;
    }

    private double computeLinearDecay(double score) {
        // Falls as the score rises, from 0.1193 at score 1 to 0.0239 at score 5, so low scores
        // dominate the weighted mean.
        double dropRate = -0.0238641564518876;
        double startValue = 0.143179744942738;
        return startValue + dropRate * score;
    }
}
