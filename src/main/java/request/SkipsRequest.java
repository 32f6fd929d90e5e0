/*
 * Holds a car's number and region as separate strings, whereas the login joins them into one. The
 * setters return this for chaining, and an unset field stays null.
 */
package request;

public class SkipsRequest extends ServiceRequest {

    private String autoNumber;
    private String autoRegion;

    public SkipsRequest setAutoNumber(String autoNumber) {
        this.autoNumber = autoNumber;
        return this;
    }

    public SkipsRequest setAutoRegion(String autoRegion) {
        this.autoRegion = autoRegion;
        return this;
    }

    public String getAutoNumber() {
        return autoNumber;
    }

    public String getAutoRegion() {
        return autoRegion;
    }
}
