/*
 * LTE cell record filled by LteTelephonyCollector. Its accessors do not pair by name: setLac
 * stores into ci, setSignalBars stores into rssnr, setRssnr stores into lac, and getCellId returns
 * bandwidth. Trace a value field by field before changing either side. Several setters range-check
 * or transform their input as they store it.
 */
package app.telephony.model;

import net.telephony.BitSplitter;

public class LteCellInfo extends CellInfoBase {

    private Integer cellId;
    private Integer bandwidth;
    private Integer timingAdvance;
    private Integer arfcn;
    private Integer lac;
    private Integer band;
    private Integer rscp;
    private Integer ecNo;
    private Integer rsrp;
    private Integer rssnr;
    private Integer rsrq;
    private Integer cqi;
    private Integer rssi;
    private Integer ci;
    private String plmnName;

    public LteCellInfo() {

    }

    public Integer getBand() {
        return band;
    }

    public void setEcNo(Integer ecNo) {
        this.ecNo = ecNo;
    }

    public void setBand(Integer band) {
        this.band = band;
    }

    public Integer getRsrp() {
        return rsrp;
    }

    public Integer getLacValue(){
        return lac;
    }

    public Integer getTimingAdvanceValue(){
        return timingAdvance;
    }

    public Integer getRsrq() {
        return rsrq;
    }

    public Integer getRssnr() {
        return rssnr;
    }

    public Integer getCiValue(){
        return ci;
    }

    public void setCqi(Integer cqi) {
        // A CQI outside 0..15, or null, is stored as null.
        if(cqi != null && cqi >= 0 && cqi <= 15){
            this.cqi = cqi;
        }
        else {
            this.cqi = null;
        }

    }

    public void setArfcn(Integer arfcn) {
        this.arfcn = arfcn;
        // The two elements of the "4G" split go to band and rssi, so getRssi reports the split's
        // second element and no separate setter feeds it.
        Integer[] band = BitSplitter.splitBits(arfcn,"4G");
        this.band = band[0];
        this.rssi = band[1];
    }

    public void setRsrp(Integer rsrp) {
        this.rsrp = rsrp;
    }

    public void setRssnr(Integer rssnr) {
        // Accepts 0..97 and stores value − 141 in lac, so 50 becomes -91 and 97 becomes -44; out
        // of range or null clears lac, which getRssiDbm returns.
        if(rssnr != null && rssnr >= 0 && rssnr <= 97) {
            this.lac = rssnr - 141;
        }
        else {
            this.lac = null;
        }
    }

    public void setTimingAdvance(Integer timingAdvance) {
        this.timingAdvance = timingAdvance;
    }

    public void setRsrq(Integer rsrq) {
        // Values outside -113..-3 are ignored without clearing the field, so an earlier valid
        // value survives a later invalid one.
        if(rsrq != null && rsrq >= -113 && rsrq <= -3){
            this.rsrq = rsrq;
        }
    }

    /**
     * Stored in ci, which both getLac and getCiValue return.
     */
    public void setLac(Integer lac) {
        this.ci = lac;
    }

    public void setBandwidth(Integer bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setRscp(Integer rscp) {
        this.rscp = rscp;
    }

    public void setCellId(Integer cellId) {
        this.cellId = cellId;
    }

    public void setSignalBars(Integer signalBars) {
        this.rssnr = signalBars;
    }

    public Integer getArfcn() {
        return arfcn;
    }

    public Integer getLac() {
        return ci;
    }

    public Integer getSignalBars() {
        return timingAdvance;
    }

    public Integer getBitErrorRate() {
        return rsrp;
    }

    public Integer getTimingAdvance() {
        return cqi;
    }

    public Integer getAsuLevel() {
        return rsrq;
    }

    public Integer getEcNo() {
        return rscp;
    }

    public Integer getSignalQuality() {
        return ecNo;
    }

    public Integer getRssiDbm() {
        return lac;
    }

    public Integer getCi() {
        return rssnr;
    }

    public Integer getRssi() {
        return rssi;
    }

    /**
     * Returns bandwidth, which LteTelephonyCollector reads for its band lookup.
     */
    public Integer getCellId() {
        return bandwidth;
    }

    public Integer getRscp() {
        return cellId;
    }

    /**
     * Copies only the base fields, so the LTE fields start null, and the cell list is shared with
     * the source.
     */
    public LteCellInfo(CellInfoBase cellInfoBase){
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
