package com.norvario.core.models

import java.io.Serializable

/**
 * A blog entry's "extra" block, built by AnyBlogExtraMoshiAdapter.
 */
data class BlogExtra(
    val link: String?,
    val featureID: String?,
    val buttons: List<BlogButton>
) : Serializable
