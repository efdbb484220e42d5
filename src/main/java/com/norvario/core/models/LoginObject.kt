/*
 * Moshi-mapped login screen setup, covering auth type, input placeholders, logo, PIN id, the
 * forgot-password and register buttons, and the nested footer.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Every property is nullable, so any key missing from the JSON leaves that property null and
 * callers must check before use.
 */
data class LoginObject(
    @field:Json(name = "authType") val authType: String?,
    @field:Json(name = "forgotPasswordButton") val forgotPasswordButton: ActionTextButton?,
    @field:Json(name = "footer") val footer: LoginFooter?,
    @field:Json(name = "logoUrl") val logoUrl: String?,
    @field:Json(name = "passwordPlaceholder") val passwordPlaceholder: String?,
    @field:Json(name = "pinID") val pinID: String?,
    @field:Json(name = "registerButton") val registerButton: ActionTextButton?,
    @field:Json(name = "usernamePlaceholder") val usernamePlaceholder: String?,
):Serializable
