/*
 * Mutable record of a delivery point and its client details, filled through setters and returned
 * as a Response. It is not Parcelable, so it can move between components only through
 * Serializable, which Response extends. With no explicit constructor, every reference field starts
 * null and every boolean starts false. getFormattedAddress is the only method that computes
 * anything: it joins the non-blank address parts from region down to building with a caller-given
 * separator and leaves out consignee, howCome and the other fields. The contact and signing-person
 * lists are stored by reference exactly as passed.
 */
package ru.galvelor.drivermt.api.response;

import java.util.List;

import ru.galvelor.drivermt.api.dto.Contact;
import ru.galvelor.drivermt.api.dto.SigningAuthorityPerson;

public class ShippingRequisites implements Response {

    private String rnName;
    private String consignee;//Грузополучатель
    private String region;
    private String district;
    private String city;
    private String locality;
    private String street;//Улица
    private String build;//Дома
    private String howCome;//Проезд
    /**
     * Null until setContacts is called; no empty list is created by default.
     */
    private List<Contact> contacts;
    private String id;
    private String inn;
    private String kpp;
    private String gpsCoordinates;
    /**
     * Primitive flags read as false when never set, so "unset" and "false" cannot be told apart.
     */
    private boolean isPostpay;
    private List<SigningAuthorityPerson> signingAuthorityPersons;
    /**
     * Kept as raw text; no time parsing happens here.
     */
    private String tillTime;
    private String clientsDocuments;
    private String uploadingType;
    private boolean isGP;

    public String getBuild() {
        return build;
    }

    public String getCity() {
        return city;
    }

    public String getClientsDocuments() {
        return clientsDocuments;
    }

    public String getConsignee() {
        return consignee;
    }

    /**
     * Returns the stored list itself, so edits through it change this object.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Walks region, district, city, locality, street and build in that fixed order, skipping parts
     * that are null or only whitespace. With sep ", ", region "R", a blank district, city "C" and
     * street "S", the result is "R, C, S". When every part is blank, the result is an empty
     * string, and sep never appears at the start or end.
     */
    public String getFormattedAddress(String sep) {
        StringBuilder stringBuilder = new StringBuilder();
        // Region is appended without sep in front of it; each later part brings its own leading sep
        // unless it is the first part shown.
        if (region != null && !region.trim().isEmpty()) stringBuilder.append(region);
        // A part that is only spaces is skipped entirely, but a kept part such as " C " is
        // appended with its spaces intact, because trim is used only for the test.
        if (district != null && !district.trim().isEmpty()) stringBuilder.append(stringBuilder.length() > 0 ? sep : "").append(district);
        if (city != null && !city.trim().isEmpty()) stringBuilder.append(stringBuilder.length() > 0 ? sep : "").append(city);
        if (locality != null && !locality.trim().isEmpty()) stringBuilder.append(stringBuilder.length() > 0 ? sep : "").append(locality);
        if (street != null && !street.trim().isEmpty()) stringBuilder.append(stringBuilder.length() > 0 ? sep : "").append(street);
        if (build != null && !build.trim().isEmpty()) stringBuilder.append(stringBuilder.length() > 0 ? sep : "").append(build);
        // A null sep with two or more kept parts puts the text "null" between them, since
        // StringBuilder.append of a null String writes "null".
        return stringBuilder.toString();
    }

    public String getGpsCoordinates() {
        return gpsCoordinates;
    }

    public String getHowCome() {
        return howCome;
    }

    public String getId() {
        return id;
    }

    public String getInn() {
        return inn;
    }

    public String getKpp() {
        return kpp;
    }

    public String getLocality() {
        return locality;
    }

    public String getRegion() {
        return region;
    }

    public String getRnName() {
        return rnName;
    }

    public List<SigningAuthorityPerson> getSigningAuthorityPersons() {
        // Returned by reference as stored; null until setSigningAuthorityPersons is called.
        return signingAuthorityPersons;
    }

    public String getStreet() {
        return street;
    }

    public String getTillTime() {
        return tillTime;
    }

    public String getUploadingType() {
        return uploadingType;
    }

    public boolean isGP() {
        return isGP;
    }

    public boolean isPostpay() {
        return isPostpay;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClientsDocuments(String clientsDocuments) {
        this.clientsDocuments = clientsDocuments;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setGP(boolean GP) {
        isGP = GP;
    }

    public void setGpsCoordinates(String gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    public void setHowCome(String howCome) {
        this.howCome = howCome;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setPostpay(boolean postpay) {
        isPostpay = postpay;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRnName(String rnName) {
        this.rnName = rnName;
    }

    public void setSigningAuthorityPersons(List<SigningAuthorityPerson> signingAuthorityPersons) {
        this.signingAuthorityPersons = signingAuthorityPersons;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTillTime(String tillTime) { this.tillTime = tillTime; }

    public void setUploadingType(String uploadingType) {
        this.uploadingType = uploadingType;
    }

    @Override
    public String toString() {
        // contacts and signingAuthorityPersons print through their elements' own toString.
        return "ShippingRequisites{" +
                "rnName='" + rnName + '\'' +
                ", consignee='" + consignee + '\'' +
                ", region='" + region + '\'' +
                ", district='" + district + '\'' +
                ", city='" + city + '\'' +
                ", locality='" + locality + '\'' +
                ", street='" + street + '\'' +
                ", build='" + build + '\'' +
                ", howCome='" + howCome + '\'' +
                ", contacts=" + contacts +
                ", id='" + id + '\'' +
                ", inn='" + inn + '\'' +
                ", kpp='" + kpp + '\'' +
                ", gpsCoordinates='" + gpsCoordinates + '\'' +
                ", isPostpay=" + isPostpay + '\'' +
                ", signingAuthorityPersons=" + signingAuthorityPersons + '\'' +
                ", tillTime=" + tillTime + '\'' +
                ", clientsDocuments=" + clientsDocuments + '\'' +
                ", uploadingType=" + uploadingType + '\'' +
                ", isGP=" + isGP +
                '}';
    }

}
