/*
 * Gives City objects a display name chosen by the current locale string and a comparator that
 * sorts cities by that name, ignoring case.
 */
package com.azoft.freeforlunch.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.azoft.freeforlunch.utils.GeneralUtils;

import java.util.Comparator;
import java.util.Locale;

public final class CityInfoUtils {

    /**
     * Cities comparator by name.
     */
    public static final Comparator<City> COMPARATOR = new Comparator<City>() {
        @Override
        public int compare(final City object1, final City object2) {
            return getName(object1).compareToIgnoreCase(getName(object2));
        }
    };

    /**
     * Default constructor.
     */
    private CityInfoUtils() {
    }

    /**
     * Get city name.
     *
     * @param object city info
     *
     * @return city name
     */
    @NonNull
    public static String getName(@Nullable final City object) {
        String result = null;
        // The value from returnStringLocale picks the field: "ru" uses getName, "es" uses
        // getNameEs, and any other value falls back to getNameEn.
        if (object != null) {
            final String local = GeneralUtils.returnStringLocale();
            if ("ru".equalsIgnoreCase(local)) {
                result = object.getName();
            } else if ("es".equalsIgnoreCase(local)) {
                result = object.getNameEs();
            } else {
                result = object.getNameEn();
            }
        }
        // A null city or a null localized name both become "", so callers never receive null.
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Get name no case.
     *
     * @param object city info
     *
     * @return city name
     */
    @NonNull
    public static String getNameNoCase(@Nullable final City object) {
        // Locale.ENGLISH keeps the lower-casing the same on every device, whatever the default
        // locale's casing rules are.
        return getName(object).toLowerCase(Locale.ENGLISH);
    }
}
