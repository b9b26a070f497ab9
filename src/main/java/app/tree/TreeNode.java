/*
 * One decision-tree node: a split feature, a threshold, two child list positions, and a position
 * value, with -1 marking leaves as QualityEstimator reads them.
 */
package app.tree;

public class TreeNode {
    private int feature;
    private int index;

    private double threshold;
    private int leftIndex;
    private int rightIndex;


    /**
     * The first argument is stored in field feature and the second in field index.
     */
    public TreeNode(int feature,int index, double threshold,int leftIndex, int rightIndex) {
        this.feature = feature;
        this.index = index;
        this.threshold = threshold;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }

    /**
     * Returns the constructor's second argument. traverseTree treats it as the feature to test, or
     * as -1 for a leaf. setFeature writes this same field.
     */
    public int getFeature() {
        return index;
    }
    public int getLeftIndex() {
        return leftIndex;
    }
    /**
     * Returns the constructor's first argument, which the tables set to the node's own list
     * position. setIndex writes this same field.
     */
    public int getIndex() {
        return feature;
    }
    public int getRightIndex() {
        return rightIndex;
    }
    public double getThreshold() {
        return threshold;
    }

    public void setFeature(int feature) {
        this.index = feature;
    }

    public void setLeftIndex(int leftIndex) {
        this.leftIndex = leftIndex;
    }

    public void setIndex(int index) {
        this.feature = index;
    }

    public void setRightIndex(int rightIndex) {
        this.rightIndex = rightIndex;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }
}
