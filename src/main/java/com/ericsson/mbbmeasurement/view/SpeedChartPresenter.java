/*
 * Receives throughput results through ResultListener and accumulates download (type 1) and upload
 * (type 2) speed and time samples. It draws them as two line series in an AChartEngine chart
 * placed in the given container. onResult appends only the samples past the last index it saw,
 * then calls updateDownloadChart or updateUploadChart while liveUpdate is true. The first of those
 * calls creates the renderer and the chart view; later calls append new points, rescale the y axis
 * with computeYScale and widen the x axis. reset runs when a download result finishes: it removes
 * the chart and clears all series, lists and indexes, so the next result builds a new chart.
 * buildCombinedChart is a separate path that plots two completed results at once in a chart that
 * can be panned and zoomed.
 */
package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ericsson.android.network.common.model.TestSession;
import com.ericsson.android.network.common.model.ThroughputResult;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.service.ResultListener;

import app.activation.ActivationException;

import org.achartengine.chart.PointStyle;

import java.util.LinkedList;
import java.util.Locale;

public class SpeedChartPresenter implements ResultListener {
    private Context context = null;
    //Chart view holding the chart
    private org.achartengine.GraphicalView chartView;
    
    //Graphs for download and upload speed
    private org.achartengine.model.XYSeries downloadSeries;
    private org.achartengine.model.XYSeries uploadSeries;
    private org.achartengine.model.XYMultipleSeriesDataset dataset;
    private org.achartengine.renderer.XYMultipleSeriesRenderer renderer;
    
    //Data from measurements
    private LinkedList<Float> downloadSpeeds;
    private LinkedList<Long> downloadTimes;
    private LinkedList<Float> uploadSpeeds;
    private LinkedList<Long>  uploadTimes;
    
    /**
     * Current y-axis maximum. computeYScale only ever raises it, so the axis never shrinks during
     * a run; reset sets it back to 1.5.
     */
    private double minYRange        = 1.5;
    private LinearLayout container;
    /** A boolean value stating if gui should be updated (dynamically) or not */
    private boolean    liveUpdate   = true;
    
    /** index indicating what has been plotted */
    private int         uploadPlotIndex = 0;
    /**
     * Counts of samples already copied out of the current result for each direction, so each
     * onResult call copies only new samples. The plotted count declared just above is shared by
     * fillDownloadDataset and fillUploadDataset.
     */
    private int         uploadDataIndex = 0;
    private int downloadDataIndex = 0;
    /**
     * Creates the lists, series, dataset and a placeholder renderer. The chart view is built
     * later, on the first live update.
     */
    public SpeedChartPresenter(Context context,LinearLayout action){
    	this.context = context;
    	this.container = action;
    	initState();
    }

	@Override
	public void onError(ActivationException exception,
			TestSession result) {
	}

	@Override
	public void onResultFinished(ThroughputResult result) {
		// Only a finished download clears the chart; a finished upload leaves it on screen.
		if(result.getType() == 1)
			this.reset();
		
	}

	@Override
	public void onResultChanged(ThroughputResult result1,
			ThroughputResult result2) {
		
	}

	@Override
	public void onResult(ThroughputResult result) {
		if (result != null) {
			switch (result.getType()) {
            	case 1:
                    // An equal size means no new samples arrived since the last call, so nothing
                    // is copied or redrawn.
                    if(result.getThroughputSamples().size() == this.downloadDataIndex)
                            break;
                    // For example, with downloadDataIndex at 3 and 5 samples in the result,
                    // indexes 3 and 4 are appended. A get that throws
                    // ArrayIndexOutOfBoundsException skips that index.
                    for (int i = this.downloadDataIndex; i < result.getThroughputSamples().size() ; i++) {
                            try {
                                    this.downloadSpeeds.add(result.getThroughputSamples().get(i));
                            } catch (ArrayIndexOutOfBoundsException e) {
                                    continue;
                            }
                    }
                    for (int i = this.downloadDataIndex; i < result.getLatencySamples().size(); i++) {
                            try {
                                    this.downloadTimes.add(result.getLatencySamples().get(i));
                            } catch (ArrayIndexOutOfBoundsException e) {
                                    continue;
                            }
                    }
                    // The next call resumes from the length of the time list, for both the speed
                    // list and the time list.
                    this.downloadDataIndex = this.downloadTimes.size();
                    
                    // When liveUpdate is false, samples still accumulate but nothing is drawn.
                    if (this.liveUpdate) {
                            this.updateDownloadChart(result);
                        }
                     break;
            	case 2:
                    // Same incremental copy as the download branch, using the upload lists and
                    // uploadDataIndex.
                    if(result.getThroughputSamples().size() == this.uploadDataIndex)
                            break;
                    for (int i = this.uploadDataIndex; i < result.getThroughputSamples().size() ; i++) {
                            try {
                                    this.uploadSpeeds.add(result.getThroughputSamples().get(i));
                            } catch (ArrayIndexOutOfBoundsException e) {
                                    continue;
                            }
                    }
                    for (int i = this.uploadDataIndex; i < result.getLatencySamples().size(); i++) {
                    try {
                            this.uploadTimes.add(result.getLatencySamples().get(i));
                    } catch (ArrayIndexOutOfBoundsException e) {
                            continue;
                    }
            }
            this.uploadDataIndex = this.uploadTimes.size();
            
            if (this.liveUpdate) {
                    this.updateUploadChart(result);
            }
            break;

    }
    }
   }
	
	//_________________________________TEST CHART_________________________________
    //Function used for continuous update of chart
    public void updateDownloadChart(ThroughputResult result) {
    	// On the first call, builds and styles a new renderer, titles it with the server host in
    	// upper case, creates the chart from the (0,0) seed points and adds it to the container.
    	// On later calls, sets the y maximum, appends new points and repaints.
    	if(chartView == null) {
    		this.renderer = this.createRenderer();
    		this.styleRenderer(this.renderer);
    		this.renderer.setChartTitle(result.getServerHost().toUpperCase(Locale.US));
            chartView = org.achartengine.ChartFactory.getLineChartView(
    				context,
    				this.fillDownloadDataset(this.dataset),
    				this.renderer);
    		
    		this.setTouchInterceptor(chartView);
    		
            container.addView(chartView);
            container.invalidate();
    	}
    	else{
    		double maxXRangeShown = 0;
    		if(this.downloadTimes.size() > 0 && this.downloadTimes.get(this.downloadTimes.size()-1) != null)
    		  maxXRangeShown = (double) this.downloadTimes.get(this.downloadTimes.size()-1) / 1000;
    		// Scale 0 is the y axis of the download series.
    		this.renderer.setYAxisMax(this.computeYScale(this.downloadSpeeds), 0);
    		this.fillDownloadDataset(this.dataset);
    		if (maxXRangeShown > 5)
        		this.renderer.setXAxisMax(maxXRangeShown);
    		chartView.repaint();
    	}
    	
    }
    public void updateUploadChart(ThroughputResult result) {
    	if(chartView == null) {
            // The shared plotted count is set to 0 before the upload chart is created.
            this.uploadPlotIndex = 0;
    		this.renderer = this.createRenderer();
    		this.styleRenderer(this.renderer);
            chartView = org.achartengine.ChartFactory.getLineChartView(
    				context,
    				this.fillUploadDataset(this.dataset),
    				this.renderer);
            this.setTouchInterceptor(chartView);
            container.addView(chartView);
            container.invalidate();
    	}
    	else{
    		// Latest upload time in seconds. For example, 12000 ms gives 12.0, which widens the x
    		// axis past its initial 5.
    		double maxXRangeShown = (double) this.uploadTimes.get(this.uploadTimes.size()-1) / 1000;
    		this.renderer.setYAxisMax(this.computeYScale(this.uploadSpeeds), 0);
    		this.fillUploadDataset(this.dataset);
    		if (maxXRangeShown > 5)
        		this.renderer.setXAxisMax(maxXRangeShown);
    		chartView.repaint();
    	}
    	
    }
    public org.achartengine.GraphicalView getChartView(){
    	return this.chartView;
    }
    /**
     * Stores the four given lists as they are; later appends and clears act on those same lists.
     */
    public void setData(LinkedList<Float> downloadSpeeds, LinkedList<Long> downloadTimes,
    					LinkedList<Float> uploadSpeed, LinkedList<Long>  uploadTimes){
    	this.downloadSpeeds = downloadSpeeds;
    	this.downloadTimes = downloadTimes;
    	this.uploadSpeeds  = uploadSpeed;
    	this.uploadTimes   = uploadTimes;
    }
    /**
     * While a finger is on the chart, the parent is asked not to intercept touch events; the
     * request is lifted on ACTION_UP. Returning false lets the chart handle the event as well.
     */
    private void setTouchInterceptor(View v){
    	if(v != null)
    	v.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent me) {
    			v.getParent().requestDisallowInterceptTouchEvent(true);
    			switch (me.getAction() & MotionEvent.ACTION_MASK) {
    			case MotionEvent.ACTION_UP:
    	            v.getParent().requestDisallowInterceptTouchEvent(false);
    	            break;       
    	     }
    		 return false;
    		}
        });
    }
    /**
     * Before the chart exists, seeds both series with a (0,0) point, registers them as dataset
     * series 0 (download) and 1 (upload), and returns without plotting any samples. After that,
     * appends samples from the shared plotted count onward, with x as seconds since the first
     * sample. For example, times of 1000, 1500 and 3000 ms give x values of 0, 0.5 and 2.0.
     */
    private org.achartengine.model.XYMultipleSeriesDataset fillDownloadDataset(org.achartengine.model.XYMultipleSeriesDataset downloadDataset) {
        if (this.chartView == null) {
            this.downloadSeries.add(0.0, 0.0);
			this.uploadSeries.add(0.0, 0.0);
        
            downloadDataset.addSeries(0, this.downloadSeries);
			downloadDataset.addSeries(1, this.uploadSeries);
            return downloadDataset;
        }
        for (int i = uploadPlotIndex; (i < this.downloadSpeeds.size()) && (i < this.downloadTimes.size()); i++) {
        	// A null entry skips that point. A null first time skips every point, because each x
        	// is measured from it.
        	if (this.downloadSpeeds.get(i) == null || this.downloadTimes.get(i) == null || this.downloadTimes.get(0) == null)
        		continue;
        	double downloadVal = this.downloadSpeeds.get(i);
            double time = (this.downloadTimes.get(i) - this.downloadTimes.get(0)) / 1000.0;
            this.downloadSeries.add(time, downloadVal);
        	
        }
        // Marks the download samples as plotted so the next call appends only newer ones.
        this.uploadPlotIndex = this.downloadSpeeds.size();
        return downloadDataset;
    }
    /**
     * Called once from the constructor; reset later empties these same objects rather than
     * replacing them.
     */
    private void initState(){
    	this.uploadTimes = new LinkedList<Long>();
    	this.uploadSpeeds = new LinkedList<Float>();
    	this.downloadTimes = new LinkedList<Long>();
    	this.downloadSpeeds = new LinkedList<Float>();
    	this.downloadSeries = new org.achartengine.model.XYSeries("Download[Mbit/s]",0);
    	this.uploadSeries=new org.achartengine.model.XYSeries("Upload[Mbit/s]",0);
    	this.dataset= new org.achartengine.model.XYMultipleSeriesDataset();
    	this.renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
    }
    /**
     * Sizes text from scaledDensity, rounded to whole pixels. With scaledDensity 2.0, axis titles
     * are 24, the chart title 30, and labels and legend 18.
     */
    private org.achartengine.renderer.XYMultipleSeriesRenderer createRenderer(){
    	final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    	
    	// The renderer is created with three y scales; styleRenderer configures scales 0 and 1.
    	org.achartengine.renderer.XYMultipleSeriesRenderer tempRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer(3);
	    tempRenderer.setAxisTitleTextSize((float) (int)(scaledDensity *12 + 0.5f));
		tempRenderer.setChartTitleTextSize((float) (int)(scaledDensity *15 + 0.5f));
		float marginSpace = (int)(scaledDensity *9 + 0.5f);
		tempRenderer.setLabelsTextSize(marginSpace);
		tempRenderer.setLegendTextSize(marginSpace);
		org.achartengine.renderer.XYSeriesRenderer r = new org.achartengine.renderer.XYSeriesRenderer();
		r.setColor(Color.argb(255,255,153, 0));
		r.setLineWidth((float) (int)(scaledDensity *1 + 0.5f));
		r.setDisplayChartValues(true);
		r.setPointStyle(org.achartengine.chart.PointStyle.CIRCLE);
		r.setPointStrokeWidth(3.0f);
		tempRenderer.addSeriesRenderer(0, r);


		org.achartengine.renderer.XYSeriesRenderer r1 = new org.achartengine.renderer.XYSeriesRenderer();
		r1.setColor(Color.rgb(38, 117, 147));
		r1.setLineWidth((float) (int)(scaledDensity *1 + 0.5f));
		r1.setDisplayChartValues(true);
		r1.setPointStyle(PointStyle.CIRCLE);
		r1.setPointStrokeWidth(3.0f);
		// Both series renderers are inserted at position 0, so the blue r1 ends up at index 0 and
		// the orange r moves to index 1.
		tempRenderer.addSeriesRenderer(0, r1);
    	return tempRenderer;
    }
    /**
     * Drops the renderer and detaches the chart view, so the next live update takes the creation
     * path. Then it empties the series, sample lists, dataset and all three indexes.
     */
    public void reset(){
    	if(this.renderer!= null)
    	this.renderer.clearTextLabels();
    	if(this.chartView != null)
    	((LinearLayout)this.chartView.getParent()).removeView(this.chartView);
    	this.renderer= null;
    	this.chartView= null;
    	this.downloadSeries.clear();
    	this.downloadTimes.clear();
    	this.downloadSpeeds.clear();
    	this.uploadSeries.clear();
    	this.uploadTimes.clear();
    	this.uploadSpeeds.clear();
    	this.dataset.clear();
    	this.minYRange = 1.5;
    	
        this.downloadDataIndex = 0;
        this.uploadDataIndex = 0;

        this.uploadPlotIndex = 0;
    }
    /**
     * Applies the shared styling: x from 0 to 5 s, y minimum 0 on scales 0 and 1 with their labels
     * on opposite sides, grid, transparent margins, white background, and pan and zoom turned off.
     * Paddings and margins are derived from the screen size and density.
     */
    private void styleRenderer(org.achartengine.renderer.XYMultipleSeriesRenderer renderer){
    	int height = context.getResources().getDisplayMetrics().heightPixels;
    	int width = context.getResources().getDisplayMetrics().widthPixels;
    	float density = context.getResources().getDisplayMetrics().density;
    	//Show labels of whole chart
    	renderer.setShowAxes(true);
    	//Show grid
    	renderer.setShowLegend(true);
    	
    	//X initial range lower/upper constraint
    	renderer.setXAxisMin(0.0);
    	//X initial range initial range
    	renderer.setXAxisMax(5.0);
    	
    	//y min constraint |y initial range min|y initial range max
    	renderer.setYAxisMin(0.0,0);
    	renderer.setYAxisMin(0.0,1);
    	
    	renderer.setYLabelsAlign(Paint.Align.RIGHT,0);
    	renderer.setYAxisAlign(Paint.Align.LEFT,0);
    	
    	renderer.setShowGrid(true);
    	
    	//x axis color, y axis color
    	renderer.setGridColor(Color.DKGRAY);
    	renderer.setAxesColor(Color.BLACK);

    	
    	renderer.setXLabels(7);
    	renderer.setYLabels(4);
    	
    	renderer.setYAxisAlign(Paint.Align.RIGHT,1);
    	renderer.setYLabelsAlign(Paint.Align.LEFT,1);
    	
    	//remove grid border
    	renderer.setZoomButtonsVisible(false);
    	//colour grid
    	renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
    	//axis color 
    	renderer.setBackgroundColor(Color.argb(255, 255, 255, 255));
    	
    	renderer.setInScroll(true);   
    	
    	//axis width
    	renderer.setYLabelsPadding((float) (int)(width*0.005+0.5));
    	// For example, on a 1920 px high screen, 1920*0.005+0.5 = 10.1, which is truncated to 10
    	// px.
    	renderer.setYLabelsVerticalPadding((float) (int)(height*0.005+0.5));
    	
    	//set text colors
    	renderer.setLabelsColor(this.context.getResources().getColor(R.color.Dark_theme_palette_Text));
		renderer.setXLabelsColor(this.context.getResources().getColor(R.color.Dark_theme_palette_Text));
		renderer.setYLabelsColor(1,this.context.getResources().getColor(R.color.Dark_theme_palette_Text));
		
    	//x axis bounds
		renderer.setPanEnabled(false, false);
    	//y axis bounds
		renderer.setZoomEnabled(false, false);
    	//current value
    	renderer.setAntialiasing(true);
    	//move to right
    	renderer.setXLabelsAlign(Paint.Align.RIGHT);
    	//margins
    	renderer.setMargins(new int[] { dpToPx(18), (int)(25*density + 0.5f), dpToPx(10),(int)(width*0.07+0.5)});
    	// Pads the x title with spaces to width (int)(12*density+40.5) before "[s]". At density
    	// 2.0 that width is 64, which pushes "[s]" toward the right.
    	renderer.setXTitle(String.format(Locale.US, "%"+(int)(12*density+40.5f)+"s"+"[s]", ""));
    	//y axis label on top of y axis
    	renderer.setYTitle("Mbits");
    }
    /**
     * Plots two completed results together. It copies their samples into new lists, marks all of
     * them as received, and adds every non-null point with x as the raw time in seconds. It tracks
     * the largest speed for the y maximum. Panning and zooming are allowed within x 0 to 12 and y
     * 0 to 100, and x 0 to 10 is shown first. The view is returned instead of being added to the
     * container.
     */
    public org.achartengine.GraphicalView buildCombinedChart(ThroughputResult downResult, ThroughputResult upResult) {
    	double maxValue = 0;
    	this.setData(new LinkedList<Float>(downResult.getThroughputSamples()), new LinkedList<Long>(downResult.getLatencySamples()),
    			new LinkedList<Float>(upResult.getThroughputSamples()), new LinkedList<Long>(upResult.getLatencySamples()));
    	this.downloadDataIndex = this.downloadTimes.size();
    	this.uploadDataIndex = this.uploadTimes.size();
        for (int i = 0; i < this.downloadSpeeds.size() && i < this.downloadTimes.size(); i++) {
        	if (this.downloadSpeeds.get(i) == null || this.downloadTimes.get(i) == null)
        		continue;
            double value = this.downloadSpeeds.get(i);
            double time = this.downloadTimes.get(i) / 1000.0;
            this.downloadSeries.add(time, value);
            if(value > maxValue)
            	maxValue = value;
        }
        for (int i = 0; i < this.uploadSpeeds.size() && i < this.uploadTimes.size(); i++) {
        	if (this.uploadTimes.get(i) == null || this.uploadSpeeds.get(i) == null)
        		continue;
            double value = this.uploadSpeeds.get(i);
            double time  = this.uploadTimes.get(i) / 1000.0;
            this.uploadSeries.add(time, value);
            if(value > maxValue)
            	maxValue = value;
        }
        // Marks all upload samples as plotted.
        this.uploadPlotIndex = this.uploadSpeeds.size();
        this.dataset.addSeries(0, this.downloadSeries);
		this.dataset.addSeries(1, this.uploadSeries);
        
		this.renderer = this.createRenderer();
		this.styleRenderer(this.renderer);
		this.renderer.setChartTitle(downResult.getServerHost().toUpperCase(Locale.US));
		this.renderer.setZoomButtonsVisible(false);

    	double[] panelSize = new double[] { 0, 12, 0, 100 };
		this.renderer.setZoomLimits(panelSize);
		this.renderer.setPanEnabled(true,true);
		this.renderer.setZoomEnabled(true,true);
		this.renderer.setXAxisMax(10.0);
		this.renderer.setXAxisMin(0.0);
		// If every sample is 0 or null, maxValue stays 0 and the y axis spans 0 to 0.
		this.renderer.setYAxisMax(maxValue);
		this.renderer.setYAxisMin(0.0);
		chartView = org.achartengine.ChartFactory.getLineChartView(
				context,
				this.dataset,
				this.renderer);
		this.setTouchInterceptor(chartView);
		return this.chartView;
    }
    /**
     * Rounds the largest sample up to the next value in the 1.5, 3, 6 step sequence. The
     * comparison is strict, so a maximum of 4.2 gives 6 and exactly 6 gives 15. The new value is
     * kept only if it is larger than minYRange. A maximum of 15000 or more matches no step and
     * leaves the range unchanged.
     */
    private double computeYScale(LinkedList<Float> values) {
		if (values == null) {
			return this.minYRange;
		}
		double[] axisSteps = { 1.5, 3, 6, 15, 30, 60, 150, 300, 600, 1500, 3000, 6000, 15000 };
		double newYScale = 0;
		double max;
		if (values.get(0) != null) {
			max = values.get(0);
		} else {
			max = 0.0;
		}
		for (int i = 1; i < values.size(); i++) {
			if (values.get(i) != null && values.get(i) > max) {
				max = values.get(i);
			}
		}
		for (int i = 0; i < axisSteps.length; i++) {
			if (max < axisSteps[i]) {
				newYScale = axisSteps[i];
				break;
			}
		}
		if (newYScale > this.minYRange) {
			this.minYRange = newYScale;
			return newYScale;
		}
		return this.minYRange;
	}
    /**
     * Converts dp to pixels and truncates the result; at density 2.0, dpToPx(18) is 36.
     */
    private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.context.getResources().getDisplayMetrics());
	}
    /**
     * Before the chart exists, adds only the latest upload sample, timed relative to the first
     * sample, then registers both series and returns. Later calls append samples from the shared
     * plotted count onward. Nothing is added while either list is empty or its first or last entry
     * is null.
     */
    private org.achartengine.model.XYMultipleSeriesDataset fillUploadDataset(org.achartengine.model.XYMultipleSeriesDataset uploadDataset) {
		if (!this.uploadTimes.isEmpty() && !this.uploadSpeeds.isEmpty()) {
			if (this.uploadTimes.get(this.uploadTimes.size() - 1) != null && this.uploadTimes.get(0) != null && this.uploadSpeeds.get(this.uploadSpeeds.size() - 1) != null) {
				double time = (this.uploadTimes.get(this.uploadTimes.size() - 1) - this.uploadTimes.get(0)) / 1000.0;
				double uploadVal = this.uploadSpeeds.get(this.uploadSpeeds.size() - 1);
				if (this.chartView == null) {
					this.uploadSeries.add(time, uploadVal);
		        	uploadDataset.addSeries(0, this.downloadSeries);
					uploadDataset.addSeries(1, this.uploadSeries);
		        	return uploadDataset;
		        }
		        for (int i = this.uploadPlotIndex; (i < this.uploadSpeeds.size()) && (i < this.uploadTimes.size()); i++) {
		        	if (this.uploadSpeeds.get(i) == null || this.uploadTimes.get(i) == null || this.uploadTimes.get(0) == null)
		        		continue;
		        	uploadVal = this.uploadSpeeds.get(i);
		            time = (this.uploadTimes.get(i) - this.uploadTimes.get(0)) / 1000.0;
		  
		            this.uploadSeries.add(time, uploadVal);
				}
			}
			// The early return on the creation path skips this line, so the count stays 0 and the
			// next update replots every sample from the first one.
			this.uploadPlotIndex = this.uploadSpeeds.size();
		}
		return uploadDataset;
	}
}
