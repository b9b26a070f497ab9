/*
 * Read-only view shared by the GSM, WCDMA and LTE cell records; identity fields come from
 * CellInfoBase, and each subclass decides which Integer getters return null.
 */
package app.telephony.model;

public interface CellInfoModel {

    String getPlmnName();

    Integer getArfcn();

    Integer getSignalBars();

    int getMcc();

    int getMnc();

    Integer getRssi();

    String getPlmn();

    Integer getLac();

    int getNetworkTypeOrdinal();

    Integer getTimingAdvance();

    Integer getRscp();

    Integer getBitErrorRate();

    String getOperatorName();

    Integer getRssiDbm();

    Integer getBand();

    boolean isActive();

    Integer getCi();

    Integer getCellId();

    Integer getAsuLevel();

    Integer getEcNo();

    Integer getSignalQuality();
}
