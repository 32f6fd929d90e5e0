/*
 * Immutable holder of a contact's name and telephone number; implementing Response lets it serve
 * as reply data.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.Response;

/**
 * A consignee's contact: a name and a telephone number.
 */
public class Contact implements Response {

    private final String name;
    private final String telephone;

    public Contact(String name, String telephone) {
        this.name = name;
        this.telephone = telephone;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }
}
