// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// the settings of the auth category.
package com.amplifyframework.auth;

import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.category.CategoryType;

public final class AuthCategoryConfiguration extends CategoryConfiguration {
    @Override
    public CategoryType getCategoryType() {
        return CategoryType.AUTH;
    }
}
