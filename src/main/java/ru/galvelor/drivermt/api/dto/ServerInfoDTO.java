/*
 * Immutable pair of app version text and server date, copied into a ServerInfo model by toModel.
 */
package ru.galvelor.drivermt.api.dto;

import java.util.Date;

import ru.galvelor.drivermt.api.response.ServerInfo;

public class ServerInfoDTO {
    private final String appVersion;
    private final Date serverDate;

    public ServerInfoDTO(String appVersion, Date serverDate) {
        this.appVersion = appVersion;
        this.serverDate = serverDate;
    }

    public static ServerInfo toModel(ServerInfoDTO dto) {
        return new ServerInfo(dto.getAppVersion(), dto.getServerDate());
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Date getServerDate() {
        return serverDate;
    }

    @Override
    public String toString() {
        // serverDate must be non-null here, because getTime is called on it; the date prints as
        // milliseconds since the epoch.
        return "AppInfoDTO{" +
                "appVersion='" + appVersion + '\'' +
                ", serverDate=" + serverDate.getTime() +
                '}';
    }
}
