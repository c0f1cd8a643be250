/*
 * Converts Contact objects to and from JSON objects through Moshi's streaming reader and writer.
 * Both fields go through one String adapter taken from the Moshi instance at construction. Reading
 * needs both keys with non-null values and skips any other key. Writing emits both keys in a fixed
 * order.
 */
package com.obnoro.libyamobilelookup.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi code-gen style adapter for [Contact].
 */
class ContactJsonAdapter(moshi: Moshi) : JsonAdapter<Contact>() {

    /**
     * Indices here are what selectName returns and must match the when branches in fromJson: 0 is
     * name, 1 is phoneNumber.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "phoneNumber")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(Contact)"

    override fun fromJson(reader: JsonReader): Contact {
        var name: String? = null
        var phoneNumber: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the object overwrites the earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> phoneNumber = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("phoneNumber", "phoneNumber", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // This runs only after the whole object is consumed, so an absent key fails here, while an
        // explicit null already failed inside the loop.
        return Contact(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            phoneNumber = phoneNumber
                ?: throw Util.missingProperty("phoneNumber", "phoneNumber", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: Contact?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("phoneNumber")
        stringAdapter.toJson(writer, value.phoneNumber)
        writer.endObject()
    }
}
