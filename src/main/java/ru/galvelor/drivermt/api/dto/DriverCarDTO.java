/*
 * Immutable carrier for a car's id, number and region, set once in the constructor and copied
 * unchanged into a DriverCar model by toModel.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.DriverCar;

public class DriverCarDTO {
    private final String id;
    private final String number;
    private final String region;

    public DriverCarDTO(String id, String number, String region) {
        this.id = id;
        this.number = number;
        this.region = region;
    }

    /**
     * Arguments keep the order id, number, region; dto must not be null.
     * AvailableDriverDTO.toModel calls this for each car in a driver's list.
     */
    public static DriverCar toModel(DriverCarDTO dto) {
        return new DriverCar(dto.getId(), dto.getNumber(), dto.getRegion());
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "DriverCarDTO{" +
                "id='" + id + '\'' +
                ", number='" + number + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
