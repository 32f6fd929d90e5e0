package app.api;

import requests.AddShippingMarkRequest;
import requests.AvailableAutoRequest;
import requests.AvailableAutoRequest2;
import requests.AvailableDriversRequest;
import requests.AvailableDriversRequest2;
import requests.JobRequest2;
import requests.JobRequest3;
import requests.LastMileageRequest;
import requests.LastMileageRequest2;
import requests.LoginRequest;
import requests.MileageRequest;
import requests.ServerInfoRequest;
import requests.ShippingBidStatusRequest;
import requests.ShippingMarkRequest;
import requests.ShippingOffersRequest;
import requests.SkipsRequest;

/**
 * Plain constants with no fields. No code here ties a constant to a factory below, so adding or
 * reordering constants only changes their ordinal values.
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
    ;

    /**
     * Every factory returns a new request object per call. The declared return type, not the
     * method name, tells which request class comes back.
     */
    public static AvailableAutoRequest createServerInfoRequest() {
        return new AvailableAutoRequest();
    }

    public static AvailableDriversRequest createLoginRequest() {
        return new AvailableDriversRequest();
    }

    public static JobRequest2 createSkipsRequest() {
        return new JobRequest2();
    }

    public static LastMileageRequest createShippingRequisitesRequest() {
        return new LastMileageRequest();
    }

    public static LoginRequest createSendFcmTokenRequest() {
        return new LoginRequest();
    }

    public static MileageRequest createShippingHistoryRequest() {
        return new MileageRequest();
    }

    public static ServerInfoRequest createShippingBidStatusRequest() {
        return new ServerInfoRequest();
    }

    public static ShippingBidStatusRequest createShippingBidsRequest() {
        return new ShippingBidStatusRequest();
    }

    public static AvailableAutoRequest2 createAvailableAutoRequest() {
        return new AvailableAutoRequest2();
    }

    public static AvailableDriversRequest2 createAvailableDriversRequest() {
        return new AvailableDriversRequest2();
    }

    public static ShippingMarkRequest createShippingReportRequest() {
        return new ShippingMarkRequest();
    }

    public static AddShippingMarkRequest createAddShippingMarkRequest() {
        return new AddShippingMarkRequest();
    }

    public static JobRequest3 createJobRequest() {
        return new JobRequest3();
    }

    public static ShippingOffersRequest createShippingOffersRequest() {
        return new ShippingOffersRequest();
    }

    /**
     * This returns SkipsRequest, and createSkipsRequest returns JobRequest2. Callers depend on
     * these declared types.
     */
    public static SkipsRequest createWarehousesRequest() {
        return new SkipsRequest();
    }

    public static LastMileageRequest2 createLastMileageRequest() {
        return new LastMileageRequest2();
    }
}
