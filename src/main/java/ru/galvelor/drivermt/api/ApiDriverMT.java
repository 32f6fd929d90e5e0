/*
 * Declares the Retrofit endpoints of the driver server. Paths under /driver/public are used before
 * a session exists (server info, registration, login), and the rest sit under /driver/private.
 * Each method only builds a Call. NetworkConnectionService runs it synchronously with execute() on
 * its worker thread. Most replies are wrapped in JsonResponse with a typed data payload. The three
 * send-only endpoints return a raw ResponseBody, whose callers check only the HTTP status. Every
 * path starts with "/", so Retrofit resolves it against the host of the base URL and drops any
 * path the base URL carries.
 */
package ru.galvelor.drivermt.api;

import app.shipping.Warehouse;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.galvelor.drivermt.api.dto.AvailableAutoDTO;
import ru.galvelor.drivermt.api.dto.AvailableDriverDTO;
import ru.galvelor.drivermt.api.dto.JobRequestDTO;
import ru.galvelor.drivermt.api.dto.LastMileageDTO;
import ru.galvelor.drivermt.api.dto.LoginResultDTO;
import ru.galvelor.drivermt.api.dto.RegistrationResultDTO;
import ru.galvelor.drivermt.api.dto.ServerInfoDTO;
import ru.galvelor.drivermt.api.dto.ShippingBidDTO;
import ru.galvelor.drivermt.api.dto.ShippingMarkDTO;
import ru.galvelor.drivermt.api.dto.ShippingOfferDTO;
import ru.galvelor.drivermt.api.dto.ShippingReportItemDTO;
import ru.galvelor.drivermt.api.dto.ShippingRequisitesDTO;
import ru.galvelor.drivermt.api.dto.SkipDTO;
import ru.galvelor.drivermt.api.dto.SkipPositionDTO;
import ru.galvelor.drivermt.api.response.JsonResponse;

public interface ApiDriverMT {
    @GET("/driver/public/server-info")
    Call<JsonResponse<ServerInfoDTO>> getServerInfo(
            @Query("device_id") String deviceId
    );

    @FormUrlEncoded
    @POST("/driver/public/registration")
    Call<JsonResponse<RegistrationResultDTO>> registration(
            @Field("auto_number") String autoNumber,
            @Field("imei") String imei,
            @Field("fio") String fio,
            @Field("telephone_number") String personalPhone,
            @Field("sim_number") String simNumber,
            @Field("inn") String driverINN,
            @Field("device_model") String deviceModel,
            @Field("fcm_token") String fcmToken
    );

    /**
     * On success the service reads the device id and token from the returned LoginResultDTO and
     * stores them in AppPreferences.
     */
    @FormUrlEncoded
    @POST("/driver/public/auth/login")
    Call<JsonResponse<LoginResultDTO>> login(
            @Field("auto_number") String autoNumber,
            @Field("password") String password,
            @Field("app_version") String appVersion
    );

    /**
     * The reply reuses LoginResultDTO, the same payload type as login.
     */
    @FormUrlEncoded
    @POST("/driver/private/auto")
    Call<JsonResponse<LoginResultDTO>> changeAuto(
            @Field("auto_number") String autoNumber,
            @Field("auto_region") String autoRegion
    );

    @GET("/driver/private/skips")
    Call<JsonResponse<ArrayList<SkipDTO>>> getSkips(
            @Query("auto_number") String autoNumber,
            @Query("auto_region") String autoRegion
    );

    /**
     * skip_id is substituted into the URL path, so it cannot be null. Here it is an Integer, while
     * addShippingMark sends it as a Long.
     */
    @GET("/driver/private/skip/{skip_id}/shipping-requisites")
    Call<JsonResponse<ArrayList<ShippingRequisitesDTO>>> getShippingRequisites(
            @Path("skip_id") Integer skipId,
            @Query("warehouse_id") String warehouseId
    );

    @GET("/driver/private/skip/{skip_id}")
    Call<JsonResponse<ArrayList<SkipPositionDTO>>> getSkipPositions(
            @Path("skip_id") Integer skipId,
            @Query("warehouse_id") String warehouseId
    );

    @FormUrlEncoded
    @POST("/driver/private/shipping_mark")
    Call<JsonResponse<ShippingMarkDTO>> addShippingMark(
            @Field("skip_id") Long skipId,
            @Field("waybill") String waybill,
            @Field("waybill_id") String waybillId,
            @Field("shipping_req_id") String shippingReqId,
            @Field("consignee") String consignee,
            @Field("address") String address
    );

    @GET("/driver/private/available-drivers")
    Call<JsonResponse<ArrayList<AvailableDriverDTO>>> getAvailableDrivers(
            @Query("device_id") Integer deviceId
    );

    @GET("/driver/private/auto")
    Call<JsonResponse<ArrayList<AvailableAutoDTO>>> getAvailableAuto(
            @Query("device_id") Integer deviceId
    );

    /**
     * The reply data is a single Integer. The service pairs it with the driver name and auto
     * number from the request before broadcasting.
     */
    @FormUrlEncoded
    @POST("/driver/private/shipping-bid/status")
    Call<JsonResponse<Integer>> setShippingBidStatus(
            @Field("bid_id") Integer bidId,
            @Field("status") Integer bidStatus,
            @Field("latitude") Double lat,
            @Field("longitude") Double lon,
            @Field("message") String message,
            @Field("driver_fio") String driverFIO,
            @Field("driver_id") String driverId,
            @Field("auto_id") String autoId,
            @Field("auto_number") String autoNumber,
            @Field("tlt") String tlt
    );

    /**
     * The two dates are primitive longs, so they are always sent, and a caller has no way to omit
     * them.
     */
    @GET("/driver/private/shipping-history")
    Call<JsonResponse<ArrayList<SkipDTO>>> getShippingHistory(
        @Query("auto_number") String autoNumber,
        @Query("auto_region") String autoRegion,
        @Query("date_since") long dateSince,
        @Query("date_by") long dateBy
    );

    @GET("/driver/private/shipping-bids")
    Call<JsonResponse<ArrayList<ShippingBidDTO>>> getShippingBids(
        @Query("device_id") Integer deviceId
    );

    /**
     * month_offset picks which month the report covers, relative to the current one.
     */
    @GET("/driver/private/shipping-report")
    Call<JsonResponse<ArrayList<ShippingReportItemDTO>>> getShippingReport(
        @Query("device_id") Integer deviceId,
        @Query("month_offset") Integer monthOffset
    );

    @FormUrlEncoded
    @POST("/driver/private/job-request")
    Call<JsonResponse<JobRequestDTO>> doJobRequest(
        @Field("device_id") Integer deviceId,
        @Field("message") String message
    );

    @GET("/driver/private/shipping-offers")
    Call<JsonResponse<ArrayList<ShippingOfferDTO>>> getShippingOffers(
        @Query("device_id") Integer deviceId,
        @Query("warehouse_id") String warehouseId
    );

    @GET("/driver/private/warehouses")
    Call<JsonResponse<ArrayList<Warehouse>>> getWarehouses(
        @Query("device_id") Integer deviceId
    );

    /**
     * GET and POST share the /auto/mileage path and are told apart only by the HTTP method: this
     * one reads the last value, and sendMileage writes a new one.
     */
    @GET("/driver/private/auto/mileage")
    Call<JsonResponse<LastMileageDTO>> getLastMileage(
        @Query("device_id") Integer deviceId,
        @Query("auto_number") String autoNumber
    );

    /**
     * Returns a raw body because nothing is read from a successful reply.
     */
    @FormUrlEncoded
    @POST("/driver/private/auto/mileage")
    Call<ResponseBody> sendMileage(
        @Field("device_id") Integer deviceId,
        @Field("auto_number") String autoNumber,
        @Field("mileage") Integer mileage
    );

    @FormUrlEncoded
    @POST("/driver/private/photo-sent")
    Call<ResponseBody> sendSentArchiveName(
        @Field("archive_name") String archiveName,
        @Field("skip_id") String skipId
    );

    @FormUrlEncoded
    @POST("/driver/private/fcm-token")
    Call<ResponseBody> sendFcmToken(
        @Field("fcm_token") String fcmToken
    );

    /**
     * The mark id goes into the path while the coordinates go into the form body. Accuracy is a
     * Short, so it must fit in 16 bits.
     */
    @FormUrlEncoded
    @POST("/driver/private/shipping_mark/{mark_id}/location")
    Call<JsonResponse<Long>> setLocationOfShippingMark(
        @Path("mark_id") Long markId,
        @Field("skip_id") Long skipId,
        @Field("latitude") Double lat,
        @Field("longitude") Double lon,
        @Field("accuracy") Short accuracy
    );
}
