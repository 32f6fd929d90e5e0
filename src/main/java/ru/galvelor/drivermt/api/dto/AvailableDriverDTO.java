/*
 * Carries a driver's id, fio and list of car DTOs, and toModel builds an AvailableDriver from
 * them, converting each car through DriverCarDTO.toModel.
 */
package ru.galvelor.drivermt.api.dto;

import java.util.ArrayList;
import java.util.List;

import ru.galvelor.drivermt.api.response.AvailableDriver;
import ru.galvelor.drivermt.api.response.DriverCar;

public class AvailableDriverDTO {
    private String id;
    private String fio;
    private List<DriverCarDTO> carList;

    public static AvailableDriver toModel(AvailableDriverDTO dto) {
        // The AvailableDriver constructor takes fio before id, the reverse of the field order
        // here.
        AvailableDriver driver = new AvailableDriver(dto.getFio(), dto.getId());
        List<DriverCarDTO> carList = dto.getCarList();
        List<DriverCar> cars = new ArrayList<>();
        // carList must be non-null, because the loop dereferences it; an empty list gives a driver
        // with an empty car list, and cars keep their list order.
        for (DriverCarDTO c : carList) {
            cars.add(DriverCarDTO.toModel(c));
        }
        driver.setCarList(cars);
        return driver;
    }

    public List<DriverCarDTO> getCarList() {
        return carList;
    }

    public String getFio() {
        return fio;
    }

    public String getId() {
        return id;
    }

    public void setCarList(List<DriverCarDTO> carList) {
        this.carList = carList;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "AvailableDriverDTO{" +
                "id='" + id + '\'' +
                ", fio='" + fio + '\'' +
                ", carList=" + carList +
                '}';
    }
}
