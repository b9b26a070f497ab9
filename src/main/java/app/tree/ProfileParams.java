/*
 * Holds the settings for one encoded stream: bitrate, codec, sample rate, delay, channels, a
 * reference level, and frame and block arrays, each with a setter and a getter. The arrays start
 * null, so getFrameCount and averageDelay throw NullPointerException until setFrameSizes has been
 * called.
 */
package app.tree;

public class ProfileParams {
    private double bitrate = 160.0;
    private String codec = "AAC-LC";
    private double sampleRate = 24.0;
    /**
     * Each array setter keeps the caller's array itself, and the getter returns that same array,
     * so any change to it is seen on both sides.
     */
    private double[] frameSizes;
    private double[] frameTimes;
    private double[] frameOffsets;
    private double delay;
    private int channels;
    private int[] sampleIndices;
    private double referenceLevel = 182.361;

    private int[] blockSizes;

    public double getBitrate() { return bitrate; }
    public String getCodec() { return codec; }
    public double getSampleRate() { return sampleRate; }

    public void setSampleRate(double v) { this.sampleRate = v; }

    /**
     * Example: frameSizes {2, 3, 4} and frameTimes {0, 10, 25} give (10 + 2) + (15 + 3) = 30, and
     * 30 / 2 = 15. The last frame's size is never added, and the divisor is frameTimes.length - 1.
     * With zero or one frame the result is 0.0. frameTimes needs at least as many entries as
     * frameSizes.
     */
    public double averageDelay() {
        // sums each frame's size plus the gap to the next frame time, then averages
        double total = 0.0;
        for (int i = 0; i < frameSizes.length - 1; i++) {
            total += (frameTimes[i + 1] - frameTimes[i]) + frameSizes[i];
        }
        if (frameSizes.length > 1) total /= (frameTimes.length - 1);
        return total;
    }

    public int getFrameCount() { return frameSizes.length; }
    public double getReferenceLevel() { return referenceLevel; }
    public double[] getFrameSizes() { return frameSizes; }
    public double[] getFrameTimes() { return frameTimes; }
    public double[] getFrameOffsets() { return frameOffsets; }
    public double getDelay() { return delay; }
    public int[] getSampleIndices() { return sampleIndices; }

    public void setBitrate(double v) { this.bitrate = v; }
    public void setFrameTimes(double[] v) { this.frameTimes = v; }

    public double getBitrateRef() { return bitrate; }

    public int[] getBlockSizes() { return blockSizes; }

    public void setCodec(String v) { this.codec = v; }

    public void setDelay(double v) { this.delay = v; }
    /**
     * Writes the same field as setBitrate, which getBitrate and getBitrateRef both return.
     */
    public void setBitrateOverride(double v) { this.bitrate = v; }

    public void setFrameOffsets(double[] v) { this.frameOffsets = v; }
    public void setChannels(int v) { this.channels = v; }
    public int getChannels() { return channels; }

    public void setSampleIndices(int[] v) { this.sampleIndices = v; }
    public void setReferenceLevel(double v) { this.referenceLevel = v; }
    public void setFrameSizes(double[] v) { this.frameSizes = v; }
    public void setBlockSizes(int[] v) { this.blockSizes = v; }
}
