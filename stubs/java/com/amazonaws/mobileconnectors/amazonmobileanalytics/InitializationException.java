// Stand-in for com.amazonaws.mobileconnectors.amazonmobileanalytics (Amazon Mobile Analytics, not
// served; the service is gone): thrown when the analytics client cannot be set up.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends RuntimeException {
    public InitializationException(String message) {
        super(message);
    }
}
