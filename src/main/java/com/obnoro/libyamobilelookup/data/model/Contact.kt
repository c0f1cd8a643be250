/*
 * Immutable contact record of a name and a phone number, serialized by Moshi.
 */
package com.obnoro.libyamobilelookup.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Contact(
    val name: String,
    val phoneNumber: String
)
