/*
 * Runs one driver-server call per incoming intent on the IntentService worker thread and
 * broadcasts the outcome back to the app. The intent's type names the ApiMethod, its
 * "RequestParam" extra carries the request object, and its action becomes the action of the reply
 * broadcast. Each switch branch executes its Retrofit call synchronously, converts success DTOs to
 * models, and on a non-2xx reply substitutes the parsed error body. Login and the warehouses
 * request also write to local storage (AppPreferences and the warehouse table). Whether an
 * exception occurred decides whether ApiClient is told to switch servers or to reset its request
 * count.
 */
package ru.galvelor.drivermt.api;

import app.api.ApiMethod;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import request.AvailableAutoRequest;
import request.AvailableDriversRequest;
import request.FcmTokenRequest;
import request.JobRequest;
import request.LastMileageRequest;
import request.LoginRequest;
import request.MileageRequest;
import request.ServerInfoRequest;
import request.ServiceRequest;
import request.ShippingBidStatusRequest;
import request.ShippingBidsRequest;
import request.ShippingHistoryRequest;
import request.ShippingMarkRequest;
import request.ShippingOffersRequest;
import request.ShippingReportRequest;
import request.ShippingRequisitesRequest;
import request.SkipsRequest;
import request.WarehousesRequest;

import app.shipping.Warehouse;

import app.storage.SkipDatabaseHelper;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Response;

import ru.galvelor.drivermt.ApplicationMT;
import ru.galvelor.drivermt.AppPreferences;
import ru.galvelor.drivermt.api.dto.AvailableAutoDTO;
import ru.galvelor.drivermt.api.dto.AvailableDriverDTO;
import ru.galvelor.drivermt.api.dto.JobRequestDTO;
import ru.galvelor.drivermt.api.dto.LastMileageDTO;
import ru.galvelor.drivermt.api.dto.LoginResultDTO;
import ru.galvelor.drivermt.api.dto.ServerInfoDTO;
import ru.galvelor.drivermt.api.dto.ShippingBidDTO;
import ru.galvelor.drivermt.api.dto.ShippingMarkDTO;
import ru.galvelor.drivermt.api.dto.ShippingOfferDTO;
import ru.galvelor.drivermt.api.dto.ShippingReportItemDTO;
import ru.galvelor.drivermt.api.dto.ShippingRequisitesDTO;
import ru.galvelor.drivermt.api.dto.SkipDTO;
import ru.galvelor.drivermt.api.response.ArrayListResponse;
import ru.galvelor.drivermt.api.response.ErrorResponseData;
import ru.galvelor.drivermt.api.response.JsonResponse;
import ru.galvelor.drivermt.api.response.LoginResult;
import ru.galvelor.drivermt.api.response.ShippingBidStatus;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import app.driver.ApiClient;

public class NetworkConnectionService extends IntentService {
    /**
     * IntentService uses this name for its single worker thread, so intents are handled one at a
     * time in arrival order.
     */
    public NetworkConnectionService() {
        super(NetworkConnectionService.class.getName());

        Log.i("NetworkConnectionSvc", "constructor");
    }

    /**
     * Called only after a successful login, so a login also refreshes the stored warehouse list. A
     * non-2xx reply is ignored without any broadcast. An IOException propagates to
     * onHandleIntent's catch, which turns the whole login into a -500 error even though the
     * session was already saved.
     */
    private void loadWarehouses(Integer deviceId) throws IOException {
        Response<JsonResponse<ArrayList<Warehouse>>> warehousesResponse = ApplicationMT.getApi().getWarehouses(deviceId).execute();
        if (warehousesResponse.isSuccessful()) {
            ArrayList<Warehouse> warehouseList = warehousesResponse.body().getData();
            // A fresh helper is created for each load. The server list is handed straight to
            // replaceWarehouses without conversion, since Warehouse is used as the model directly.
            SkipDatabaseHelper databaseHelper = new SkipDatabaseHelper(this);
            databaseHelper.replaceWarehouses(warehouseList);
        }
    }

    /**
     * Used for every non-2xx reply, whatever the endpoint. The body is always parsed as
     * ErrorResponseData. errorBody().string() consumes the stream, so it can be read only once. An
     * empty body makes Gson return null, and an error with no data is broadcast instead. A body
     * that is not JSON throws, which lands in the -500 branch of onHandleIntent.
     */
    private JsonResponse<? super ru.galvelor.drivermt.api.response.Response> parseErrorResponse(Response apiResponse) throws IOException {
        String responseJSON = apiResponse.errorBody().string();
        Gson jsonMapper = new Gson();
        // An anonymous TypeToken subclass keeps the generic argument ErrorResponseData, which
        // erasure would otherwise lose, so Gson can fill the nested data field.
        Type respType = new TypeToken<JsonResponse<ErrorResponseData>>() {}.getType();
        JsonResponse<? super ru.galvelor.drivermt.api.response.Response> errorResponse = jsonMapper.fromJson(responseJSON, respType);
        return errorResponse != null ? errorResponse : new JsonResponse<>(JsonResponse.Status.ERROR);
    }

    /**
     * ResponseCode is always 1, even for errors, so receivers have to check the status inside
     * ResponseData. The response travels as an extra, so JsonResponse and every model placed in
     * setData must survive intent marshalling. It carries the session, so only this app receives it.
     */
    private void broadcastResponse(String action, String responseType, JsonResponse<?> response) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        broadcastIntent.setPackage(getPackageName());
        // Android requires every category on an intent to appear in a receiver's filter, so
        // listeners must declare CATEGORY_DEFAULT to get these replies.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("ResponseCode", 1);
        // ResponseType carries the ApiMethod name, so a receiver that shares one action across
        // several methods can tell the replies apart.
        broadcastIntent.putExtra("ResponseType", responseType);
        broadcastIntent.putExtra("ResponseData", response);
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The result starts as SUCCESS with no data. Send-only branches keep it unchanged on
        // success, and any ApiMethod without a case below is broadcast in this state. The raw type
        // allows reassignment to whatever parseErrorResponse returns.
        JsonResponse response = new JsonResponse<>(JsonResponse.Status.SUCCESS);
        // Set only in the catch block. It decides whether the request counter in ApiClient is
        // reset after the switch.
        boolean errorOccurred = false;

        String action = intent.getAction();
        // This runs outside the try. A missing type throws NullPointerException and an unknown
        // name throws IllegalArgumentException; either one leaves onHandleIntent and no broadcast
        // is sent.
        ApiMethod method = ApiMethod.valueOf(intent.getType());

        try {
            // A missing extra gives null, which the branches then dereference. That
            // NullPointerException, or a ClassCastException from a request of the wrong subtype,
            // ends in the -500 branch. An intent with no extras at all fails here the same way.
            ServiceRequest requestParam = intent.getExtras().containsKey("RequestParam")? (ServiceRequest) intent.getExtras().get("RequestParam") : null;

            // There is no default branch. An ApiMethod constant without a case skips the network
            // entirely but still counts as a success for ApiClient.
            switch (method) {
                case GET_SERVER_INFO: {
                    ServerInfoRequest serverInfoRequest = (ServerInfoRequest) requestParam;
                    Response<JsonResponse<ServerInfoDTO>> serverInfoResponse = ApplicationMT.getApi().getServerInfo(
                            serverInfoRequest.getDeviceId()
                    ).execute();
                    if (serverInfoResponse.isSuccessful()) {
                        response.setData(ServerInfoDTO.toModel(serverInfoResponse.body().getData()));
                    } else {
                        response = this.parseErrorResponse(serverInfoResponse);
                    }
                    break;
                }
                case DO_LOGIN: {
                    LoginRequest loginRequest = (LoginRequest) requestParam;
                    Response<JsonResponse<LoginResultDTO>> loginResponse = ApplicationMT.getApi().login(
                            loginRequest.getAutoNumber(),
                            loginRequest.getPassword(),
                            loginRequest.getAppVersion()
                    ).execute();
                    if (loginResponse.isSuccessful()) {
                        // The device id and token are saved before the warehouses load. If that
                        // load then throws, the session stays stored while the broadcast reports
                        // an error.
                        LoginResult loginResult = LoginResultDTO.toModel(loginResponse.body().getData());
                        response.setData(loginResult);
                        AppPreferences appPreferences = AppPreferences.getInstance(this);
                        appPreferences.setDeviceId(loginResult.getDeviceId());
                        appPreferences.setToken(loginResult.getToken());
                        // The stored device id is converted to an Integer because the warehouses
                        // endpoint takes its device_id as an Integer.
                        loadWarehouses(Integer.valueOf(loginResult.getDeviceId()));
                    } else {
                        response = this.parseErrorResponse(loginResponse);
                    }
                    break;
                }
                case GET_SKIPS: {
                    SkipsRequest skipsRequest = (SkipsRequest) requestParam;
                    Response<JsonResponse<ArrayList<SkipDTO>>> skipsResponse = ApplicationMT.getApi().getSkips(
                            skipsRequest.getAutoNumber(),
                            skipsRequest.getAutoRegion()
                    ).execute();
                    if (skipsResponse.isSuccessful()) {
                        ArrayList<SkipDTO> dataList = skipsResponse.body().getData();
                        // Each DTO is converted in server order into an ArrayListResponse. An
                        // empty server list gives an empty result with SUCCESS status, not an
                        // error.
                        ArrayListResponse skipArrayList = new ArrayListResponse<>();
                        for (SkipDTO skipDTO : dataList) {
                            skipArrayList.add(SkipDTO.toModel(skipDTO));
                        }
                        response.setData(skipArrayList);
                    } else {
                        response = this.parseErrorResponse(skipsResponse);
                    }
                    break;
                }
                case GET_SHIPPING_REQUISITES: {
                    ShippingRequisitesRequest shippingRequisitesRequest = (ShippingRequisitesRequest) requestParam;
                    Response<JsonResponse<ArrayList<ShippingRequisitesDTO>>> shippingRequisitesResponse =
                            ApplicationMT.getApi().getShippingRequisites(
                                    shippingRequisitesRequest.getSkipId(),
                                    shippingRequisitesRequest.getWarehouseId()
                    ).execute();
                    if (shippingRequisitesResponse.isSuccessful()) {
                        ArrayList<ShippingRequisitesDTO> dataList = shippingRequisitesResponse.body().getData();
                        ArrayListResponse result = new ArrayListResponse<>();
                        for (ShippingRequisitesDTO requisitesDTO : dataList) {
                            result.add(ShippingRequisitesDTO.toModel(requisitesDTO));
                        }
                        response.setData(result);
                    } else {
                        response = this.parseErrorResponse(shippingRequisitesResponse);
                    }
                    break;
                }
                case SEND_FCM_TOKEN: {
                    FcmTokenRequest fcmTokenRequest = (FcmTokenRequest) requestParam;
                    Response<ResponseBody> sendFcmTokenResult = ApplicationMT.getApi().sendFcmToken(
                            fcmTokenRequest.getFcmToken()
                    ).execute();
                    // This branch does not parse the error body. A non-2xx reply becomes a bare
                    // ERROR with no data, unlike the other endpoints.
                    if (!sendFcmTokenResult.isSuccessful()) {
                        response = new JsonResponse<>(JsonResponse.Status.ERROR);
                    }
                    break;
                }
                case GET_SHIPPING_HISTORY: {
                    ShippingHistoryRequest shippingHistoryRequest = (ShippingHistoryRequest) requestParam;
                    // The request's dates and auto identity are forwarded unchanged. The result
                    // reuses SkipDTO conversion, so history entries have the same model type as
                    // current skips.
                    Response<JsonResponse<ArrayList<SkipDTO>>> shippingHistoryResponse = ApplicationMT.getApi().getShippingHistory(
                            shippingHistoryRequest.getAutoNumber(),
                            shippingHistoryRequest.getAutoRegion(),
                            shippingHistoryRequest.getDateSince(),
                            shippingHistoryRequest.getDateBy()
                    ).execute();
                    if (shippingHistoryResponse.isSuccessful()) {
                        ArrayList<SkipDTO> skipDTOS = shippingHistoryResponse.body().getData();
                        ArrayListResponse result = new ArrayListResponse<>();
                        for (SkipDTO skipDTO : skipDTOS) {
                            result.add(SkipDTO.toModel(skipDTO));
                        }
                        response.setData(result);
                    } else {
                        response = this.parseErrorResponse(shippingHistoryResponse);
                    }
                    break;
                }
                case GET_SHIPPING_BIDS: {
                    ShippingBidsRequest shippingBidsRequest = (ShippingBidsRequest) requestParam;
                    Response<JsonResponse<ArrayList<ShippingBidDTO>>> shippingBidsResponse = ApplicationMT.getApi().getShippingBids(
                            shippingBidsRequest.getDeviceId()
                    ).execute();
                    if (shippingBidsResponse.isSuccessful()) {
                        ArrayList<ShippingBidDTO> shippingBidDTOS = shippingBidsResponse.body().getData();
                        ArrayListResponse result = new ArrayListResponse<>();
                        for (ShippingBidDTO dto : shippingBidDTOS) {
                            result.add(ShippingBidDTO.toModel(dto));
                        }
                        response.setData(result);
                    } else {
                        response = this.parseErrorResponse(shippingBidsResponse);
                    }
                    break;
                }
                case SET_SHIPPING_BID_STATUS: {
                    ShippingBidStatusRequest shippingBidStatusRequest = (ShippingBidStatusRequest) requestParam;
                    Response<JsonResponse<Integer>> shippingBidStatusResponse = ApplicationMT.getApi().setShippingBidStatus(
                            shippingBidStatusRequest.getBidId(),
                            shippingBidStatusRequest.getStatus(),
                            shippingBidStatusRequest.getLatitude(),
                            shippingBidStatusRequest.getLongitude(),
                            shippingBidStatusRequest.getMessage(),
                            shippingBidStatusRequest.getDriverFio(),
                            shippingBidStatusRequest.getDriverId(),
                            shippingBidStatusRequest.getAutoId(),
                            shippingBidStatusRequest.getAutoNumber(),
                            shippingBidStatusRequest.getTlt()
                    ).execute();
                    if (shippingBidStatusResponse.isSuccessful()) {
                        // The server returns only an Integer. The driver name and auto number are
                        // copied from the request so that receivers know whose status change the
                        // reply confirms.
                        ShippingBidStatus setBidStatusResult = new ShippingBidStatus(
                            shippingBidStatusResponse.body().getData(),
                            shippingBidStatusRequest.getDriverFio(),
                            shippingBidStatusRequest.getAutoNumber()
                        );
                        response.setData(setBidStatusResult);
                    } else {
                        response = this.parseErrorResponse(shippingBidStatusResponse);
                    }
                    break;
                }
                case GET_AVAILABLE_AUTO: {
                    AvailableAutoRequest availableAutoRequest = (AvailableAutoRequest) requestParam;
                    Response<JsonResponse<ArrayList<AvailableAutoDTO>>> availableAutoResponse = ApplicationMT.getApi().getAvailableAuto(
                            availableAutoRequest.getDeviceId()
                    ).execute();
                    if (availableAutoResponse.isSuccessful()) {
                        ArrayList<AvailableAutoDTO> availableAutoDTOS = availableAutoResponse.body().getData();
                        ArrayListResponse result = new ArrayListResponse<>();
                        for (AvailableAutoDTO availableAutoDTO : availableAutoDTOS) {
                            result.add(AvailableAutoDTO.toModel(availableAutoDTO));
                        }
                        response.setData(result);
                    } else {
                        response = this.parseErrorResponse(availableAutoResponse);
                    }
                    break;
                }
                case GET_AVAILABLE_DRIVERS: {
                    AvailableDriversRequest availableDriversRequest = (AvailableDriversRequest) requestParam;
                    Response<JsonResponse<ArrayList<AvailableDriverDTO>>> availableDriversResponse = ApplicationMT.getApi().getAvailableDrivers(
                            availableDriversRequest.getDeviceId()
                    ).execute();
                    if (availableDriversResponse.isSuccessful()) {
                        ArrayList<AvailableDriverDTO> availableDriverDTOS = availableDriversResponse.body().getData();
                        ArrayListResponse result = new ArrayListResponse<>();
                        for (AvailableDriverDTO driverDTO : availableDriverDTOS) {
                            result.add(AvailableDriverDTO.toModel(driverDTO));
                        }
                        response.setData(result);
                    } else {
                        response = this.parseErrorResponse(availableDriversResponse);
                    }
                    break;
                }
                case GET_SHIPPING_REPORT: {
                    ShippingReportRequest shippingReportRequest = (ShippingReportRequest) requestParam;
                    Response<JsonResponse<ArrayList<ShippingReportItemDTO>>> shippingReportResponse = ApplicationMT.getApi().getShippingReport(
                            shippingReportRequest.getDeviceId(),
                            shippingReportRequest.getMonthOffset()
                    ).execute();
                    if (shippingReportResponse.isSuccessful()) {
                        ArrayList<ShippingReportItemDTO> shippingReportItemDTOS = shippingReportResponse.body().getData();
                        ArrayListResponse result = new ArrayListResponse<>();
                        for (ShippingReportItemDTO reportItemDTO : shippingReportItemDTOS) {
                            result.add(ShippingReportItemDTO.toModel(reportItemDTO));
                        }
                        response.setData(result);
                    } else {
                        response = this.parseErrorResponse(shippingReportResponse);
                    }
                    break;
                }
                case ADD_SHIPPING_MARK: {
                    ShippingMarkRequest shippingMarkRequest = (ShippingMarkRequest) requestParam;
                    Response<JsonResponse<ShippingMarkDTO>> shippingMarkResponse = ApplicationMT.getApi().addShippingMark(
                            shippingMarkRequest.getSkipId(),
                            shippingMarkRequest.getWaybill(),
                            shippingMarkRequest.getWaybillId(),
                            shippingMarkRequest.getShippingReqId(),
                            shippingMarkRequest.getConsignee(),
                            shippingMarkRequest.getAddress()
                    ).execute();
                    if (shippingMarkResponse.isSuccessful()) {
                        ShippingMarkDTO shippingMarkDTO = shippingMarkResponse.body().getData();
                        // One mark comes back as a single model rather than a list.
                        response.setData(ShippingMarkDTO.toModel(shippingMarkDTO));
                    } else {
                        response = this.parseErrorResponse(shippingMarkResponse);
                    }
                    break;
                }
                case DO_JOB_REQUEST: {
                    JobRequest jobRequest = (JobRequest) requestParam;
                    Response<JsonResponse<JobRequestDTO>> jobResponse = ApplicationMT.getApi().doJobRequest(
                            jobRequest.getDeviceId(),
                            jobRequest.getMessage()
                    ).execute();
                    if (jobResponse.isSuccessful()) {
                        response.setData(JobRequestDTO.toModel(jobResponse.body().getData()));
                    } else {
                        response = this.parseErrorResponse(jobResponse);
                    }
                    break;
                }
                case GET_SHIPPING_OFFERS: {
                    ShippingOffersRequest shippingOffersRequest = (ShippingOffersRequest) requestParam;
                    Integer deviceId = shippingOffersRequest.getDeviceId();
                    String warehouseId = shippingOffersRequest.getWarehouseId();
                    // The device id and warehouse id are read into locals first and sent exactly
                    // as given. A null warehouse id is left out of the query.
                    Response<JsonResponse<ArrayList<ShippingOfferDTO>>> shippingOffersResponse = ApplicationMT.getApi().getShippingOffers(
                            deviceId,
                            warehouseId
                    ).execute();
                    if (shippingOffersResponse.isSuccessful()) {
                        ArrayList<ShippingOfferDTO> shippingOfferDTOS = shippingOffersResponse.body().getData();
                        ArrayListResponse result = new ArrayListResponse<>();
                        for (ShippingOfferDTO shippingOfferDTO : shippingOfferDTOS) {
                            result.add(ShippingOfferDTO.toModel(shippingOfferDTO));
                        }
                        response.setData(result);
                    } else {
                        response = this.parseErrorResponse(shippingOffersResponse);
                    }
                    break;
                }
                case GET_WAREHOUSES: {
                    WarehousesRequest warehousesRequest = (WarehousesRequest) requestParam;
                    Response<JsonResponse<ArrayList<Warehouse>>> warehousesResponse = ApplicationMT.getApi().getWarehouses(
                        warehousesRequest.getDeviceId()
                        ).execute();
                    if (warehousesResponse.isSuccessful()) {
                        ArrayList<Warehouse> warehouseList = warehousesResponse.body().getData();
                        // Writes the list to the local database before the broadcast, just as
                        // loadWarehouses does after login, so stored warehouses match what
                        // receivers get.
                        SkipDatabaseHelper databaseHelper = new SkipDatabaseHelper(this);
                        databaseHelper.replaceWarehouses(warehouseList);
                        ArrayListResponse<Warehouse> warehouses = new ArrayListResponse<>();
                        // Copies the items into an ArrayListResponse without conversion, because
                        // Warehouse objects serve as both DTO and model.
                        for (Warehouse warehouse : warehouseList) {
                          warehouses.add(warehouse);
                        }
                        response.setData(warehouses);
                    } else {
                        response = this.parseErrorResponse(warehousesResponse);
                    }
                    break;
                }
                case GET_LAST_MILEAGE: {
                    LastMileageRequest lastMileageRequest = (LastMileageRequest) requestParam;
                    Response<JsonResponse<LastMileageDTO>> lastMileageResponse = ApplicationMT.getApi().getLastMileage(
                            lastMileageRequest.getDeviceId(),
                            lastMileageRequest.getAutoNumber()
                    ).execute();
                    if (lastMileageResponse.isSuccessful()) {
                        JsonResponse<LastMileageDTO> apiResponse = lastMileageResponse.body();
                        Object lastMileage = null;
                        // Only this branch checks for null data. A reply without a mileage gives
                        // SUCCESS with null data instead of failing inside toModel.
                        if (apiResponse.getData() != null) {
                            lastMileage = LastMileageDTO.toModel(apiResponse.getData());
                        }
                        response.setData(lastMileage);
                    } else {
                        response = this.parseErrorResponse(lastMileageResponse);
                    }
                    break;
                }
                case SEND_MILEAGE: {
                    MileageRequest mileageRequest = (MileageRequest) requestParam;
                    Response<ResponseBody> sendMileageResponse = ApplicationMT.getApi().sendMileage(
                            mileageRequest.getDeviceId(),
                            mileageRequest.getAutoNumber(),
                            mileageRequest.getMileage()
                    ).execute();
                    // A successful send adds no data and leaves the initial SUCCESS. Unlike
                    // SEND_FCM_TOKEN, a failure here parses the server's error body.
                    if (!sendMileageResponse.isSuccessful()) {
                        response = this.parseErrorResponse(sendMileageResponse);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Catches I/O failures from execute(), bad or missing request extras, and error bodies
            // Gson cannot parse. All of them are reported the same way.
            errorOccurred = true;
            // Only exceptions reach this call. HTTP error replies count as completed requests and
            // go to resetRequestCount instead.
            ApiClient.switchServerOnLimit();
            response = new JsonResponse<>(JsonResponse.Status.ERROR);
            ErrorResponseData data = new ErrorResponseData();
            // Both status and code are -500, which receivers can use to tell a local failure from
            // a server error. The message is the exception's and may be null.
            data.setStatus(-500);
            data.setCode(-500);
            data.setMessage(e.getMessage());
            response.setData(data);
        }

        if (!errorOccurred) {
            // Runs after every pass through the switch that threw nothing, whether the server
            // answered with success or an error code.
            ApiClient.resetRequestCount();
        }

        // Every intent whose type resolves produces exactly one broadcast: data, a parsed server
        // error, or the -500 local error.
        this.broadcastResponse(action, method.name(), response);
    }
}
