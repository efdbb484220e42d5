// Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics (Amazon Mobile Analytics, not
// served; the service is gone): the string helper the app uses.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
