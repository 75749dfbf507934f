/*
 * Holds only the two request balances, balance_req and balance_free_req, as decoded by Gson. The
 * same keys appear on ServerUser, so the balances can be read from a response that carries only
 * these keys.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerUserBalance implements Serializable {

    private static final long serialVersionUID = 8055766782914448280L;

    @SerializedName("balance_req")
    private int mBalanceReq;
    @SerializedName("balance_free_req")
    private int mBalanceFreeReq;

    /**
     * balancereq
     */
    public int getBalanceReq() {
        return mBalanceReq;
    }

    /**
     * 免费的balancereq
     */
    public int getBalanceFreeReq() {
        return mBalanceFreeReq;
    }
}
