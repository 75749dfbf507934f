/*
 * Holds one immutable country entry, set in the constructor, and orders entries by title.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;
import java.io.Serializable;

/**
 * A country's dialling code, with its title in the user's language. Codes sort by title.
 */
public class CountryCode implements Serializable, Comparable<CountryCode> {

    private static final long serialVersionUID = 6878865840557876523L;

    private String mTitle;
    private String mCountryIso;
    private String mCountryCode;

    public CountryCode(final String title, final String countryIso, final String countryCode) {
        mTitle = title;
        mCountryIso = countryIso;
        mCountryCode = countryCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCountryIso() {
        return mCountryIso;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public int compareTo(@NonNull final CountryCode another) {
        // String.compareTo compares char values, so the order is case-sensitive and ignores
        // locale: "Zambia" sorts before "albania". A null title on either side throws
        // NullPointerException.
        return mTitle.compareTo(another.mTitle);
    }
}
