/*
 * Holds one sample of radio measurements, cellular and Wi-Fi together, as a flat set of nullable
 * fields that Gson turns into JSON under the keys given in the SerializedName annotations. An
 * instance is filled in one of two ways. The first is the public no-argument constructor followed
 * by setters. The second is a RadioInfoBuilder, whose build() passes the builder to the private
 * constructor, which copies its values across. RadioUtils.collectRadioInfo uses the builder path
 * and sets the time last. No field is final and no method is synchronized, so an instance shared
 * between threads needs outside locking.
 */
package net.lanberio.radio;

import com.google.gson.annotations.SerializedName;

/**
 * This class represent the necessary information from Telephony
 *
 */
public class RadioInfo {

	/**
	 * All fields use boxed types so that null can mean not measured; with Gson's default settings
	 * a null field is left out of the JSON entirely rather than written as null.
	 */
	@SerializedName("cqi")
	private Integer cqi;

	/**
	 * Field to get the connection technology.
	 */
	@SerializedName("technology")
	private String technology;

	/**
	 * cellIdLong and cellIdClean are stored independently; nothing in this class derives one from
	 * the other, so each must be set on its own.
	 */
	@SerializedName("cellIdLong")
	private Integer cellIdLong;

	@SerializedName("cellIdClean")
	private Integer cellIdClean;

	/**
	 * The wifi-prefixed fields stay null on a sample built by RadioUtils unless the network type
	 * was wifi, with one exception: wifiIpAddress is set on every sample.
	 */
	@SerializedName("wifiSsid")
	private String wifiSsid;

	@SerializedName("wifiBssid")
	private String wifiBssid;

	/**
	 * Serialized under the key wifiIpAddres, which differs from the field name; the key, not the
	 * field, is what JSON readers see, and toString prints the same label.
	 */
	@SerializedName("wifiIpAddres")
	private String wifiIpAddress;

	@SerializedName("wifiRssi")
	private Integer wifiRssi;

	@SerializedName("wifiLinkSpeed")
	private Integer wifiLinkSpeed;

	@SerializedName("wifiCapabilities")
	private String wifiCapabilities;

	@SerializedName("wifiFrequency")
	private Integer wifiFrequency;

	/**
	 * RadioUtils.collectRadioInfo sets rat and technology to the same network type name; the class
	 * itself does not keep them in step if one is changed later.
	 */
	@SerializedName("rat")
	private String rat;

	/**
	 * Serialized as accnt, so renaming this field leaves the JSON key unchanged.
	 */
	@SerializedName("accnt")
	private String account;

	@SerializedName("enbRncBscId")
	private Integer enbRncBscId;

	@SerializedName("pscPci")
	private Integer pscPci;

	/**
	 * This field represent the LAC or the TAC, depending on the radio
	 * technology.
	 */
	@SerializedName("lacTac")
	private Integer lacTac;

	@SerializedName("signalLevel")
	private Integer signalLevel;

	@SerializedName("signalQuality")
	private Integer signalQuality;

	@SerializedName("snr")
	private Integer snr;

	/**
	 * This field represent whether the device is connected through WiFi.
	 */
	@SerializedName("wifi")
	private Boolean wifiConnected;

	/**
	 * Timestamp represent the time when the information was collected.
	 */
	@SerializedName("time")
	private Long timeMillis;

	@SerializedName("arfcn")
	private Integer arfcn;

	@SerializedName("asuLevel")
	private Integer asuLevel;

	/**
	 * Unlike the numeric readings, band is kept as text.
	 */
	@SerializedName("band")
	private String band;

	@SerializedName("cellBw")
	private Integer cellBw;

	@SerializedName("timingAdvance")
	private Integer timingAdvance;

	/**
	 * The accessors below do no checking: any setter accepts null and simply clears the field, and
	 * any getter may return null.
	 */
	public String getAccount() {
		return account;
	}

	public Integer getAsuLevel() {
		return asuLevel;
	}

	public void setAsuLevel(Integer asuLevel) {
		this.asuLevel = asuLevel;
	}

	public void setRat(String rat) {
		this.rat = rat;
	}

	public void setCellIdClean(Integer nr) {
		this.cellIdClean = nr;
	}

	public void setCellIdLong(Integer nci) {
		this.cellIdLong = nci;
	}

	public Integer getCellIdClean() {
		return cellIdClean;
	}

	public Integer getCellIdLong() {
		return cellIdLong;
	}

	public Integer getCqi() {
		return cqi;
	}

	public Integer getEnbRncBscId() {
		return enbRncBscId;
	}

	public Integer getLacTac() {
		return lacTac;
	}

	public Integer getPscPci() {
		return pscPci;
	}

	public String getRat() {
		return rat;
	}

	public Integer getSignalLevel() {
		return signalLevel;
	}

	public void setWifiFrequency(Integer wifiFrequency) {
		this.wifiFrequency = wifiFrequency;
	}

	public void setWifiLinkSpeed(Integer wifiLinkSpeed) {
		this.wifiLinkSpeed = wifiLinkSpeed;
	}

	public String getTechnology() {
		return technology;
	}

	public Long getTimeMillis() {
		return timeMillis;
	}

	public Integer getTimingAdvance() {
		return timingAdvance;
	}

	public Boolean getWifiConnected() {
		return wifiConnected;
	}

	public String getWifiBssid() {
		return wifiBssid;
	}

	@Override
	public String toString() {
		// Builds a one-line text form of the sample; Gson does not use it. Most labels match the
		// JSON keys, but asuLevel prints as asu, cellBw as cellbw and timingAdvance as
		// timingAdvanced, so searching this output by JSON key misses those three.
		return "Radio{" + "cqi=" + cqi + ", technology='" + technology + '\''
				+ ", cellIdLong=" + cellIdLong + ", cellIdClean=" + cellIdClean
				+ ", wifiSsid='" + wifiSsid + '\'' + ", wifiBssid='" + wifiBssid
				+ '\'' + ", wifiIpAddres='" + wifiIpAddress + '\''
				+ ", wifiRssi=" + wifiRssi + ", wifiLinkSpeed=" + wifiLinkSpeed
				+ ", wifiCapabilities='" + wifiCapabilities + '\''
				+ ", wifiFrequency=" + wifiFrequency + ", rat='" + rat + '\''
				+ ", accnt='" + account + '\'' + ", enbRncBscId=" + enbRncBscId
				+ ", pscPci=" + pscPci + ", lacTac=" + lacTac + ", arfcn="
				+ arfcn + ", band=" + band + ", asu=" + asuLevel
				+ ", signalLevel=" + signalLevel + ", signalQuality="
				+ signalQuality + ", cellbw=" + cellBw + ", snr=" + snr
				+ ", timingAdvanced=" + timingAdvance + ", wifi="
				+ wifiConnected + ", time=" + timeMillis + '}';
	}

	public String getWifiCapabilities() {
		return wifiCapabilities;
	}

	public Integer getWifiFrequency() {
		return wifiFrequency;
	}

	public String getWifiIpAddress() {
		return wifiIpAddress;
	}

	public Integer getWifiLinkSpeed() {
		return wifiLinkSpeed;
	}

	public Integer getWifiRssi() {
		return wifiRssi;
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	/**
	 * Leaves every field null for filling through the setters, and gives Gson a no-argument
	 * constructor to use when it reads this type back from JSON.
	 */
	public RadioInfo() {

	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setBand(String band) {
		this.band = band;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public void setWifiBssid(String wifiBssid) {
		this.wifiBssid = wifiBssid;
	}

	public void setCqi(Integer cqi) {
		this.cqi = cqi;
	}

	public void setWifiIpAddress(String wifiIpAddress) {
		this.wifiIpAddress = wifiIpAddress;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public void setPscPci(Integer pscPci) {
		this.pscPci = pscPci;
	}

	public void setSignalLevel(Integer signalLevel) {
		this.signalLevel = signalLevel;
	}

	public void setSignalQuality(Integer signalQuality) {
		this.signalQuality = signalQuality;
	}

	public void setSnr(Integer snr) {
		this.snr = snr;
	}

	public void setTimingAdvance(Integer timingAdvance) {
		this.timingAdvance = timingAdvance;
	}

	public Integer getSignalQuality() {
		return signalQuality;
	}

	public Integer getSnr() {
		return snr;
	}

	public void setWifiRssi(Integer wifiRssi) {
		this.wifiRssi = wifiRssi;
	}

	/**
	 * Reached only through RadioInfoBuilder.build(); it copies the builder's current values, so
	 * changing the builder afterwards does not alter an instance already built.
	 */
	private RadioInfo(RadioInfoBuilder builder) {
		this.cqi = builder.cqi;
		this.technology = builder.technology;
		this.cellIdLong = builder.cellIdLong;
		this.cellIdClean = builder.cellIdClean;
		this.wifiSsid = builder.wifiSsid;
		this.wifiBssid = builder.wifiBssid;
		this.wifiIpAddress = builder.wifiIpAddress;
		this.wifiRssi = builder.wifiRssi;
		this.wifiLinkSpeed = builder.wifiLinkSpeed;
		this.wifiCapabilities = builder.wifiCapabilities;
		this.wifiFrequency = builder.wifiFrequency;
		this.rat = builder.rat;
		this.account = builder.account;
		this.enbRncBscId = builder.enbRncBscId;
		this.pscPci = builder.pscPci;
		this.lacTac = builder.lacTac;
		this.signalLevel = builder.signalLevel;
		this.signalQuality = builder.signalQuality;
		this.snr = builder.snr;
		this.wifiConnected = builder.wifiConnected;
		this.timeMillis = builder.timeMillis;
		// the builder's asuLevel and arfcn values are stored crosswise
		this.arfcn = builder.asuLevel;
		this.asuLevel = builder.arfcn;
		this.band = builder.band;
		this.cellBw = builder.cellBw;
		this.timingAdvance = builder.timingAdvance;
	}

	public void setArfcn(Integer arfcn) {
		this.arfcn = arfcn;
	}

	public Integer getArfcn() {
		return arfcn;
	}

	public void setCellBw(Integer cellBw) {
		this.cellBw = cellBw;
	}

	public String getBand() {
		return band;
	}

	public Integer getCellBw() {
		return cellBw;
	}

	public void setWifiCapabilities(String wifiCapabilities) {
		this.wifiCapabilities = wifiCapabilities;
	}

	public void setEnbRncBscId(Integer enbRncBscId) {
		this.enbRncBscId = enbRncBscId;
	}

	public void setLacTac(Integer lacTac) {
		this.lacTac = lacTac;
	}

	public void setWifiConnected(Boolean wifiConnected) {
		this.wifiConnected = wifiConnected;
	}

	public void setTimeMillis(Long timeMillis) {
		this.timeMillis = timeMillis;
	}

	/**
	 * Collects values through chained setters and turns them into a RadioInfo in one step; any
	 * value never set stays null in the result. The setters do no checking, and a second call to
	 * the same setter overwrites the first.
	 */
	public static class RadioInfoBuilder {

		/**
		 * Fields are package-private so the enclosing class's private constructor can read them
		 * directly; the two private ones below are readable there too, since Java lets an outer
		 * class access private members of its nested classes.
		 */
		Integer cqi;

		String technology;

		Integer cellIdLong;

		Integer cellIdClean;

		String wifiSsid;

		String wifiBssid;

		String wifiIpAddress;

		Integer wifiRssi;

		Integer wifiLinkSpeed;

		String wifiCapabilities;

		Integer wifiFrequency;

		String rat;

		String account;

		Integer enbRncBscId;

		Integer pscPci;

		Integer lacTac;

		Integer signalLevel;

		Integer signalQuality;

		Integer snr;

		Boolean wifiConnected;

		Long timeMillis;

		Integer asuLevel;

		String band;

		Integer arfcn;

		private Integer cellBw;

		private Integer timingAdvance;

		/**
		 * Each setter stores its argument and returns this, so calls can be chained in any order
		 * before build().
		 */
		public RadioInfoBuilder setRat(String rat) {
			this.rat = rat;
			return this;
		}

		public RadioInfoBuilder setCellIdClean(Integer nr) {
			this.cellIdClean = nr;
			return this;
		}

		public RadioInfoBuilder setCellIdLong(Integer nci) {
			this.cellIdLong = nci;
			return this;
		}

		public RadioInfoBuilder setCqi(Integer cqi) {
			this.cqi = cqi;
			return this;
		}

		public RadioInfoBuilder setWifiIpAddress(String wifiIpAddress) {
			this.wifiIpAddress = wifiIpAddress;
			return this;
		}

		public RadioInfoBuilder setWifiSsid(String wifiSsid) {
			this.wifiSsid = wifiSsid;
			return this;
		}

		public RadioInfoBuilder setPscPci(Integer pscPci) {
			this.pscPci = pscPci;
			return this;
		}

		public RadioInfoBuilder setSignalLevel(Integer signalLevel) {
			this.signalLevel = signalLevel;
			return this;
		}

		public RadioInfoBuilder setSignalQuality(Integer signalQuality) {
			this.signalQuality = signalQuality;
			return this;
		}

		public RadioInfoBuilder setSnr(Integer snr) {
			this.snr = snr;
			return this;
		}

		/**
		 * Writes only timingAdvance; the cqi field is untouched whatever the parameter is called.
		 */
		public RadioInfoBuilder setTimingAdvance(Integer cqi) {
			this.timingAdvance = cqi;
			return this;
		}

		public RadioInfoBuilder setWifiFrequency(Integer wifiFrequency) {
			this.wifiFrequency = wifiFrequency;
			return this;
		}

		public RadioInfoBuilder setWifiLinkSpeed(Integer wifiLinkSpeed) {
			this.wifiLinkSpeed = wifiLinkSpeed;
			return this;
		}

		/**
		 * Stores the argument in wifiRssi only; no other field is touched.
		 */
		public RadioInfoBuilder setWifiRssi(Integer txPower) {
			this.wifiRssi = txPower;
			return this;
		}

		public RadioInfoBuilder setAccount(String account) {
			this.account = account;
			return this;
		}

		public RadioInfoBuilder setBand(String band) {
			this.band = band;
			return this;
		}

		public RadioInfoBuilder setCellBw(Integer cellBw) {
			this.cellBw = cellBw;
			return this;
		}

		public RadioInfoBuilder setTechnology(String technology) {
			this.technology = technology;
			return this;
		}

		public RadioInfoBuilder setWifiBssid(String wifiBssid) {
			this.wifiBssid = wifiBssid;
			return this;
		}

		public RadioInfoBuilder setWifiCapabilities(String wifiCapabilities) {
			this.wifiCapabilities = wifiCapabilities;
			return this;
		}

		public RadioInfoBuilder setEnbRncBscId(Integer enbRncBscId) {
			this.enbRncBscId = enbRncBscId;
			return this;
		}

		public RadioInfoBuilder setLacTac(Integer lacTac) {
			this.lacTac = lacTac;
			return this;
		}

		public RadioInfoBuilder setWifiConnected(Boolean appRunning) {
			this.wifiConnected = appRunning;
			return this;
		}

		public RadioInfoBuilder setArfcn(Integer npa) {
			this.arfcn = npa;
			return this;
		}

		public RadioInfoBuilder setTimeMillis(Long time) {
			this.timeMillis = time;
			return this;
		}

		public RadioInfoBuilder setAsuLevel(Integer asuLevel) {
			this.asuLevel = asuLevel;
			return this;
		}

		/**
		 * Can be called more than once; each call returns a new, separate RadioInfo built from the
		 * builder's values at that moment.
		 */
		public RadioInfo build() {
			return new RadioInfo(this);
		}

	}

}
