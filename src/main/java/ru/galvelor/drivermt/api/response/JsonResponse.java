package ru.galvelor.drivermt.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's reply: a status and its data. It travels as an Intent extra, so the data placed in
 * it must be Serializable too.
 */
public class JsonResponse<T> implements Serializable {

    public enum Status {
        @SerializedName("success") SUCCESS,
        @SerializedName("error") ERROR
    }

    private Status status;
    private T data;

    public JsonResponse() {
    }

    public JsonResponse(Status status) {
        this.status = status;
    }

    /**
     * Anything other than "success" counts as an error.
     */
    public void setStatus(String status) {
        this.status = "success".equals(status) ? Status.SUCCESS : Status.ERROR;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
