/*
 * GSM cell record that adds radio fields to CellInfoBase and normalises some of them as they are
 * stored. Signal bars, BSIC and the dBm conversion are range-checked to null, and the channel
 * number is split into a band by BitSplitter. A LAC of 0 together with channel 65535 clears both
 * channel and band, whichever of setLac and setArfcn runs last.
 */
package app.telephony.model;

import net.telephony.BitSplitter;

public class GsmCellInfo extends CellInfoBase {

    private Integer cellId;
    private Integer arfcn;
    private Integer lac;
    private Integer band;
    private Integer ci;
    private Integer rssi;
    private Integer bitErrorRate;
    private Integer rscp;
    private Integer ecNo;
    private Integer signalBars;
    private Integer asuLevel;
    private Integer rssiDbm;
    private String plmnName;

    public static final String BAND_GSM850 = "GSM 850";
    public static final String BAND_GSM900 = "GSM 900";
    public static final String BAND_GSM1800 = "GSM 1800";
    public static final String BAND_GSM1800_1900 = "GSM 1800/GSM 1900";
    public static final String BAND_GSM500 = "GSM 500";
    public static final String BAND_GSM700 = "GSM 700";

    public GsmCellInfo() {
    }

    public Integer getArfcn() {
        return arfcn;
    }

    /**
     * The *Value getters unbox their fields, so they throw NullPointerException while the field is
     * null, for example after signal bars outside 0..7.
     */
    public int getSignalBarsValue(){
        return signalBars;
    }

    public int getRssiValue(){
        return rssi;
    }

    public int getAsuValue(){
        return asuLevel;
    }

    public Integer getCiValue(){
        return ci;
    }

    public int getBitErrorRateValue(){
        return bitErrorRate;
    }

    public void setRscp(Integer rscp) {
        this.rscp = rscp;
    }

    /**
     * Because setArfcn makes the same check, the clearing does not depend on call order:
     * setArfcn(65535) then setLac(0) ends with arfcn and band null, and so does the reverse order.
     */
    public void setLac(Integer lac) {
        this.lac = lac;
        if(lac != null && lac == 0) {
            if(arfcn != null && arfcn == 65535) {
                arfcn = null;
                band = null;
            }
        }
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Maps a reading of 0..31 to dBm as -113 + 2n, so 10 gives -93 and 31 gives -51; anything
     * else, such as 99, becomes null.
     */
    public void setRssiDbm(int rssiDbm) {
        if(rssiDbm >= 0 && rssiDbm <= 31){
            this.rssiDbm = -113 + (2 * rssiDbm);
        }
        else {
            this.rssiDbm = null;
        }
    }

    public void setArfcn(Integer arfcn) {
        this.arfcn = arfcn;
        // The band is computed before the LAC check below, so a cleared channel also clears the
        // band just set.
        this.band = BitSplitter.splitBits(arfcn,"2G")[0];
        if(lac != null && lac == 0) {
            if(arfcn != null && arfcn == 65535) {
                this.arfcn = null;
                this.band = null;
            }
        }
    }

    public void setCellId(Integer cellId) {
        this.cellId = cellId;
    }

    public void setCi(Integer ci) {
        this.ci = ci;
    }

    public void setBsic(Integer bitErrorRate) {
        // The BSIC is kept only within 0..63; anything else, including null, clears the field.
        if(bitErrorRate != null && bitErrorRate >= 0 && bitErrorRate <= 63) {
            this.bitErrorRate = bitErrorRate;
        }
        else {
            this.bitErrorRate = null;
        }
    }

    public void setEcNo(Integer ecNo) {
        this.ecNo = ecNo;
    }

    /**
     * Only 0..7 is kept; any other value stores null.
     */
    public void setSignalBars(int signalBars) {
        if (signalBars >= 0 && signalBars <=7) {
            this.signalBars = signalBars;
        }
        else {
            this.signalBars = null;
        }
    }

    public void setAsuLevel(int asuLevel) {
        this.asuLevel = asuLevel;
    }

    public Integer getSignalBars(){
        return signalBars;
    }

    public Integer getBitErrorRate() {
        return bitErrorRate;
    }

    public Integer getLac() {
        return lac;
    }

    public Integer getRssiDbm() {
        return rssiDbm;
    }

    public Integer getBand() {
        return band;
    }

    public Integer getCi() {
        return ci;
    }

    public Integer getCellId() {
        return cellId;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Integer getAsuLevel() {
        return asuLevel;
    }

    public Integer getEcNo() {
        return ecNo;
    }

    /**
     * GSM records carry no timing advance or signal quality here; both getters always return null.
     */
    @Override
    public Integer getTimingAdvance() {
        return null;
    }


    public Integer getRscp() {
        return rscp;
    }

    @Override
    public Integer getSignalQuality() {
        return null;
    }

    /**
     * Copies only the CellInfoBase fields, so the GSM-specific fields start null, and the cell
     * list is shared with the source.
     */
    public GsmCellInfo(CellInfoBase cellInfoBase){
        setMcc(cellInfoBase.getMccValue());
        setMnc(cellInfoBase.getMncValue());
        setCellIdentity(cellInfoBase.getCellIdentity());
        setNetworkOperator(cellInfoBase.getNetworkOperator());
        setRoaming(cellInfoBase.isRoaming());
        setSimOperator(cellInfoBase.getSimOperator());
        setNetworkType(cellInfoBase.getNetworkType());
        setBaseband(cellInfoBase.getBaseband());
        setCells(cellInfoBase.getCells());
        setOperatorName(cellInfoBase.getOperatorName());
        setPlmn(cellInfoBase.getPlmn());
        setActive(cellInfoBase.isActive());
    }

    public String getPlmnName() {
        return plmnName;
    }

    public void setPlmnName(String plmnName) {
        this.plmnName = plmnName;
    }
}
