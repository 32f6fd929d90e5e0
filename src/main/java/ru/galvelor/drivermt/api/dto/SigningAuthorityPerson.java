/*
 * Immutable pair of a fio value and an authority type that also acts as a Response; its text form
 * joins them with a spaced dash, as in "A - B".
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.Response;

public class SigningAuthorityPerson implements Response {

    private final String fio;
    private final String authorityType;

    public SigningAuthorityPerson(String fio, String authorityType) {
        this.fio = fio;
        this.authorityType = authorityType;
    }

    public String getAuthorityType() {
        return authorityType;
    }

    public String getFio() {
        return fio;
    }

    @Override
    public String toString() {
        return fio + " - " + authorityType;
    }
}
