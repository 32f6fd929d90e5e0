/*
 * Holds one skip position as received, with 0/1 integer flags and quantities as text, and toModel
 * converts it into a SkipPosition. Shipped quantities and the last update are copied only for
 * statuses 1 and 2; for any other status the shipped tonnes stay at the "0.0" default. Shipped and
 * write-off quantities are formatted the same way. A service position shows "---" as tonnes and
 * moves its trimmed tonnage into the things column. A trailing ".00" is cut from the things text.
 * The cell list, filled through addCell or setCellList, is passed to the model as well.
 */
package ru.galvelor.drivermt.api.dto;

import app.shipping.SkipPosition;

import java.util.ArrayList;
import java.util.List;

public class SkipPositionDTO {

    private String client;
    /**
     * Starts as an empty ArrayList so addCell works without a setter call; setCellList accepts
     * only ArrayList, which keeps the cast in toModel valid.
     */
    private List<Cell> cellList = new ArrayList<>();
    private String docName;
    private String goodsName;
    private int isArrival;
    private int isService;
    private String lastUpdate;
    private String shippedThings;
    private String shippedTones;
    private int status;
    private String writeOffThings;
    private String writeOffTones;

    /**
     * The arrival and service flags become true only for the value 1; any other number gives
     * false.
     */
    public static SkipPosition toModel(SkipPositionDTO dto) {
        SkipPosition model = new SkipPosition();

        model.setGoodsName(dto.getGoodsName());
        model.setArrival(dto.getIsArrival() == 1);
        model.setService(dto.getIsService() == 1);
        // The default stays when status is neither 1 nor 2; shipped things and lastUpdate are then
        // left unset on the model.
        model.setShippedTones("0.0");

        int position_status = dto.getStatus();
        model.setStatus(position_status);

        // Only in this branch are the shipped strings read, so they need to be non-null only for
        // statuses 1 and 2.
        if (position_status == 1 || position_status == 2) {
            String shipped_tones = dto.getShippedTones();
            String shipped_things = dto.getShippedThings();

            String shipped_tones_result;
            String shipped_things_result;

            // For a service position the tones column shows "---" and the tonnage moves into the
            // things column with a trailing ".000" dropped: "12.000" becomes "12", while "12.500"
            // stays. The string used here must not be null, or endsWith throws.
            if (model.isService()) {
                if (shipped_tones.endsWith(".000"))
                    shipped_tones = shipped_tones.substring(0, shipped_tones.length() - 4);

                shipped_tones_result = "---";
                shipped_things_result = shipped_tones;
            } else {
                shipped_things_result = shipped_things;
                shipped_tones_result = shipped_tones;
            }

            // Example: "5.00" becomes "5", while "5.50" and "5.000" stay unchanged, because their
            // last three characters are not ".00".
            if (shipped_things_result.endsWith(".00"))
                shipped_things_result = shipped_things_result.substring(0, shipped_things_result.length() - 3);

            model.setShippedTones(shipped_tones_result);
            model.setShippedThings(shipped_things_result);

            model.setStatus(position_status);
            model.setLastUpdate(dto.getLastUpdate());
        }

        model.setDocName(dto.getDocName());
        model.setClient(dto.getClient());

        // Same rules as for the shipped values.
        String write_off_tones = dto.getWriteOffTones();
        String write_off_things = dto.getWriteOffThings();

        String write_off_tones_result;
        String write_off_things_result;

        // Write-off values are formatted for every status. The write-off tonnes text (for service
        // positions) or the write-off things text (for the others) must therefore be non-null,
        // whatever the status.
        if (model.isService()) {
            if (write_off_tones.endsWith(".000"))
                write_off_tones = write_off_tones.substring(0, write_off_tones.length() - 4);

            write_off_tones_result = "---";
            write_off_things_result = write_off_tones;
        } else {
            write_off_things_result = write_off_things;
            write_off_tones_result = write_off_tones;
        }

        if (write_off_things_result.endsWith(".00"))
            write_off_things_result = write_off_things_result.substring(0, write_off_things_result.length() - 3);

        model.setWriteOffTones(write_off_tones_result);
        model.setWriteOffThings(write_off_things_result);

        // The cast holds because cellList is assigned only an ArrayList, either by its initializer
        // or by setCellList.
        model.setCells((ArrayList<Cell>) dto.getCellList());

        return model;
    }

    /**
     * Appends to whichever list is current, so after setCellList the cell goes into the list that
     * was passed in.
     */
    public void addCell(Cell cell) {
        cellList.add(cell);
    }

    public List<Cell> getCellList() {
        return cellList;
    }

    public String getClient() {
        return client;
    }

    public String getDocName() {
        return docName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getIsArrival() {
        return isArrival;
    }

    public int getIsService() {
        return isService;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getShippedThings() {
        return shippedThings;
    }

    public String getShippedTones() {
        return shippedTones;
    }

    public int getStatus() {
        return status;
    }

    public String getWriteOffThings() {
        return writeOffThings;
    }

    public String getWriteOffTones() {
        return writeOffTones;
    }

    /**
     * Replaces the list outright; after passing null, addCell throws.
     */
    public void setCellList(ArrayList<Cell> cellList) {
        this.cellList = cellList;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setIsArrival(int isArrival) {
        this.isArrival = isArrival;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setShippedThings(String shippedThings) {
        this.shippedThings = shippedThings;
    }

    public void setShippedTones(String shippedTones) {
        this.shippedTones = shippedTones;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWriteOffThings(String writeOffThings) {
        this.writeOffThings = writeOffThings;
    }

    public void setWriteOffTones(String writeOffTones) {
        this.writeOffTones = writeOffTones;
    }

    /**
     * Leaves out status, flags, client, document name and cells, so two positions can print alike.
     */
    @Override
    public String toString() {
        return "SkipPosition{" +
                "goodsName='" + goodsName + '\'' +
                ", shippedTones='" + shippedTones + '\'' +
                ", shippedThings='" + shippedThings + '\'' +
                ", writeOffTones='" + writeOffTones + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }
}
