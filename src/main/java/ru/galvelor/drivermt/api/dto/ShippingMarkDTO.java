/*
 * Holds a transferred mark's id and maps it to a ShippingMark model.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.ShippingMark;

public class ShippingMarkDTO {
    private Long id;

    public static ShippingMark toModel(ShippingMarkDTO dto) {
        return new ShippingMark(dto.id);
    }
}
