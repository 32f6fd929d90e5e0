/*
 * Immutable result holding a count of remaining requests and a recipient string. remainingRequests
 * is a boxed Integer, so it may be null and must be checked before unboxing; toString prints both
 * fields.
 */
package ru.galvelor.drivermt.api.response;

public class JobRequest implements Response {

    private final Integer remainingRequests;
    private final String recipient;

    public JobRequest(Integer remainingRequests, String recipient) {
        this.remainingRequests = remainingRequests;
        this.recipient = recipient;
    }

    public String getRecipient() {
        return recipient;
    }

    public Integer getRemainingRequests() {
        return remainingRequests;
    }

    @Override
    public String toString() {
        return "JobRequest{" +
                "remainingRequests=" + remainingRequests +
                ", recipient='" + recipient + '\'' +
                '}';
    }
}
