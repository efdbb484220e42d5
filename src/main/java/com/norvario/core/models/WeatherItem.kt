package com.norvario.core.models

import java.io.Serializable

/**
 * The weather widget's saved state (kept in its instance-state bundle).
 */
class WeatherItem : Serializable
