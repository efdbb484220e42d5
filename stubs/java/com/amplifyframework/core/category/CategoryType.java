// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// the categories the app configures, with the key of each in the configuration.
package com.amplifyframework.core.category;

public enum CategoryType {
    ANALYTICS("analytics"),
    AUTH("auth");

    private final String configurationKey;

    CategoryType(String configurationKey) {
        this.configurationKey = configurationKey;
    }

    public String getConfigurationKey() {
        return configurationKey;
    }
}
