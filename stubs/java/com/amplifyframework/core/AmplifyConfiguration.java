// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// the category settings, keyed by CategoryType.getConfigurationKey().
package com.amplifyframework.core;

import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.category.CategoryType;

import java.util.HashMap;
import java.util.Map;

public final class AmplifyConfiguration {
    private final Map<String, CategoryConfiguration> categories;

    public AmplifyConfiguration(Map<String, CategoryConfiguration> categories) {
        this.categories = new HashMap<>(categories);
    }

    CategoryConfiguration forCategory(CategoryType type) {
        return categories.get(type.getConfigurationKey());
    }
}
