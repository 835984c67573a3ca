package com.vivo.mobilead.model;

/**
 * The result of one aggregation round, as AdResponseAggregator fills it.
 */
public class AdResponseData {
    public String requestId;
    public String positionId;
    /**
     * -1 until a source is selected, so a round with no response selects nothing.
     */
    public int selectedType = -1;
    public int expectedType = -1;
    public String token;
    public int price;
    public String errorCodes;
    public String sourceStatus;
    public String winType;
}
