package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body sending a manufacturer string under company_name and a model string under
 * model_name.
 */
public class SaveDeviceInfoRequest {

    @SerializedName("company_name")
    private String mManufacturer;

    @SerializedName("model_name")
    private String mModel;

    public SaveDeviceInfoRequest(final String manufacturer, final String model) {
        mManufacturer = manufacturer;
        mModel = model;
    }
}
