/*
 * WCDMA cell record that adds radio fields to CellInfoBase; setCid also derives a band from the
 * channel through BitSplitter, and setRssiDbm keeps only -120..-24. Several getters read fields
 * other than their names suggest: getSignalBars returns asuLevel, getLac returns signalBars,
 * getBitErrorRate returns ecNo, getAsuLevel returns ci and getRscp returns psc. getEcNo, getCi,
 * getTimingAdvance and getSignalQuality always return null.
 */
package app.telephony.model;

import net.telephony.BitSplitter;

public class WcdmaCellInfo extends CellInfoBase{

    private Integer arfcn;
    private Integer band;
    private Integer cellId;
    private Integer signalBars;
    private Integer lac;
    private Integer ci;
    private Integer rssi;
    private Integer ecNo;
    private Integer rssiDbm;
    private Integer psc;
    private Integer asuLevel;
    private String plmnName;

    public Integer getArfcn() {
        return arfcn;
    }

    @Override
    public Integer getEcNo() {
        return null;
    }

    public void setPsc(Integer psc) {
        this.psc = psc;
    }

    public Integer getAsuLevel3() {
        return asuLevel;
    }

    /**
     * These int getters unbox, so each throws NullPointerException until its field is set;
     * setSignalBars, setEcNo and setLac take int, so those fields are never null once set.
     */
    public int getSignalBarsValue(){
        return signalBars;
    }

    public int getEcNoValue(){
        return ecNo;
    }

    public int getLacValue(){
        return lac;
    }

    public int getRssiDbmValue(){
        return rssiDbm;
    }

    public int getCiValue(){
        return ci;
    }

    public void setAsuLevel(Integer asuLevel) {
        this.asuLevel = asuLevel;
    }

    public void setSignalBars(int signalBars) {
        this.signalBars = signalBars;
    }

    public void setCid(Integer arfcn) {
        this.arfcn = arfcn;
        // The band comes from the first element of the "3G" split and is recomputed on every
        // setCid call.
        this.band = BitSplitter.splitBits(arfcn,"3G")[0];
    }

    public void setCellId(Integer cellId) {
        this.cellId = cellId;
    }

    public void setEcNo(int ecNo) {
        this.ecNo = ecNo;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setRssiDbm(int rssiDbm) {
        // A reading of -85 is kept; -121 or -10 stores null.
        if(rssiDbm >= -120 && rssiDbm <= -24){
            this.rssiDbm = rssiDbm;
        }
        else {
            this.rssiDbm = null;
        }
    }

    public void setCi(Integer ci) {
        this.ci = ci;
    }

    public Integer getSignalBars(){
        return asuLevel;
    }

    public Integer getLac() {
        return signalBars;
    }

    public Integer getBitErrorRate() {
        return ecNo;
    }

    public Integer getTimingAdvance() {
        return null;
    }

    public Integer getCi() {
        return null;
    }

    public Integer getSignalQuality() {
        return null;
    }

    public Integer getRssiDbm() {
        return rssiDbm;
    }

    public Integer getBand() {
        return band;
    }

    public Integer getCellId() {
        return cellId;
    }

    public Integer getAsuLevel() {
        return ci;
    }

    /**
     * Returns the same field as getRssi.
     */
    public Integer getRssi2() {
        return rssi;
    }

    public Integer getRssi() {
        return rssi;
    }

    public Integer getRscp() {
        return psc;
    }

    public WcdmaCellInfo() {

    }

    /**
     * Copies only the base fields, leaving the WCDMA fields null, and the cell list is shared with
     * the source.
     */
    public WcdmaCellInfo(CellInfoBase cellInfoBase){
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
