/*
 * ServiceBinder subclass that also holds the views of a campaign screen: eighteen text views, a
 * video PlayerView, a LineChart and a DataSet model. Views are stored in two batches or one at a
 * time with setters, and read back with matching getters. bindTextViews takes twelve text views
 * and bindPlaybackViews the other nine fields. Service forwarding and the measurement callback
 * come unchanged from ServiceBinder.
 */
package com.ericsson.mbbmeasurement.testcampaign;

import android.widget.TextView;

import com.ericsson.android.network.common.model.DataSet;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.exoplayer2.ui.PlayerView;

public class TestCampaignViewBinder extends ServiceBinder {
    /**
     * Every field stays null until it is bound, and its getter returns null until then.
     */
    TextView titleView;
    TextView dateView;
    TextView endTimeView;
    TextView resultView;
    TextView durationView;
    TextView typeView;
    TextView nameView;
    TextView stateView;
    TextView valueView;
    TextView unitView;
    TextView summaryView;
    TextView infoView;
    TextView errorView;
    TextView footerView;
    TextView headerView;
    TextView sizeView;
    TextView countView;
    TextView detailView;
    PlayerView playerView;
    /**
     * Model of the campaign data, supplied together with the playback views rather than with the
     * text views.
     */
    DataSet campaignModel;
    LineChart chartView;

    /**
     * The wait service is passed to ServiceBinder, so start, cancel and status calls reach it
     * while the views are held here.
     */
    public TestCampaignViewBinder(AbstractWaitService waitService) {
        super(waitService);
    }

    /**
     * Assigns exactly the twelve text views in its parameter list and leaves the summary, info,
     * error, footer, header and detail views as they were. Parameter order matters: countView
     * comes before sizeView, although the fields are declared the other way round.
     */
    public void bindTextViews(TextView titleView, TextView dateView, TextView endTimeView, TextView resultView, TextView durationView, TextView typeView, TextView nameView, TextView stateView, TextView valueView, TextView unitView, TextView countView, TextView sizeView) {
        this.titleView = titleView;
        this.dateView = dateView;
        this.endTimeView = endTimeView;
        this.resultView = resultView;
        this.durationView = durationView;
        this.typeView = typeView;
        this.nameView = nameView;
        this.stateView = stateView;
        this.valueView = valueView;
        this.unitView = unitView;
        this.countView = countView;
        this.sizeView = sizeView;
    }

    /**
     * Fills the remaining nine fields; with bindTextViews every field is covered once, so calling
     * both binds the whole screen. Passing null clears a view that was bound before.
     */
    public void bindPlaybackViews(PlayerView playerView, DataSet campaignModel, LineChart chartView, TextView infoView, TextView errorView, TextView summaryView, TextView footerView, TextView headerView, TextView detailView) {
        this.playerView = playerView;
        this.campaignModel = campaignModel;
        this.chartView = chartView;
        this.infoView = infoView;
        this.errorView = errorView;
        this.summaryView = summaryView;
        this.footerView = footerView;
        this.headerView = headerView;
        this.detailView = detailView;
    }

    /**
     * Each single-field setter replaces one reference and leaves all other bound views untouched,
     * so it can swap one view after a batch bind.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setDateView(TextView dateView) {
        this.dateView = dateView;
    }

    public void setEndTimeView(TextView endTimeView) {
        this.endTimeView = endTimeView;
    }

    public void setResultView(TextView resultView) {
        this.resultView = resultView;
    }

    public void setDurationView(TextView durationView) {
        this.durationView = durationView;
    }

    public void setTypeView(TextView typeView) {
        this.typeView = typeView;
    }

    public void setNameView(TextView nameView) {
        this.nameView = nameView;
    }

    public void setValueView(TextView valueView) {
        this.valueView = valueView;
    }

    public void setUnitView(TextView unitView) {
        this.unitView = unitView;
    }

    public void setCountView(TextView countView) {
        this.countView = countView;
    }

    public void setSizeView(TextView sizeView) {
        this.sizeView = sizeView;
    }

    public void setCampaignModel(DataSet campaignModel) {
        this.campaignModel = campaignModel;
    }

    public void setInfoView(TextView infoView) {
        this.infoView = infoView;
    }

    public void setStateView(TextView stateView) {
        this.stateView = stateView;
    }

    public void setSummaryView(TextView summaryView) {
        this.summaryView = summaryView;
    }

    public void setErrorView(TextView errorView) {
        this.errorView = errorView;
    }

    public void setFooterView(TextView footerView) {
        this.footerView = footerView;
    }

    public void setHeaderView(TextView headerView) {
        this.headerView = headerView;
    }

    public void setDetailView(TextView detailView) {
        this.detailView = detailView;
    }

    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
    }

    public void setChartView(LineChart chartView) {
        this.chartView = chartView;
    }

    /**
     * The binder keeps strong references to all these views and to the model for as long as the
     * binder itself is referenced.
     */
    public LineChart getChartView() {
        return chartView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSummaryView() {
        return summaryView;
    }

    public TextView getStateView() {
        return stateView;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public TextView getFooterView() {
        return footerView;
    }

    public TextView getDetailView() {
        return detailView;
    }

    public TextView getHeaderView() {
        return headerView;
    }

    public TextView getErrorView() {
        return errorView;
    }

    public TextView getInfoView() {
        return infoView;
    }

    public TextView getSizeView() {
        return sizeView;
    }

    public TextView getEndTimeView() {
        return endTimeView;
    }

    public TextView getTypeView() {
        return typeView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getDurationView() {
        return durationView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public TextView getCountView() {
        return countView;
    }

    public TextView getUnitView() {
        return unitView;
    }

    /**
     * Returns the DataSet from setCampaignModel or bindPlaybackViews, whichever was called last.
     */
    public DataSet getCampaignModel() {
        return campaignModel;
    }

    public TextView getResultView() {
        return resultView;
    }
}
