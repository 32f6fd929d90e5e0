/*
 * Holds an immutable from/to pair fixed at construction. toModel turns it into a ShippingRoute by
 * passing both values to that class's constructor in the same order.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.ShippingRoute;

public class ShippingRouteDTO {

    private final String from;
    private final String to;

    public ShippingRouteDTO(String from, String to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The dto must not be null.
     */
    public static ShippingRoute toModel(ShippingRouteDTO dto) {
        return new ShippingRoute(dto.getFrom(), dto.getTo());
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "ShippingRoute{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                '}';
    }
}
