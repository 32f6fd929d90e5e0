/*
 * Carries a skip record as received, with text fields plus Integer flags, codes and a count, and
 * toModel converts it into a Skip. The conversion copies the text fields and turns the 0/1 flags
 * into booleans. It renders the position count as text. It then derives a status label from the
 * status code together with the input and output flags already set on the model. Those flags must
 * therefore be copied before the label is chosen.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.Skip;

public class SkipDTO {

    private String coast;
    private String date;
    private String dispatcher;
    private String dispatcherNote;
    private String dispatcherTel;
    private String driverFio;
    private String id;
    /**
     * These three Integer flags are compared with 1 in toModel: exactly 1 means true and any other
     * number false, while null makes the unboxing throw.
     */
    private Integer isCentral;
    private Integer isInput;
    private Integer isOutput;
    /**
     * In toModel, 0, 1 and 2 select specific labels and any other value falls to the unknown
     * label; null throws when unboxed.
     */
    private Integer statusCode;
    private Integer totalPositions;
    private String totalTons;
    private String warehouse;
    private String warehouseId;
    private String waybillId;
    private String waybillName;

    /**
     * Requires a non-null dto whose three flags and statusCode are non-null, since each is unboxed
     * to int during the conversion.
     */
    public static Skip toModel(SkipDTO dto) {
        Skip model = new Skip();

        model.setId(dto.getId());
        model.setWarehouse(dto.getWarehouse());
        model.setWarehouseId(dto.getWarehouseId());
        model.setDate(dto.getDate());
        model.setCentral(dto.getIsCentral() == 1);
        model.setInput(dto.getIsInput() == 1);
        model.setOutput(dto.getIsOutput() == 1);
        model.setTotalTonnes(dto.getTotalTons());
        // Concatenating with the empty string turns the count into text, so 12 becomes "12" and a
        // null count becomes "null".
        model.setTotalPositions("" + dto.getTotalPositions());
        model.setDispatcher(dto.getDispatcher());
        model.setDispatcherTel(dto.getDispatcherTel());
        model.setDispatcherNote(dto.getDispatcherNote());
        model.setCoast(dto.getCoast());
        model.setWaybillName(dto.getWaybillName());
        model.setDriverFio(dto.getDriverFio());
        model.setWaybillId(dto.getWaybillId());

        int statusCode = dto.getStatusCode();
        String status;

        // Codes 1 and 2 read the flags back from the model. Example: code 1 with output true and
        // input false gives "Погрузка", while output false gives "Разгрузка" whatever input is.
        switch (statusCode) {
            case 1:
                // Output with input gives the combined label and output alone gives the first
                // label. Without output the second label is used, even if input is also false.
                status =  model.isOutput() ? model.isInput() ? "Погрузка/Разгрузка" : "Погрузка" : "Разгрузка";
                break;
            case 2:
                // Same choice as for code 1, using the completed forms of the three labels.
                status = model.isOutput() ? model.isInput() ? "Погружено/Разгружено" : "Погружено" : "Разгружено";
                break;
            case 0:
                status = "Заказано";
                break;
            // Covers every code other than 0, 1 and 2, so status is always assigned before it is
            // set on the model.
            default:
                status = "Неизвестно";
        }

        model.setStatus(status);

        return model;
    }

    public String getCoast() {
        return coast;
    }

    public String getDate() {
        return date;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public String getDispatcherNote() {
        return dispatcherNote;
    }

    public String getDispatcherTel() {
        return dispatcherTel;
    }

    public String getDriverFio() {
        return driverFio;
    }

    public String getId() {
        return id;
    }

    public Integer getIsCentral() {
        return isCentral;
    }

    public Integer getIsInput() {
        return isInput;
    }

    public Integer getIsOutput() {
        return isOutput;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Integer getTotalPositions() {
        return totalPositions;
    }

    public String getTotalTons() {
        return totalTons;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public String getWaybillId() {
        return waybillId;
    }

    public String getWaybillName() {
        return waybillName;
    }

    public void setCoast(String coast) {
        this.coast = coast;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setDispatcherNote(String dispatcherNote) {
        this.dispatcherNote = dispatcherNote;
    }

    public void setDispatcherTel(String dispatcherTel) {
        this.dispatcherTel = dispatcherTel;
    }

    public void setDriverFio(String driverFio) {
        this.driverFio = driverFio;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCentral(Integer isCentral) {
        this.isCentral = isCentral;
    }

    public void setIsInput(Integer isInput) {
        this.isInput = isInput;
    }

    public void setIsOutput(Integer isOutput) {
        this.isOutput = isOutput;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setTotalPositions(Integer totalPositions) {
        this.totalPositions = totalPositions;
    }

    public void setTotalTons(String totalTons) {
        this.totalTons = totalTons;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setWaybillId(String waybillId) {
        this.waybillId = waybillId;
    }

    public void setWaybillName(String waybillName) {
        this.waybillName = waybillName;
    }

    /**
     * Shows the raw Integer flags and status code, not the derived booleans or status label.
     */
    @Override
    public String toString() {
        return "SkipDTO{" +
                "id='" + id + '\'' +
                ", warehouse='" + warehouse + '\'' +
                ", totalPositions=" + totalPositions +
                ", totalTons='" + totalTons + '\'' +
                ", isCentral=" + isCentral +
                ", isInput=" + isInput +
                ", isOutput=" + isOutput +
                ", warehouseId='" + warehouseId + '\'' +
                ", statusCode=" + statusCode +
                ", date='" + date + '\'' +
                ", dispatcher='" + dispatcher + '\'' +
                ", dispatcherTel='" + dispatcherTel + '\'' +
                ", dispatcherNote='" + dispatcherNote + '\'' +
                ", coast='" + coast + '\'' +
                ", waybillName='" + waybillName + '\'' +
                ", driverFio='" + driverFio + '\'' +
                ", waybillId='" + waybillId + '\'' +
                '}';
    }
}
