package com.norvario.core.models

/**
 * One Extension class serves both packages: the manifest runners import it from here, the
 * builders from manifest.models.
 */
typealias Extension = com.norvario.core.manifest.models.Extension
