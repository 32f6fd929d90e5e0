/*
 * Holds a vehicle's number and region number as mutable strings and turns them into an
 * AvailableAuto response model through the static toModel.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.AvailableAuto;

public class AvailableAutoDTO {
    private String number;
    private String regionNumber;

    /**
     * Copies both fields as they are, with no checks, so null values pass straight into the model;
     * dto itself must not be null.
     */
    public static AvailableAuto toModel(AvailableAutoDTO dto) {
        return new AvailableAuto(dto.getNumber(), dto.getRegionNumber());
    }

    public String getNumber() {
        return number;
    }

    public String getRegionNumber() {
        return regionNumber;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRegionNumber(String regionNumber) {
        this.regionNumber = regionNumber;
    }

    @Override
    public String toString() {
        return "AvailableAutoDTO{" +
                "number='" + number + '\'' +
                ", regionNumber='" + regionNumber + '\'' +
                '}';
    }
}
