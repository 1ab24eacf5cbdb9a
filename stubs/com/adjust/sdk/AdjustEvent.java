// Stand-in for the Adjust SDK (an ad-attribution service, not rebuilt here): an event with optional
// revenue and callback parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;

public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private final LinkedHashMap<String, String> callbackParameters = new LinkedHashMap<String, String>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    /**
     * Stores any key and value, null or empty too; the Adjust SDK drops an invalid parameter and
     * logs an error.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public String getEventToken() {
        return eventToken;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public LinkedHashMap<String, String> getCallbackParameters() {
        return callbackParameters;
    }
}
