/*
 * Holds an application version string and a Date as a Response; both are set only by the
 * constructor.
 */
package ru.galvelor.drivermt.api.response;

import java.util.Date;

public class ServerInfo implements Response {

    private String appVersion;
    private Date date;

    public ServerInfo(String appVersion, Date date) {
        this.appVersion = appVersion;
        this.date = date;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Prints the date as milliseconds since the epoch via getTime, which throws
        // NullPointerException when date is null.
        return "ServerInfo{" +
                "appVersion='" + appVersion + '\'' +
                ", date=" + date.getTime() +
                '}';
    }

}
