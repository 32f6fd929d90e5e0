/*
 * Immutable pair of a remaining-request count and a recipient, copied into a JobRequest model by
 * toModel.
 */
package ru.galvelor.drivermt.api.dto;

import ru.galvelor.drivermt.api.response.JobRequest;

public class JobRequestDTO {
    private final Integer remainingRequests;
    private final String recipient;

    /**
     * remainingRequests is a boxed Integer, so it can hold null; toModel forwards it without
     * supplying any default.
     */
    public JobRequestDTO(Integer remainingRequests, String recipient) {
        this.remainingRequests = remainingRequests;
        this.recipient = recipient;
    }

    public static JobRequest toModel(JobRequestDTO dto) {
        return new JobRequest(dto.getRemainingRequests(), dto.getRecipient());
    }

    public String getRecipient() {
        return recipient;
    }

    public Integer getRemainingRequests() {
        return remainingRequests;
    }

    @Override
    public String toString() {
        return "JobRequestDTO{" +
                "remainingRequests=" + remainingRequests +
                ", recipient='" + recipient + '\'' +
                '}';
    }
}
