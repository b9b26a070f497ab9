/*
 * Radio technologies, each with an int value equal to its declaration position 0..15, so
 * getValue() and ordinal() agree; CellInfoBase.getNetworkTypeOrdinal depends on this order.
 */
package app.telephony.model;

public enum NetworkType {

    NETWORK_TYPE_GPRS(0),
    NETWORK_TYPE_EDGE(1),
    NETWORK_TYPE_CDMA(2),
    NETWORK_TYPE_1xRTT(3),
    NETWORK_TYPE_IDEN(4),
    NETWORK_TYPE_UMTS(5),
    NETWORK_TYPE_EVDO_0(6),
    NETWORK_TYPE_EVDO_A(7),
    NETWORK_TYPE_HSDPA(8),
    NETWORK_TYPE_HSUPA(9),
    NETWORK_TYPE_HSPA(10),
    NETWORK_TYPE_EVDO_B(11),
    NETWORK_TYPE_EHRPD(12),
    NETWORK_TYPE_HSPAP(13),
    NETWORK_TYPE_LTE(14),
    UNKNOWN(15);

    private final int value;

    NetworkType(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
