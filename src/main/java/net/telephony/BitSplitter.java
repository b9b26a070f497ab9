package net.telephony;

/**
 * Splits a cell identity into its parts by radio generation: "4G" gives the local cell id (low 8
 * bits) and the eNB id (the 20 bits above), "3G" the cell id within the RNC (low 16 bits) and the
 * RNC id, "2G" the cell id itself. A null identity gives nulls.
 */
public class BitSplitter {

    public static Integer[] splitBits(Integer cellId, String generation) {
        if (cellId == null) {
            return new Integer[] {null, null};
        }
        // generation must not be null, since switching on a null String throws. "5G" falls to
        // default.
        switch (generation) {
            case "4G":
                // Example: 0x01234567 gives cell 0x67 and eNB 0x12345.
                return new Integer[] {cellId & 0xFF, (cellId >> 8) & 0xFFFFF};
            case "3G":
                return new Integer[] {cellId & 0xFFFF, (cellId >> 16) & 0xFFF};
            default:
                return new Integer[] {cellId, null};
        }
    }
}
