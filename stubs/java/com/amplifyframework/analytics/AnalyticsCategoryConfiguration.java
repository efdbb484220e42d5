// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// the settings of the analytics category.
package com.amplifyframework.analytics;

import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.category.CategoryType;

public final class AnalyticsCategoryConfiguration extends CategoryConfiguration {
    @Override
    public CategoryType getCategoryType() {
        return CategoryType.ANALYTICS;
    }
}
