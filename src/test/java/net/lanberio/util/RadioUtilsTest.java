/*
 * Checks how RadioUtils.collectRadioInfo turns what the telephony service reports into a
 * RadioInfo. The collect helper fills Robolectric's TelephonyManager shadow with a network type,
 * an operator code, at most one registered cell and one signal strength, then calls
 * collectRadioInfo once. The tests compare the resulting fields for LTE, GSM and WCDMA cells and
 * for a modem that gives no cell list.
 */
package net.lanberio.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import net.lanberio.radio.RadioInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class RadioUtilsTest {

    /** The snapshot RadioUtils builds while the modem reports one registered cell, or no cell list for null. */
    private static RadioInfo collect(int networkType, CellInfo cell, CellSignalStrength strength) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted first so that reading the phone state and the cell list is
        // allowed in the shadowed app.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(networkType);
        shadowOf(tm).setNetworkOperator("24008");
        // A null cell sets the cell list itself to null, not to an empty list; this is the case
        // the second test covers.
        shadowOf(tm).setAllCellInfo(cell == null ? null : Collections.singletonList(cell));
        // The signal strength is set apart from the cell's own strength, so the two can differ, as
        // in the GSM case where the bit error rate appears only here.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(strength)).build());
        return RadioUtils.collectRadioInfo(app, null, 1000L);
    }

    @Test
    public void cellFieldsLandInTheirRadioInfoFields() {
        // LTE: ECI = eNB 0x12345 << 8 | local cell 0x67
        RadioInfo lte = collect(TelephonyManager.NETWORK_TYPE_LTE, CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(0x1234567).setPci(123).setTac(4321).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).setRsrq(-10).build()).build(),
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build());
        assertEquals("4G", lte.getAccount());
        // The full ECI stays whole in cellIdLong and is split into the low eight bits as
        // cellIdClean and the bits above as the eNB id.
        assertEquals(Integer.valueOf(0x1234567), lte.getCellIdLong());
        assertEquals(Integer.valueOf(0x67), lte.getCellIdClean());
        assertEquals(Integer.valueOf(0x12345), lte.getEnbRncBscId());
        assertEquals(Integer.valueOf(4321), lte.getLacTac());
        assertEquals(Integer.valueOf(123), lte.getPscPci());
        assertEquals(Integer.valueOf(1300), lte.getArfcn());
        // EARFCN 1300 lies in the 1200 to 1949 range that 3GPP assigns to band 3.
        assertEquals("3", lte.getBand());
        assertEquals(Integer.valueOf(-101), lte.getSignalLevel()); // ASU 40 read as -141 + ASU
        // The quality is the RSRQ of -10 that is set on the cell's own strength.
        assertEquals(Integer.valueOf(-10), lte.getSignalQuality());

        RadioInfo gsm = collect(TelephonyManager.NETWORK_TYPE_EDGE, CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(12345).setLac(5678).setBsic(42).setArfcn(60).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build()).build(),
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).setBer(3).build());
        assertEquals("2G", gsm.getAccount());
        assertEquals(Integer.valueOf(12345), gsm.getCellIdLong());
        // The GSM cell id is not split, so both cell id fields hold 12345.
        assertEquals(Integer.valueOf(12345), gsm.getCellIdClean());
        assertEquals(Integer.valueOf(5678), gsm.getLacTac());
        assertEquals(Integer.valueOf(42), gsm.getPscPci());
        assertEquals(Integer.valueOf(60), gsm.getArfcn());
        // ARFCN 60 lies within the 1 to 124 range of GSM 900.
        assertEquals("GSM 900", gsm.getBand());
        assertEquals(Integer.valueOf(-75), gsm.getSignalLevel());
        // The quality is the bit error rate of 3, which is set only on the separate signal
        // strength.
        assertEquals(Integer.valueOf(3), gsm.getSignalQuality());

        // WCDMA: UTRAN cell id = RNC 0x123 << 16 | cell 0x4567
        RadioInfo wcdma = collect(TelephonyManager.NETWORK_TYPE_HSPA, CellInfoWcdmaBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setCid(0x1234567).setLac(1000).setPsc(300).setUarfcn(10700).build())
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-90).build()).build(),
                CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-90).build());
        assertEquals(Integer.valueOf(0x1234567), wcdma.getCellIdLong());
        // The low 16 bits give the cell and the bits above them give the RNC, following the layout
        // in the comment above.
        assertEquals(Integer.valueOf(0x4567), wcdma.getCellIdClean());
        assertEquals(Integer.valueOf(0x123), wcdma.getEnbRncBscId());
        assertEquals(Integer.valueOf(1000), wcdma.getLacTac());
        assertEquals(Integer.valueOf(300), wcdma.getPscPci());
        assertEquals(Integer.valueOf(10700), wcdma.getArfcn());
        // UARFCN 10700 lies in the band 1 downlink range of 10562 to 10838.
        assertEquals("1", wcdma.getBand());
        assertEquals(Integer.valueOf(-90), wcdma.getSignalLevel());
        // Only RSCP is set for WCDMA, and the expected quality is null.
        assertEquals(null, wcdma.getSignalQuality());
    }

    @Test
    public void aModemWithoutACellListStillGivesTheGeneration() {
        // With no cell list, the generation must still come out as 4G for the LTE network type.
        RadioInfo lte = collect(TelephonyManager.NETWORK_TYPE_LTE, null, CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build());
        assertEquals("4G", lte.getAccount());
    }
}
