/*
 * Holds optional incoming and outgoing tonnage figures, each with a flag that tells "never set"
 * apart from "set to null". Calling setShippingIn(null), for example, leaves the item null but
 * makes isShippingInSet true.
 */
package app.shipping;

import java.io.Serializable;

public class TonnageReport implements Serializable {
    private TonnageReportItem shippingIn, shippingOut;
    private boolean shippingInSet, shippingOutSet;

    public TonnageReportItem getShippingIn() {
        return shippingIn;
    }

    public TonnageReportItem getShippingOut() {
        return shippingOut;
    }

    public boolean isShippingInSet() {
        return shippingInSet;
    }

    public boolean isShippingOutSet() {
        return this.shippingOutSet;
    }

    public void setShippingIn(TonnageReportItem shippingIn) {
        this.shippingInSet = true;
        this.shippingIn = shippingIn;
    }

    public void setShippingOut(TonnageReportItem shippingOut) {
        this.shippingOutSet = true;
        this.shippingOut = shippingOut;
    }

    @Override
    public String toString() {
        return "TonnageReport{" + "shippingIn=" + shippingIn + ", shippingOut=" + shippingOut + '}';
    }

    /**
     * As a non-static inner class, each item needs an enclosing TonnageReport to be created
     * (report.new TonnageReportItem(...)), and serializing an item also serializes that enclosing
     * report.
     */
    public class TonnageReportItem implements Serializable {
        private final double writeOffTon, shippingOutTon, leftToShip;

        public TonnageReportItem(double writeOffTon, double shippingOutTon, double leftToShip) {
            this.writeOffTon = writeOffTon;
            this.shippingOutTon = shippingOutTon;
            this.leftToShip = leftToShip;
        }

        public double getLeftToShip() {
            return leftToShip;
        }

        public double getShippingOutTon() {
            return shippingOutTon;
        }

        public double getWriteOffTon() {
            return writeOffTon;
        }

        @Override
        public String toString() {
            return "TonnageReportItem{" + "writeOffTon=" + writeOffTon + ", shippingOutTon=" + shippingOutTon + ", leftToShip=" + leftToShip + '}';
        }
    }
}
