/*
 * Scores a ProfileParams by blending a session score, scaled by a consistency index, with the mean
 * output of 20 decision trees evaluated on frame-statistic features, then calibrating the result
 * linearly. FrameStats' cache is reset before any part is computed, and a NaN blend returns -1.
 */
package app.tree;

import java.util.List;

public class QualityEstimator {
    public double meanTreeOutput(double[] features) {
        double sum = 0;
        final int treeCount = 20;
        for (int t = 1; t <= treeCount; t++) {
            // A new ModelRegistry and tree list are built for every t on every call, and nothing
            // is kept between calls.
            List<TreeNode> tree = new ModelRegistry().createModels(t);
            sum += traverseTree(tree, 0, features);
        }
        return sum / treeCount;
    }

    private double traverseTree(List<TreeNode> tree, int node, double[] features) {
        // a feature of -1 marks a leaf whose threshold holds the output value
        if (tree.get(node).getFeature() == -1) {
            return tree.get(node).getThreshold();
        }

        // A value equal to the threshold goes right. A NaN feature fails the < test, so it also
        // goes right. A feature index past the array's end throws.
        if (features[tree.get(node).getFeature()] < tree.get(node).getThreshold()) {
            return traverseTree(tree, tree.get(node).getLeftIndex(), features);
        } else {
            return traverseTree(tree, tree.get(node).getRightIndex(), features);
        }
    }

    public double estimateQuality(ProfileParams profile) {
        FrameStats.resetCache();

        double sessionScore = new SessionScoreEstimator().estimateSessionScore(profile);

        FrameStats stats = new FrameStats();
        double[] features = stats.computeStats(profile);

        double consistency = FrameStats.computeIndex(profile);
        double treeScore = meanTreeOutput(features);

        // Example: session 4, consistency 0.5 and tree 3 give 0.75 × (3 × 0.5 + 1) + 0.25 × 3 =
        // 2.625, which calibrates to about 2.604. Consistency 0 pins the session part to 1.
        double rawScore = 0.75 * ((sessionScore - 1) * consistency + 1) + 0.25 * treeScore;

        // Only NaN is unequal to itself, so this returns -1 before calibration.
        if (rawScore != rawScore) return -1;

        // Linear calibration of the raw score
        double calibrated = 0.02833052 + 0.98117059 * rawScore;
        return calibrated;
    }
}
