/*
 * Reads and writes LookupResult as a JSON object, keeping the class's default parameter values
 * when keys are absent. fromJson records in a bit mask which defaulted keys were seen. When all
 * four appeared, it calls the primary constructor directly. Otherwise it calls the Kotlin defaults
 * constructor by reflection, passing the mask so absent parameters take their defaults. That
 * constructor is looked up once and cached.
 */
package com.obnoro.libyamobilelookup.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi code-gen style adapter for [LookupResult].
 */
class LookupResultJsonAdapter(moshi: Moshi) : JsonAdapter<LookupResult>() {

    /**
     * Positions are the indices selectName returns and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "name",
            "phoneNumber",
            "operator",
            "location",
            "hasWhatsApp",
            "hasTelegram",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "phoneNumber")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "hasWhatsApp")

    /**
     * Volatile, so a constructor stored by one thread is seen by the others; concurrent first
     * calls can at worst both look it up and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<LookupResult>? = null

    override fun toString(): String = "GeneratedJsonAdapter(LookupResult)"

    override fun fromJson(reader: JsonReader): LookupResult {
        var name: String? = null
        var phoneNumber: String? = null
        var operator: String? = null
        var location: String? = null
        // These are placeholders only: when a flag key is absent, its mask bit stays set and the
        // constructor replaces this false with the default true.
        var hasWhatsApp: Boolean? = false
        var hasTelegram: Boolean? = false
        // Bits stay set for parameters that were absent and take their defaults
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // name has no default, so an absent key and an explicit null both leave it null
                // without touching the mask.
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> phoneNumber = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("phoneNumber", "phoneNumber", reader)
                2 -> {
                    operator = nullableStringAdapter.fromJson(reader)
                    // Each defaulted parameter owns the bit of its position: operator is parameter
                    // 2, so its bit is 4, rising to 32 for hasTelegram.
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    location = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    hasWhatsApp = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hasWhatsApp", "hasWhatsApp", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    hasTelegram = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hasTelegram", "hasTelegram", reader)
                    mask0 = mask0 and 32.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Clearing bits 4, 8, 16 and 32 from -1 gives -1 - 60 = -61, so this value means every
        // defaulted key was present. If only hasTelegram was missing, the mask is -29 and bit 32
        // stays set, so the reflective path below supplies true.
        if (mask0 == -61) {
            return LookupResult(
                name = name,
                phoneNumber = phoneNumber
                    ?: throw Util.missingProperty("phoneNumber", "phoneNumber", reader),
                operator = operator,
                location = location,
                hasWhatsApp = hasWhatsApp!!,
                hasTelegram = hasTelegram!!,
            )
        }

        val constructor = constructorRef ?: LookupResult::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also {
            constructorRef = it
        }

        // The trailing null fills the marker slot. phoneNumber is still checked here because the
        // mask only covers defaulted parameters.
        return constructor.newInstance(
            name,
            phoneNumber ?: throw Util.missingProperty("phoneNumber", "phoneNumber", reader),
            operator,
            location,
            hasWhatsApp,
            hasTelegram,
            mask0,
            null,
        )
    }

    /**
     * Operator and location default to null, so reading this output back gives the same values
     * even if the writer leaves out null entries.
     */
    override fun toJson(writer: JsonWriter, value: LookupResult?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("phoneNumber")
        stringAdapter.toJson(writer, value.phoneNumber)
        writer.name("operator")
        nullableStringAdapter.toJson(writer, value.operator)
        writer.name("location")
        nullableStringAdapter.toJson(writer, value.location)
        writer.name("hasWhatsApp")
        booleanAdapter.toJson(writer, value.hasWhatsApp)
        writer.name("hasTelegram")
        booleanAdapter.toJson(writer, value.hasTelegram)
        writer.endObject()
    }
}
