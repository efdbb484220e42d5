package com.norvario.core.models;

import java.io.Serializable;

/**
 * A push message. OpenItem is the feature a push asks the app to open (intent extra
 * "featureObject").
 */
public class MessageModel {
    public static class OpenItem implements Serializable {
        public String image;
        public String title;
        public String analyticsName;
        public String url;
        public String submenuID;
        public String type;
    }
}
