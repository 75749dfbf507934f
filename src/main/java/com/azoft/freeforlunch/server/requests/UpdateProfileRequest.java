package com.azoft.freeforlunch.server.requests;

/**
 * The body of a profile update: the same fields as {@link CreateUpdateProfileRequest}, with the
 * city set through setCity.
 */
public class UpdateProfileRequest extends CreateUpdateProfileRequest {

    public void setCity(final long cityId) {
        setCityId(cityId);
    }
}
