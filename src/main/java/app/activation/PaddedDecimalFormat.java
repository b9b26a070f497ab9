/*
 * A DecimalFormat whose constructor applies a pattern, then sets the minimum integer and fraction
 * digit counts.
 */
package app.activation;

import java.text.DecimalFormat;

public class PaddedDecimalFormat extends DecimalFormat {

    public PaddedDecimalFormat(String pattern, int minIntegerDigits, int minFractionDigits) {
        super(pattern);

        // Set after super(pattern), these replace the pattern's minimums: "0.0" with 3 and 2
        // formats 5 as "005.00".
        this.setMinimumIntegerDigits(minIntegerDigits);
        this.setMinimumFractionDigits(minFractionDigits);
    }
}
