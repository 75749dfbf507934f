/*
 * Wraps the ServerParams object that Gson reads from the properties key of a response.
 * getServerParams returns it as stored, or null when that key is absent.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerParams;
import com.google.gson.annotations.SerializedName;

public class ParametersResponse extends BaseResponse {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = -651127555187496645L;

    @SerializedName(value = "properties")
    private ServerParams mServerParams;

    public ServerParams getServerParams() {
        return this.mServerParams;
    }

}
