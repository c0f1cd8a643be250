/*
 * Result of a phone lookup; only phoneNumber is required, and both messenger flags default to
 * true.
 */
package com.obnoro.libyamobilelookup.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LookupResult(
    val name: String?,
    val phoneNumber: String,
    val operator: String? = null,
    val location: String? = null,
    val hasWhatsApp: Boolean = true,
    val hasTelegram: Boolean = true
)
