package ru.galvelor.drivermt.api.response;

/**
 * A stored shipping mark; its id addresses the mark's location.
 */
public class ShippingMark implements Response {

    private final Long id;

    public ShippingMark(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
