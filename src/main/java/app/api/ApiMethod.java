/*
 * Names each server API operation as an enum constant and supplies one static factory per
 * operation that builds the matching request object. The constants and factories are not linked in
 * code: choosing a constant creates nothing, so a caller pairs a constant with the factory whose
 * name mirrors it, such as DO_LOGIN with loginRequest. Each factory takes no arguments and returns
 * the instance straight from its no-argument constructor, so anything the request needs beyond its
 * defaults is set by the caller afterwards.
 */
package app.api;

import request.AvailableAutoRequest;
import request.AvailableDriversRequest;
import request.FcmTokenRequest;
import request.JobRequest;
import request.LastMileageRequest;
import request.LoginRequest;
import request.MileageRequest;
import request.ServerInfoRequest;
import request.ShippingBidStatusRequest;
import request.ShippingBidsRequest;
import request.ShippingHistoryRequest;
import request.ShippingMarkRequest;
import request.ShippingOffersRequest;
import request.ShippingReportRequest;
import request.ShippingRequisitesRequest;
import request.SkipsRequest;
import request.WarehousesRequest;

/**
 * Constants get ordinals in declaration order, so inserting or reordering entries changes
 * ordinal() and compareTo results for any code that stores or compares them.
 */
public enum ApiMethod {
    GET_SERVER_INFO,        // информация о сервере
    DO_LOGIN,               // логин в приложение
    GET_SKIPS,
    GET_SHIPPING_REQUISITES,// запрос реквизитов
    SEND_FCM_TOKEN,         // отсылка FCM токена
    GET_SHIPPING_HISTORY,   // история отгрузок
    SET_SHIPPING_BID_STATUS,// статус заявки
    GET_SHIPPING_BIDS,      // заявки
    GET_AVAILABLE_AUTO,
    GET_AVAILABLE_DRIVERS,  // доступные водители
    GET_SHIPPING_REPORT,    // отчет отгрузки
    ADD_SHIPPING_MARK,      // метка отгрузки
    DO_JOB_REQUEST,         // запрос работы
    GET_SHIPPING_OFFERS,    // предлагаемые транспортные задачи
    GET_WAREHOUSES,
    GET_LAST_MILEAGE,       // последние показания пробега
    SEND_MILEAGE,           // отсылка показаний одометра
    /**
     * The lone semicolon ends the constant list and must stay because static methods follow; the
     * trailing comma before it is legal Java.
     */
    ;

    /**
     * Every factory returns a new request object per call, of the class that
     * NetworkConnectionService reads for that method.
     */
    public static ServerInfoRequest serverInfoRequest() {
        return new ServerInfoRequest();
    }

    public static LoginRequest loginRequest() {
        return new LoginRequest();
    }

    public static SkipsRequest skipsRequest() {
        return new SkipsRequest();
    }

    public static ShippingRequisitesRequest shippingRequisitesRequest() {
        return new ShippingRequisitesRequest();
    }

    /**
     * Named after the SEND_FCM_TOKEN constant rather than its return class, as sendMileageRequest
     * follows SEND_MILEAGE and addShippingMarkRequest follows ADD_SHIPPING_MARK.
     */
    public static FcmTokenRequest sendFcmTokenRequest() {
        return new FcmTokenRequest();
    }

    public static ShippingHistoryRequest shippingHistoryRequest() {
        return new ShippingHistoryRequest();
    }

    public static ShippingBidStatusRequest shippingBidStatusRequest() {
        return new ShippingBidStatusRequest();
    }

    public static ShippingBidsRequest shippingBidsRequest() {
        return new ShippingBidsRequest();
    }

    public static AvailableAutoRequest availableAutoRequest() {
        return new AvailableAutoRequest();
    }

    public static AvailableDriversRequest availableDriversRequest() {
        return new AvailableDriversRequest();
    }

    public static ShippingReportRequest shippingReportRequest() {
        return new ShippingReportRequest();
    }

    public static ShippingMarkRequest addShippingMarkRequest() {
        return new ShippingMarkRequest();
    }

    public static JobRequest jobRequest() {
        return new JobRequest();
    }

    public static ShippingOffersRequest shippingOffersRequest() {
        return new ShippingOffersRequest();
    }

    public static WarehousesRequest warehousesRequest() {
        return new WarehousesRequest();
    }

    public static LastMileageRequest lastMileageRequest() {
        return new LastMileageRequest();
    }

    public static MileageRequest sendMileageRequest() {
        return new MileageRequest();
    }
}
