/*
 * Immutable set of three report totals (paid out, expected and shipping count) held as Integers
 * that may be null.
 */
package app.shipping;

public class ShippingReportTotals {
    private final Integer paidOut, expected, shippings;

    public ShippingReportTotals(Integer paidOut, Integer expected, Integer shippings) {
        this.paidOut = paidOut;
        this.expected = expected;
        this.shippings = shippings;
    }

    public Integer getExpected() {
        return this.expected;
    }

    public Integer getPaidOut() {
        return this.paidOut;
    }

    public Integer getShippings() {
        return this.shippings;
    }

    @Override
    public String toString() {
        return "ShippingReportTotals{" + "paidOut=" + paidOut + ", expected=" + expected + ", shippings=" + shippings + '}';
    }
}
