package ru.galvelor.drivermt;

import android.app.Application;
import android.content.Context;

import app.driver.ApiClient;
import ru.galvelor.drivermt.api.ApiDriverMT;

/**
 * The manifest's application: it hands out the application context and the server API, and keeps
 * whether the app currently reaches the server.
 */
public class ApplicationMT extends Application {

    private static Context context;

    private boolean online = true;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static ApiDriverMT getApi() {
        return ApiClient.getApi();
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
