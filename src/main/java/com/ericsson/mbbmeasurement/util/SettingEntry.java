/*
 * Mutable holder that pairs a setting key and its string value with a numeric weight and
 * threshold, each read and replaced through a plain getter and setter. The fields are
 * package-private, so classes in the same package can also reach them directly.
 */
package com.ericsson.mbbmeasurement.util;

public class SettingEntry {
    String key;
    String value;
    double weight;
    double threshold;

    public SettingEntry(String key, String value, double weight, double threshold) {
        this.key = key;
        this.value = value;
        this.weight = weight;
        this.threshold = threshold;
    }

    public double getWeight() {
        return weight;
    }

    public double getThreshold() {
        return threshold;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
