/*
 * Mutable button model holding colors, title and the feature its tap runs; reading any lateinit
 * field before it is set throws.
 */
package com.norvario.core.models

class ButtonObject {
    lateinit var backgroundColor: String
    lateinit var textColor: String
    lateinit var title: String
    lateinit var action: FeatureObject
}
