/*
 * Holds a bid number and a code from registration as boxed Integers, either of which may be null;
 * it has no model conversion.
 */
package ru.galvelor.drivermt.api.dto;

public class RegistrationResultDTO {
    private Integer bidNumber;
    private Integer code;

    public RegistrationResultDTO(Integer bidNumber, Integer code) {
        this.bidNumber = bidNumber;
        this.code = code;
    }

    public Integer getBidNumber() {
        return bidNumber;
    }

    public Integer getCode() {
        return code;
    }
}
