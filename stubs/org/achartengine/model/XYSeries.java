package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYSeries (AChartEngine is not served by the registries here): a
 * titled list of x,y points on a y scale, added to in order and emptied by clear.
 */
public class XYSeries {

    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] {x, y});
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
