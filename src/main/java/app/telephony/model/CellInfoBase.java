/*
 * Holds the network and operator fields common to every cell record and implements the
 * CellInfoModel methods that do not depend on the radio technology; the GSM, WCDMA and LTE
 * subclasses supply the rest. Those subclasses copy these fields from another instance through the
 * public getters and setters. A field added here is carried over only if their copy constructors
 * also copy it.
 */
package app.telephony.model;

import android.telephony.CellInfo;

import java.util.LinkedList;
import java.util.List;

public abstract class CellInfoBase implements CellInfoModel {

    protected String cellIdentity;
    protected String networkOperator;
    protected NetworkType networkType;
    protected boolean roaming;
    protected String simOperator;
    protected String baseband;
    /**
     * Starts as an empty list. setCells replaces it with the caller's list object itself, so
     * records copied through setCells share one list.
     */
    protected List<CellInfo> cells = new LinkedList<CellInfo>();
    protected int mcc;
    protected int mnc;
    /**
     * operatorName and plmn default to empty strings, while the other references stay null until
     * set.
     */
    protected String operatorName = "";
    protected String plmn = "";
    protected boolean active;

    public CellInfoBase(){
    }

    public String getCellIdentity(){
        return cellIdentity;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public String getPlmn(){
        return plmn;
    }

    /**
     * Uses ordinal(), which equals NetworkType.getValue() because the constants are declared in
     * value order. networkType must be set first, or this throws NullPointerException.
     */
    public int getNetworkTypeOrdinal(){
        return networkType.ordinal();
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    /**
     * Returns the same value as getMcc; the subclasses' copy constructors read through this method
     * and getMncValue.
     */
    public int getMccValue() {
        return mcc;
    }

    public int getMncValue() {
        return mnc;
    }

    public String getBaseband() {
        return baseband;
    }

    /**
     * Rebuilds cells as a new empty list, so this constructor never keeps a list from elsewhere.
     */
    public CellInfoBase(int mcc, int mnc, String cellIdentity, String networkOperator, boolean roaming, String simOperator, String baseband, NetworkType networkType, String operatorName, String plmn, boolean active) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.cellIdentity = cellIdentity;
        this.networkOperator = networkOperator;
        this.roaming = roaming;
        this.simOperator = simOperator;
        this.baseband = baseband;
        this.networkType = networkType;
        cells = new LinkedList<CellInfo>();
        this.operatorName = operatorName;
        this.plmn = plmn;
        this.active = active;
    }

    public void setCells(List<CellInfo> cells) {
        this.cells = cells;
    }

    public List<CellInfo> getCells() {
        return cells;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public void setBaseband(String baseband) {
        this.baseband = baseband;
    }

    public void setCellIdentity(String cellIdentity) {
        this.cellIdentity = cellIdentity;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
