/*
 * Carries a shipping bid as received, with flat fields plus a multi-line route text, and toModel
 * turns it into a ShippingBid model. The scalar fields are copied one to one; the route text is
 * then split by parseRoute into one ShippingRoute per line, each with an origin and a destination
 * taken from either side of an arrow marker. Fields are mutable and set through setters, so any
 * field that is not set stays null.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.ShippingBid;
import ru.galvelor.drivermt.api.response.ShippingRoute;

public class ShippingBidDTO {
    /**
     * Boxed Integers, so absent numeric values stay null rather than zero.
     */
    private Integer id;
    private Integer statusCode;
    private Integer totalPositions;
    private String totalTons;
    private String coast;
    private String date;
    private String dispatcher;
    private Integer dispatcherStatus;
    private String dispatcherTel;
    private String route;
    private String waybillName;
    private String note;
    private String appointedDriverFio;
    private String appointedCarNumber;

    /**
     * Appends one route to the bid for each line. routeText must not be null.
     */
    private static void parseRoute(String routeText, ShippingBid bid) {
        /*
        каждая строка: откуда ---> куда
         */
        String[] rawRoutes = routeText.split("\\r?\\n");
        // Lines may end in either "\n" or "\r\n", so no stray carriage return is left on a line;
        // an empty routeText yields one empty line and so one fallback route.
        for (String route : rawRoutes) {
            // "A ---> B" splits into "A " and " B", which are trimmed to "A" and "B".
            String[] rawRoute = route.split("--->");
            // Only exactly two parts count as a route; "A ---> B ---> C" with three parts, or a
            // line with no marker, goes to the else branch.
            if (rawRoute.length == 2) {
                bid.addShippingRoute(new ShippingRoute(rawRoute[0].trim(), rawRoute[1].trim()));
            } else {
                // The fallback keeps the whole untrimmed line as the destination and uses "???" as
                // the origin, so no line is dropped.
                bid.addShippingRoute(new ShippingRoute("???", route));
            }
        }
    }

    /**
     * Builds the model field by field and parses the route last, after every scalar field is set;
     * a null route text in the DTO throws at the split before the bid is returned.
     */
    public static ShippingBid toModel(ShippingBidDTO dto) {
        ShippingBid shippingBid = new ShippingBid();
        shippingBid.setId(dto.getId());
        shippingBid.setStatusCode(dto.getStatusCode());
        shippingBid.setTotalPositions(dto.getTotalPositions());
        shippingBid.setTotalTons(dto.getTotalTons());
        shippingBid.setCoast(dto.getCoast());
        shippingBid.setDate(dto.getDate());
        shippingBid.setDispatcher(dto.getDispatcher());
        shippingBid.setDispatcherStatus(dto.getDispatcherStatus());
        shippingBid.setDispatcherTel(dto.getDispatcherTel());
        shippingBid.setWaybillName(dto.getWaybillName());
        shippingBid.setNote(dto.getNote());
        shippingBid.setAppointedDriverFio(dto.getAppointedDriverFio());
        shippingBid.setAppointedCarNumber(dto.getAppointedCarNumber());
        // Routes are added in line order, so the first route passed to the model comes from the
        // first line of the text.
        parseRoute(dto.getRoute(), shippingBid);
        return shippingBid;
    }


    public String getAppointedCarNumber() {
        return appointedCarNumber;
    }

    public String getAppointedDriverFio() {
        return appointedDriverFio;
    }

    public String getCoast() {
        return coast;
    }

    public String getDate() {
        return date;
    }

    public String getDispatcher() {
        return dispatcher;
    }

    public Integer getDispatcherStatus() {
        return dispatcherStatus;
    }

    public String getDispatcherTel() {
        return dispatcherTel;
    }

    public Integer getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getRoute() {
        return route;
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

    public void setAppointedCarNumber(String appointedCarNumber) {
        this.appointedCarNumber = appointedCarNumber;
    }

    public void setAppointedDriverFio(String appointedDriverFio) {
        this.appointedDriverFio = appointedDriverFio;
    }

    public void setCoast(String coast) {
        this.coast = coast;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setDispatcherStatus(Integer dispatcherStatus) {
        this.dispatcherStatus = dispatcherStatus;
    }

    public void setDispatcherTel(String dispatcherTel) {
        this.dispatcherTel = dispatcherTel;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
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

    @Override
    public String toString() {
        return "ShippingBidDTO{" +
                "id=" + id +
                ", statusCode=" + statusCode +
                ", totalPositions=" + totalPositions +
                ", totalTons='" + totalTons + '\'' +
                ", coast='" + coast + '\'' +
                ", date='" + date + '\'' +
                ", dispatcher='" + dispatcher + '\'' +
                ", dispatcherStatus=" + dispatcherStatus +
                ", dispatcherTel='" + dispatcherTel + '\'' +
                ", route='" + route + '\'' +
                ", waybillName='" + waybillName + '\'' +
                ", note='" + note + '\'' +
                ", appointedDriverFio='" + appointedDriverFio + '\'' +
                ", appointedCarNumber='" + appointedCarNumber + '\'' +
                '}';
    }
}
