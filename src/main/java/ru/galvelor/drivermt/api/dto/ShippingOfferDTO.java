/*
 * Carries a shipping offer with flat fields, a first place of shipping and a list of route DTOs,
 * and toModel converts it to a ShippingOffer, converting each route through
 * ShippingRouteDTO.toModel. The constructor sets only id and statusCode and the other fields come
 * from setters, so any field that is not set stays null. id and statusCode have no setters, so
 * they are fixed once the object is built.
 */
package ru.galvelor.drivermt.api.dto;

import app.shipping.ShippingOffer;

import java.util.List;

public class ShippingOfferDTO {
    private Integer id;
    private Integer totalPositions;
    private String totalTons;
    private String rate;
    private String date;
    private String dispatcher;
    private String dispatcherTel;
    private String waybillName;
    private String note;
    private Integer statusCode;

    /**
     * Left null by the constructor; only setShippingRoutesList fills it.
     */
    private List<ShippingRouteDTO> shippingRoutesList;
    // Первая точка маршрута
    private String firsPlaceOfShipping;

    /**
     * Passing null for either argument leaves that value null in the converted model.
     */
    public ShippingOfferDTO(Integer id, Integer statusCode) {
        this.id = id;
        this.statusCode = statusCode;
    }

    /**
     * Copies each scalar field, rate included, into the model through its matching setter, then
     * adds the routes.
     */
    public static ShippingOffer toModel(ShippingOfferDTO dto) {
        ShippingOffer shippingOffer = new ShippingOffer();
        shippingOffer.setId(dto.getId());
        shippingOffer.setStatusCode(dto.getStatusCode());
        shippingOffer.setTotalPositions(dto.getTotalPositions());
        shippingOffer.setTotalTons(dto.getTotalTons());
        shippingOffer.setRate(dto.getRate());
        shippingOffer.setDate(dto.getDate());
        shippingOffer.setDispatcher(dto.getDispatcher());
        shippingOffer.setDispatcherTel(dto.getDispatcherTel());
        shippingOffer.setWaybillName(dto.getWaybillName());
        shippingOffer.setNote(dto.getNote());
        shippingOffer.setFirstPlaceOfShipping(dto.getFirsPlaceOfShipping());
        List<ShippingRouteDTO> shippingRoutesList = dto.getShippingRoutesList();
        // shippingRoutesList must be non-null here, because the loop would throw on null; an empty
        // list gives an offer with no routes, and routes are added in list order.
        for (ShippingRouteDTO item : shippingRoutesList) {
            shippingOffer.addRoute(ShippingRouteDTO.toModel(item));
        }
        return shippingOffer;
    }

    public String getDate() {
        return date;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public String getDispatcherTel() {
        return dispatcherTel;
    }

    public String getFirsPlaceOfShipping() {
        return firsPlaceOfShipping;
    }

    public Integer getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getRate() {
        return rate;
    }

    public List<ShippingRouteDTO> getShippingRoutesList() {
        return shippingRoutesList;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Integer getTotalPositions() {
        return totalPositions;
    }

    public String getTotalTons() {
        return totalTons;
    }

    public String getWaybillName() {
        return waybillName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setDispatcherTel(String dispatcherTel) {
        this.dispatcherTel = dispatcherTel;
    }

    public void setFirsPlaceOfShipping(String firsPlaceOfShipping) {
        this.firsPlaceOfShipping = firsPlaceOfShipping;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setShippingRoutesList(List<ShippingRouteDTO> shippingRoutesList) {
        this.shippingRoutesList = shippingRoutesList;
    }

    public void setTotalPositions(Integer totalPositions) {
        this.totalPositions = totalPositions;
    }

    public void setTotalTons(String totalTons) {
        this.totalTons = totalTons;
    }

    public void setWaybillName(String waybillName) {
        this.waybillName = waybillName;
    }
}
