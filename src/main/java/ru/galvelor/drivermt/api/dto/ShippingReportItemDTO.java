/*
 * Carries one shipping report line in which three yes/no values arrive as ints, and toModel
 * converts it to a ShippingReportItem with those ints turned into booleans. Text and amount fields
 * are copied unchanged.
 */
package ru.galvelor.drivermt.api.dto;

import app.shipping.ShippingReportItem;

public class ShippingReportItemDTO {
    private String waybillName;
    private String shippingDate;
    private String driverFio;
    /**
     * A primitive int, so an unset amount is 0 rather than null.
     */
    private int amount;
    /**
     * Like isPaidOut and isDebt, a flag where only 1 means yes; an unset field stays 0.
     */
    private int isDocumentProvided;
    private int isPaidOut;
    private int isDebt;
    private String reasonOfDebt;

    public static ShippingReportItem toModel(ShippingReportItemDTO dto) {
        ShippingReportItem item = new ShippingReportItem();
        item.setWaybillName(dto.getWaybillName());
        item.setShippingDate(dto.getShippingDate());
        item.setDriverFio(dto.getDriverFio());
        item.setAmount(dto.getAmount());
        // Each flag tests for exactly 1, so 0, 2 or -1 all become false.
        item.setDocumentProvided(dto.getIsDocumentProvided() == 1);
        item.setPaidOut(dto.getIsPaidOut() == 1);
        item.setDebt(dto.getIsDebt() == 1);
        item.setReasonOfDebt(dto.getReasonOfDebt());
        return item;
    }

    public int getAmount() {
        return amount;
    }

    public String getDriverFio() {
        return driverFio;
    }

    public int getIsDebt() {
        return isDebt;
    }

    public int getIsDocumentProvided() {
        return isDocumentProvided;
    }

    public int getIsPaidOut() {
        return isPaidOut;
    }

    public String getReasonOfDebt() {
        return reasonOfDebt;
    }

    public String getShippingDate() {
        return shippingDate;
    }

    public String getWaybillName() {
        return waybillName;
    }

    /**
     * Takes a boxed Integer and unboxes it into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setDriverFio(String driverFio) {
        this.driverFio = driverFio;
    }

    /**
     * Stores the raw int; the conversion to boolean happens only in toModel.
     */
    public void setIsDebt(int debt) {
        isDebt = debt;
    }

    public void setIsDocumentProvided(int documentProvided) {
        isDocumentProvided = documentProvided;
    }

    public void setIsPaidOut(int paidOut) {
        isPaidOut = paidOut;
    }

    public void setReasonOfDebt(String reasonOfDebt) {
        this.reasonOfDebt = reasonOfDebt;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public void setWaybillName(String waybillName) {
        this.waybillName = waybillName;
    }

    @Override
    public String toString() {
        return "ShippingReportItemDTO{" +
                "waybillName='" + waybillName + '\'' +
                ", shippingDate='" + shippingDate + '\'' +
                ", driverFio='" + driverFio + '\'' +
                ", amount=" + amount +
                ", isDocumentProvided=" + isDocumentProvided +
                ", isPaidOut=" + isPaidOut +
                ", isDebt=" + isDebt +
                ", reasonOfDebt=" + reasonOfDebt +
                '}';
    }
}
