package com.ericsson.android.network.common.model;

import android.content.Context;
import android.telephony.SignalStrength;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.newcommon.model.EnvironmentReading;
import radio.signal.SignalListener;
import app.telephony.model.CellInfoBase;
import net.lanberio.util.RadioUtils;
import net.lanberio.radio.RadioInfo;

/**
 * Contains common infrastructure to support telephony gather for network analytics.
 */
public abstract class BaseMeasurement implements SignalListener {

    /**
     * Each sensor list keeps only its first MAX_SENSOR_VALUES readings, and later ones are
     * dropped.
     */
    private static final int MAX_SENSOR_VALUES = 6;
    protected boolean isBackground;
    /**
     * Taken when the object is created, in epoch milliseconds.
     */
    protected long deviceTime = System.currentTimeMillis();
    private Long actionId;
    /**
     * Kept until setStatusCode replaces it.
     */
    private int statusCode = 501;
    protected ArrayList<Float> mTemperatureValues = new ArrayList<Float>();
    protected ArrayList<Float> mLightValues = new ArrayList<Float>();
    protected ArrayList<Float> mPressureValues = new ArrayList<Float>();
    protected ArrayList<Float> mHumidity = new ArrayList<Float>();
    protected ArrayList<RadioInfo> radios = new ArrayList<RadioInfo>();
    private ArrayList<EnvironmentReading> automotiveLocations = new ArrayList<EnvironmentReading>();
    private ArrayList<RadioInfo> automotiveRadios = new ArrayList<RadioInfo>();
    private String testCampaignName;
    private String testCampaignId;
    protected long imsi;

    public BaseMeasurement() {}

    public void addAutomotiveLocation(EnvironmentReading location) {
        automotiveLocations.add(location);
    }

    public void addAutomotiveRadio(RadioInfo radio) {
        automotiveRadios.add(radio);
    }

    public void addHumidity(Float humValue) {
        if(mHumidity.size() < MAX_SENSOR_VALUES) {
            mHumidity.add(humValue);
        }
    }

    public void addLight(Float lightValue) {
        if(mLightValues.size() < MAX_SENSOR_VALUES) {
            mLightValues.add(lightValue);
        }
    }

    public void addPressure(Float pressValue) {
        if(mPressureValues.size() < MAX_SENSOR_VALUES) {
            mPressureValues.add(pressValue);
        }
    }

    public void addTemperature(Float tmpValue) {
        if(mTemperatureValues.size() < MAX_SENSOR_VALUES) {
            mTemperatureValues.add(tmpValue);
        }
    }

    public Long getActionId() {
        return actionId;
    }

    public List<EnvironmentReading> getAutomotiveLocations() {
        return automotiveLocations;
    }

    public List<RadioInfo> getAutomotiveRadios() {
        return automotiveRadios;
    }

    public long getDeviceTime() {
        return deviceTime;
    }

    /**
     * Retrieves captured air pressure value.
     * 
     * @return the most recent value or NULL if not recorded
     */
	public Float getPressureValue() {
        Float rec = null;
        if(mPressureValues != null && mPressureValues.size() > 0) {
            rec = mPressureValues.get(mPressureValues.size() - 1);
        }
        return rec;
    }

	/**
	 * The network technology of the measurement.
	 * 
	 * @return specific string value for the type selection
	 */
	public abstract String getTechnology();

	public List<RadioInfo> getRadios() {
        return radios;
    }


    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Retrieves captured ambient temperature value.
     * 
     * @return the most recent value or NULL if not recorded
     */
	public Float getTemperatureValue() {
        Float rec = null;
        if(mTemperatureValues != null && mTemperatureValues.size() > 0) {
            rec = mTemperatureValues.get(mTemperatureValues.size() - 1);
        }

        return rec;
    }

    public String getTestCampaignId() {
        return testCampaignId;
    }

    public String getTestCampaignName() {
        return testCampaignName;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public void setBackground(boolean isInBackground) {
        this.isBackground = isInBackground;
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public void setTestCampaignId(String campaignId) {
        testCampaignId = campaignId;
    }

	public void setTestCampaignName(String campaignName) {
        testCampaignName = campaignName;
    }
	
	/**
	 * Records current radio data to be retrieved sequentially.
	 * 
	 * @param timestamp
	 *            timestamp of measurement collection
	 * @param context
	 *            the context used to collect the radio data
	 * @param cellInfo
	 *            the current cell information
	 * @param strength
	 *            the current signal strength
	 */
	@Override
	public void update(long timestamp, Context context, CellInfoBase cellInfo, SignalStrength strength) {
		RadioInfo info = RadioUtils.collectRadioInfo(context, cellInfo, timestamp);
		radios .add(info);
	}

}
