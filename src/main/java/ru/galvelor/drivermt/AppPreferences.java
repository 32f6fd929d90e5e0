/*
 * Keeps the driver app's settings in the private SharedPreferences file AppDataPref, behind a
 * single instance built on the application context. Each setter writes its key with apply() and
 * then stores the value in a static field. Each getter returns that field when it is non-null and
 * otherwise reads the key with a fixed default. Only getOffersFilter stores what it reads back
 * into its field, so the other getters keep reading the preferences on every call until their
 * setter runs. ApkPath has no field at all and always goes through the preferences.
 */
package ru.galvelor.drivermt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import app.shipping.PageRequest;
import app.shipping.UserRole;
import com.google.gson.Gson;

public class AppPreferences {

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static AppPreferences instance;
    private SharedPreferences prefs;


    /**
     * Static caches, one per setting, shared by every use of the class; null means no setter has
     * run since the class loaded, so the getter falls back to the stored value and its default.
     */
    private static String autoNumber;
    private static String autoRegion;
    private static String baseUrl;
    private static String carrierName;
    private static String deviceId;
    private static String driverFio;
    private static Integer versionCode;
    private static Date lastLoginDate;
    private static String token;
    private static Boolean fcmTokenRefreshed;
    private static String registrationBidId;
    private static Boolean needToShowBids;
    private static Boolean portraitOrientation;
    private static Boolean needToSendMileage;
    private static UserRole userRole;
    private static Boolean mtCarrier;
    private static PageRequest offersFilter;
    private static Date lastSrAcception;
    private static String acceptedSecurityRulesVersion;

    /**
     * The version of the security rules that this app shows; a driver accepts each version once.
     */
    private static final String SECURITY_RULES_VERSION = "1";

    /**
     * Private so that getInstance is the only way to get an instance; MODE_PRIVATE keeps the
     * preferences file readable only by this app.
     */
    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("AppDataPref", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same object and ignore their
     * argument. The application context is kept instead of the given one, so the long-lived
     * instance does not hold on to an activity.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * putBoolean takes a primitive, so a null flag throws NullPointerException on unboxing before
     * anything is written; the same holds for every Boolean setter here.
     */
    public void setFcmTokenRefreshed(Boolean flag) {
        prefs.edit().putBoolean("isFcmTokenRefreshed", flag).apply();
        fcmTokenRefreshed = flag;
    }

    public void setMtCarrier(Boolean flag) {
        prefs.edit().putBoolean("isMtCarrier", flag).apply();
        mtCarrier = flag;
    }

    public void setNeedToSendMileage(Boolean flag) {
        prefs.edit().putBoolean("isNeedToSendMileage", flag).apply();
        needToSendMileage = flag;
    }

    /**
     * The date is stored as epoch milliseconds from getTime(), so a null date throws before the
     * write.
     */
    public void setLastLoginDate(Date date) {
        prefs.edit().putLong("LastLoginDate", date.getTime()).apply();
        lastLoginDate = date;
    }

    public void setLastSrAcception(Date date) {
        prefs.edit().putLong("LastSRAcception", date.getTime()).apply();
        lastSrAcception = date;
    }

    /**
     * getAcceptedSecurityRulesVersion returns an empty string until this runs, so it differs from
     * getSecurityRulesVersion; storing that constant here makes the two equal.
     */
    public void setAcceptedSecurityRulesVersion(String version) {
        prefs.edit().putString("AcceptedSecurityRulesVersion", version).apply();
        acceptedSecurityRulesVersion = version;
    }

    public void setNeedToShowBids(Boolean flag) {
        prefs.edit().putBoolean("isNeedToShowBids", flag).apply();
        needToShowBids = flag;
    }

    /**
     * ApkPath has no cached field, so getApkPath reads the preferences on each call.
     */
    public void setApkPath(String path) {
        prefs.edit().putString("ApkPath", path).apply();
    }

    /**
     * The filter is stored as the string from Gson().toJson(filter). getOffersFilter reads it back
     * with Gson().fromJson.
     */
    public void setOffersFilter(PageRequest filter) {
        prefs.edit().putString("OffersFilter", new Gson().toJson(filter)).apply();
        offersFilter = filter;
    }

    public void setPortraitOrientation(Boolean flag) {
        prefs.edit().putBoolean("isPortraitOrientation", flag).apply();
        portraitOrientation = flag;
    }


    public void setRegistrationBidId(String id) {
        prefs.edit().putString("RegistrationBidId", id).apply();
        registrationBidId = id;
    }

    public void setToken(String token) {
        prefs.edit().putString("Token", token).apply();
        // this.token names the static field, because the parameter hides its name; the other
        // setters that use this. work the same way.
        this.token = token;
    }

    public void setUserRole(UserRole role) {
        // Stored by constant name so getUserRole can rebuild it with valueOf; a null role throws
        // here on name().
        prefs.edit().putString("UserRole", role.name()).apply();
        userRole = role;
    }

    /**
     * The int is boxed into the Integer cache, so getVersionCode returns it instead of the default
     * -1 from then on.
     */
    public void setVersionCode(int versionCode) {
        prefs.edit().putInt("VersionCode", versionCode).apply();
        this.versionCode = versionCode;
    }


    public String getAutoNumber() {
        return autoNumber == null ? prefs.getString("AutoNumber", "") : autoNumber;
    }

    public String getAutoRegion() {
        return autoRegion == null ? prefs.getString("AutoRegion", "") : autoRegion;
    }

    public String getBaseUrl() {
        // The default is the main server address, the same string SettingsDialog compares against
        // to tell the main server from the reserve one.
        return baseUrl == null ? prefs.getString("BaseUrl", "https://api.server.example:8443/") : baseUrl;
    }

    public String getCarrierName() {
        return carrierName == null ? prefs.getString("CarrierName", "?????") : carrierName;
    }

    public String getDeviceId() {
        return deviceId == null ? prefs.getString("DeviceId", "new") : deviceId;
    }

    public String getDriverFio() {
        return driverFio == null ? prefs.getString("DriverFio", "Неизвестно") : driverFio;
    }

    public Date getLastLoginDate() {
        // With no stored value this is new Date(0), the start of the epoch, which is earlier than
        // any real login time.
        return lastLoginDate == null ? new Date(prefs.getLong("LastLoginDate", 0)) : lastLoginDate;
    }

    public Date getLastSrAcception() {
        return lastSrAcception == null ? new Date(prefs.getLong("LastSRAcception", 0)) : lastSrAcception;
    }

    public String getApkPath() {
        return prefs.getString("ApkPath", "");
    }

    /**
     * Unlike the other getters, this keeps what it reads, so the JSON is parsed at most once. An
     * absent or empty key gives a default filter from the builder, and that default is cached too.
     */
    public PageRequest getOffersFilter() {
        if (offersFilter != null) {
            return offersFilter;
        }
        String json = prefs.getString("OffersFilter", "");
        offersFilter = json.isEmpty()
                ? new PageRequest.PageRequestBuilder().build()
                : new Gson().fromJson(json, PageRequest.class);
        return offersFilter;
    }


    /**
     * Returns the constant, not a stored value, so it changes only when the app code changes.
     */
    public String getSecurityRulesVersion() {
        return SECURITY_RULES_VERSION;
    }

    public String getAcceptedSecurityRulesVersion() {
        return acceptedSecurityRulesVersion == null ? prefs.getString("AcceptedSecurityRulesVersion", "") : acceptedSecurityRulesVersion;
    }

    public String getRegistrationBidId() {
        // Defaults to "new" when no id has been stored, like getDeviceId.
        return registrationBidId == null ? prefs.getString("RegistrationBidId", "new") : registrationBidId;
    }

    public String getToken() {
        return token == null ? prefs.getString("Token", "") : token;
    }

    /**
     * The default is USER. A stored string that is not a constant name makes valueOf throw
     * IllegalArgumentException.
     */
    public UserRole getUserRole() {
        return userRole == null ? UserRole.valueOf(prefs.getString("UserRole", "USER")) : userRole;
    }

    public Integer getVersionCode() {
        // -1 is returned when no version code was ever saved.
        return versionCode == null ? prefs.getInt("VersionCode", -1) : versionCode;
    }

    public Boolean getFcmTokenRefreshed() {
        return fcmTokenRefreshed == null ? prefs.getBoolean("isFcmTokenRefreshed", false) : fcmTokenRefreshed;
    }

    public Boolean getMtCarrier() {
        return mtCarrier == null ? prefs.getBoolean("isMtCarrier", false) : mtCarrier;
    }

    public Boolean getNeedToSendMileage() {
        return needToSendMileage == null ? prefs.getBoolean("isNeedToSendMileage", false) : needToSendMileage;
    }

    public Boolean getNeedToShowBids() {
        return needToShowBids == null ? prefs.getBoolean("isNeedToShowBids", false) : needToShowBids;
    }

    public Boolean getPortraitOrientation() {
        // The only Boolean getter whose default is true: with nothing stored, portrait is assumed.
        return portraitOrientation == null ? prefs.getBoolean("isPortraitOrientation", true) : portraitOrientation;
    }

    public void setAutoNumber(String autoNumber) {
        prefs.edit().putString("AutoNumber", autoNumber).apply();
        // As in setToken, this.autoNumber writes the static field that the parameter hides.
        this.autoNumber = autoNumber;
    }

    public void setAutoRegion(String autoRegion) {
        prefs.edit().putString("AutoRegion", autoRegion).apply();
        this.autoRegion = autoRegion;
    }

    public void setBaseUrl(String baseUrl) {
        prefs.edit().putString("BaseUrl", baseUrl).apply();
        this.baseUrl = baseUrl;
    }

    public void setCarrierName(String carrierName) {
        prefs.edit().putString("CarrierName", carrierName).apply();
        this.carrierName = carrierName;
    }

    public void setDeviceId(String deviceId) {
        prefs.edit().putString("DeviceId", deviceId).apply();
        this.deviceId = deviceId;
    }

    public void setDriverFio(String driverFio) {
        prefs.edit().putString("DriverFio", driverFio).apply();
        this.driverFio = driverFio;
    }




}
