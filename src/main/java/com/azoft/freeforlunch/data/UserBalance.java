/*
 * Holds two request balances as an immutable serializable pair: both ints are fixed by the
 * constructor and exposed only through getters, with no range checks, so zero or negative values
 * pass through unchanged.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

public class UserBalance implements Serializable {
    private static final long serialVersionUID = -4051118639673009667L;

    private final int mBalanceReq;
    private final int mBalanceFreeReq;

    public UserBalance(final int balanceReq, final int balanceFreeReq) {
        mBalanceReq = balanceReq;
        mBalanceFreeReq = balanceFreeReq;
    }

    public int getBalanceReq() {
        return mBalanceReq;
    }

    public int getBalanceFreeReq() {
        return mBalanceFreeReq;
    }
}
