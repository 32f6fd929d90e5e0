package ru.galvelor.drivermt.api.response;

/**
 * The data of an error reply: the HTTP status, the server's own code and its message.
 */
public class ErrorResponseData implements Response {

    private Integer status;
    private Integer code;
    private String message;

    public ErrorResponseData() {
    }

    public ErrorResponseData(Integer status, Integer code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The server's message as a paragraph to append after a sentence, or nothing without one.
     */
    public String getFormattedMessage() {
        return message == null || message.isEmpty() ? "" : "\n\n" + message;
    }
}
