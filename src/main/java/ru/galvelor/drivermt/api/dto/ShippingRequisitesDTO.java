/*
 * Holds the shipping requisites as plain fields filled through setters, and toModel copies them
 * into a new ShippingRequisites. Most values pass across one to one through the model's setters.
 * The exception is the integer highlights mask, which the model never receives: the private
 * isPostPay and isGP test single bits of it, and toModel hands only those two booleans over.
 * toString renders every field, including the raw mask, as one text line.
 */
package ru.galvelor.drivermt.api.dto;

import java.util.List;

import ru.galvelor.drivermt.api.response.ShippingRequisites;

public class ShippingRequisitesDTO {

    private String build;
    private String city;
    private String clientsDocuments;
    private String consignee;
    private List<Contact> contacts;
    private String district;
    private String gpsCoordinates;
    /**
     * Bit mask read only through isPostPay and isGP; any bits other than the values 1 and 4 are
     * ignored by this class and are lost on conversion.
     */
    private int highlights;
    private String howCome;
    private String id;
    private String inn;
    private String kpp;
    private String locality;
    private String region;
    private String rnName;
    private List<SigningAuthorityPerson> signingAuthorityPersons;
    private String street;
    private String tillTime;
    private String uploadingType;

    /**
     * Builds the model by calling one setter per value, so the dto argument must not be null; list
     * fields are passed on exactly as the getters return them, null included.
     */
    public static ShippingRequisites toModel(ShippingRequisitesDTO dto) {
        ShippingRequisites model = new ShippingRequisites();

        model.setConsignee(dto.getConsignee());
        model.setRnName(dto.getRnName());
        model.setRegion(dto.getRegion());
        model.setDistrict(dto.getDistrict());
        model.setCity(dto.getCity());
        model.setLocality(dto.getLocality());
        model.setStreet(dto.getStreet());
        model.setBuild(dto.getBuild());
        model.setHowCome(dto.getHowCome());
        model.setContacts(dto.getContacts());
        model.setId(dto.getId());
        model.setInn(dto.getInn());
        model.setKpp(dto.getKpp());
        model.setGpsCoordinates(dto.getGpsCoordinates());
        // Worked example: highlights 5 (binary 101) gives postpay true and GP true, 4 gives only
        // GP, and 2 gives neither because neither tested bit is set.
        model.setPostpay(dto.isPostPay());
        model.setGP(dto.isGP());
        model.setSigningAuthorityPersons(dto.getSigningAuthorityPersons());
        model.setTillTime(dto.getTillTime());
        model.setClientsDocuments(dto.getClientsDocuments());
        model.setUploadingType(dto.getUploadingType());

        return model;
    }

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

    public List<Contact> getContacts() {
        return contacts;
    }

    public String getDistrict() {
        return district;
    }

    public String getGpsCoordinates() {
        return gpsCoordinates;
    }

    public int getHighlights() {
        return highlights;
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

    /**
     * The masked result is either 0 or 4, so the comparison is a plain test of whether that one
     * bit is set.
     */
    private boolean isGP() {
        return (highlights & HIGHLIGHT_GP) > 0;
    }

    /**
     * The masked result is either 0 or 1, so any odd highlights value reports post-payment.
     */
    private boolean isPostPay() {
        return (highlights & HIGHLIGHT_POST_PAY) > 0;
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

    public void setGpsCoordinates(String gpsCoordinates) {
        this.gpsCoordinates = gpsCoordinates;
    }

    /**
     * Accepts any int; only the bits with values 1 and 4 change what toModel produces.
     */
    public void setHighlights(int highlights) {
        this.highlights = highlights;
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

    public void setTillTime(String tillTime) {
        this.tillTime = tillTime;
    }

    public void setUploadingType(String uploadingType) {
        this.uploadingType = uploadingType;
    }

    /**
     * Shows the raw highlights number rather than the decoded flags, so both bits appear combined
     * in one value.
     */
    @Override
    public String toString() {
        return "ShippingRequisitesDTO{" +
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
                ", signingAuthorityPersons='" + signingAuthorityPersons + '\'' +
                ", tillTime=" + tillTime +
                "', clientsDocuments=" + clientsDocuments +
                "', uploadingType=" + uploadingType +
                "', highlights=" + highlights +
                '}';
    }

    /**
     * Bit values tested against highlights; they must remain distinct single bits, or isGP and
     * isPostPay would also react to each other's flag.
     */
    private static final int HIGHLIGHT_POST_PAY = 1;
    private static final int HIGHLIGHT_GP = 4;
}
