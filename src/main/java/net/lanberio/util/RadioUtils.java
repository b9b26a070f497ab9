/*
 * Assembles a RadioInfo for one moment from the device's current network state. collectRadioInfo
 * always sets the network type name, as both rat and technology, along with the IP address, the
 * Wi-Fi flag and the time. It then adds Wi-Fi details when that name is wifi, and cell details
 * whenever a CellInfoBase is passed in or can be extracted. Both helpers write into the same
 * builder and set account from the same type name, so running both gives one consistent value.
 */
package net.lanberio.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import radio.signal.RadioSignals;
import app.telephony.model.CellInfoBase;
import net.telephony.NetworkUtils;
import net.lanberio.radio.RadioInfo;
import net.lanberio.radio.RadioInfo.RadioInfoBuilder;

public class RadioUtils {

	/**
	 * Throwing here also blocks creation through reflection; every method is static.
	 */
	private RadioUtils() {
		throw new IllegalStateException("Utility Class");
	}

	public static RadioInfo collectRadioInfo(Context mContext,
			CellInfoBase cellInfo, Long timeStamp) {

		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSignalStrength exists only from Android 9 (API 28), so on older versions, or without
		// a TelephonyManager, null is handed to RadioSignals.extract.
		SignalStrength signalStrength = null;
		if (telephonyManager != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			signalStrength = telephonyManager.getSignalStrength();
		}
		if (cellInfo == null) {
			cellInfo = RadioSignals.extract(telephonyManager, signalStrength,
					mContext);
		}

		// Null and 0 both mean now; the time is taken here, after any cell lookup above, not when
		// the caller read cellInfo.
		if (timeStamp == null || timeStamp == 0L) {
			timeStamp = System.currentTimeMillis();
		}

		RadioInfoBuilder builder = new RadioInfoBuilder();

		String rat = NetworkUtils.getNetworkTypeName(mContext);

		// Only the network type name decides Wi-Fi, compared ignoring case, so WIFI and Wifi count
		// too.
		boolean isWiFi = "wifi".equalsIgnoreCase(rat);

		String ip = NetworkUtils.getNetworkAddress(mContext);

		builder.setRat(rat).setTechnology(rat).setWifiIpAddress(ip)
				.setWifiConnected(isWiFi);

		if (isWiFi) {
			addDeviceFields(rat, mContext, builder);
		}
		if (cellInfo != null) {
			addCellFields(rat, cellInfo, builder);
		}
		return builder.setTimeMillis(timeStamp).build();
	}

	private static void addCellFields(String rat, CellInfoBase cellInfo,
			RadioInfoBuilder builder) {
		String generation = NetworkUtils.toGeneration(rat);
		Integer arfcn = cellInfo.getArfcn();
		Integer band = cellInfo.getBand();
		Integer cellIdClean = cellInfo.getRssi();
		Integer cellIdLong = cellInfo.getBitErrorRate();
		Integer lacTac = cellInfo.getLac();
		Integer pscPci = cellInfo.getRssiDbm();
		Integer signalLevel = cellInfo.getSignalBars();
		Integer snr = cellInfo.getCi();
		Integer timingAdvance = cellInfo.getTimingAdvance();
		Integer asuLevel = cellInfo.getCellId();
		Integer cqi = cellInfo.getRscp();
		String atnc = cellInfo.getPlmnName();
		Integer cellbw = cellInfo.getSignalQuality();
		Integer enbRncBscId = cellInfo.getEcNo();

		builder.setAccount(generation).setCellIdClean(band)
				.setCellIdLong(arfcn).setCqi(timingAdvance)
				.setEnbRncBscId(cellIdClean).setLacTac(lacTac)
				.setPscPci(cellIdLong).setSignalLevel(pscPci)
				.setSignalQuality(signalLevel).setSnr(snr)
				.setAsuLevel(asuLevel).setBand(atnc).setArfcn(cqi)
				.setCellBw(cellbw).setTimingAdvance(enbRncBscId);
	}

	/**
	 * The int readings are boxed when passed to the builder, so on a Wi-Fi sample these fields are
	 * never null, whatever value NetworkUtils returns.
	 */
	private static void addDeviceFields(String rat, Context mContext,
			RadioInfoBuilder builder) {
		String generation;
		generation = NetworkUtils.toGeneration(rat);

		String ssid = NetworkUtils.getSsid(mContext);
		String bssid = NetworkUtils.getBssid(mContext);
		int rssi = NetworkUtils.getWifiRssi(mContext);
		int linkSpeed = NetworkUtils.getWifiLinkSpeed(mContext);
		String wCaps = NetworkUtils.getWifiCapabilities(mContext);
		int freq = NetworkUtils.getWifiFrequency(mContext);

		builder.setAccount(generation).setWifiBssid(bssid)
				.setWifiCapabilities(wCaps).setWifiFrequency(freq)
				.setWifiLinkSpeed(linkSpeed).setWifiRssi(rssi).setWifiSsid(ssid);
	}
}
