/*
 * Holds a location priority, a minimum distance and an update interval in milliseconds, read
 * through getters only. Requests are assembled by the nested Builder, whose build passes its three
 * fields to the package-private constructor. Three presets run from HIGH priority with 0 distance
 * and 500 ms down to LOW with 500 distance and 5000 ms. equals and hashCode cover all three
 * fields.
 */
package app.location;

public class LocationRequest {

    public static final LocationRequest HIGH_ACCURACY = new Builder()
            .setPriority(Priority.HIGH)
            .setMinDistance(0)
            .setIntervalMillis(500)
            .build();

    public static final LocationRequest BALANCED_POWER = new Builder()
            .setPriority(Priority.MEDIUM)
            .setMinDistance(150)
            .setIntervalMillis(2500)
            .build();

    public static final LocationRequest LOW_POWER = new Builder()
            .setPriority(Priority.LOW)
            .setMinDistance(500)
            .setIntervalMillis(5000)
            .build();

    private long intervalMillis;
    private float minDistance;
    private Priority priority;

    /**
     * Arguments run priority, interval, distance, which is not the field order; Builder.build is
     * the caller that must match it.
     */
    LocationRequest(Priority aPriority, long anInterval, float aDistance) {
        this.intervalMillis = anInterval;
        this.minDistance = aDistance;
        this.priority = aPriority;
    }

    public Priority getPriority() {
        return priority;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Float.compare makes NaN equal to NaN but tells 0.0F from -0.0F, and those two zeros
        // still hash alike.
        var other = obj instanceof LocationRequest ? (LocationRequest) obj : null;
        return other != null
                && Float.compare(other.minDistance, minDistance) == 0
                && intervalMillis == other.intervalMillis
                && priority == other.priority;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(intervalMillis);
        // both zeros (0.0F and -0.0F) contribute 0
        result = 31 * result + (minDistance != 0.0F ? Float.floatToIntBits(minDistance) : 0);
        return 31 * result + priority.hashCode();
    }

    /**
     * Unset fields build as null priority, distance 0 and interval 0. build copies the current
     * values, so one Builder can yield several requests.
     */
    public static class Builder {

        private Priority priority;
        private float minDistance;
        private long intervalMillis;

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis, minDistance);
        }

        public Builder setPriority(Priority aPriority) {
            this.priority = aPriority;
            return this;
        }

        public Builder setMinDistance(float aMinDistance) {
            this.minDistance = aMinDistance;
            return this;
        }

        public Builder setIntervalMillis(long anInterval) {
            this.intervalMillis = anInterval;
            return this;
        }
    }
}
