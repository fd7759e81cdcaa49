/*
 * Reads the deviceId and endPointARN strings from a token-registration reply; either is null when
 * its key is missing.
 */
package net.mivanor.model.api;

import com.google.gson.annotations.SerializedName;

public class TokenRegistrationResponse {
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("endPointARN")
    private String endPointARN;

    public String getDeviceId() {
        return deviceId;
    }

    public String getEndPointARN() {
        return endPointARN;
    }
}
