// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// a plugin of the analytics category.
package com.amplifyframework.analytics;

import com.amplifyframework.core.category.CategoryType;
import com.amplifyframework.core.plugin.Plugin;

public abstract class AnalyticsPlugin extends Plugin {
    @Override
    public final CategoryType getCategoryType() {
        return CategoryType.ANALYTICS;
    }

    public abstract void recordEvent(AnalyticsEventBehavior event);

    public abstract void enable();
}
