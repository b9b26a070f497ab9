package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine's GraphicalView (AChartEngine is not served by the registries here):
 * a view that draws, inside the renderer's margins, an x and a y axis in the axes colour and each
 * series of the dataset as straight lines between its points, in the colour and line width of the
 * series renderer at the same index. The axis ranges are the renderer's, or the data's where the
 * renderer has none. It reads the dataset when it draws, so repaint shows what was added since.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Redraws the chart; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Draws only the axes and the lines. The title, axis titles, labels, legend, grid and point
     * markers the renderer holds are never drawn here, though AChartEngine's line chart draws
     * them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        if (right <= left || bottom <= top) {
            return;
        }
        // [min x, max x, min y, max y]: the renderer's bounds, unset ones filled from the data.
        double[] range = {renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(),
                renderer.getYAxisMax()};
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                data[2] = Math.min(data[2], series.getY(i));
                data[3] = Math.max(data[3], series.getY(i));
            }
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(range[i])) {
                range[i] = data[0] <= data[1] ? data[i] : 0;
            }
        }
        double xSpan = range[1] > range[0] ? range[1] - range[0] : 1;
        double ySpan = range[3] > range[2] ? range[3] - range[2] : 1;

        paint.setColor(renderer.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(
                        (float) (left + (series.getX(i - 1) - range[0]) / xSpan * (right - left)),
                        (float) (bottom - (series.getY(i - 1) - range[2]) / ySpan * (bottom - top)),
                        (float) (left + (series.getX(i) - range[0]) / xSpan * (right - left)),
                        (float) (bottom - (series.getY(i) - range[2]) / ySpan * (bottom - top)),
                        paint);
            }
        }
    }
}
