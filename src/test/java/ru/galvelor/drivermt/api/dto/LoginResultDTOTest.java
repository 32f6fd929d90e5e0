package ru.galvelor.drivermt.api.dto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.shipping.UserRole;

public class LoginResultDTOTest {

    @Test
    public void roleIsTheAuthorityWithoutItsPrefix() {
        LoginResultDTO dto = new LoginResultDTO("7", "t", "ROLE_HEAD_AND_ORG", "Carrier", "Driver", true, false);
        assertEquals(UserRole.HEAD_AND_ORG, LoginResultDTO.toModel(dto).getRole());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownAuthorityIsRejected() {
        LoginResultDTO.toModel(new LoginResultDTO("7", "t", "ROLE_GUEST", "Carrier", "Driver", true, false));
    }
}
