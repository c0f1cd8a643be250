/*
 * Checks the Moshi adapters for LookupResult and Contact on plain JSON: which keys fall back to
 * defaults, which must be present and non-null, and that unknown keys are skipped.
 */
package com.obnoro.libyamobilelookup.data

import com.obnoro.libyamobilelookup.data.model.Contact
import com.obnoro.libyamobilelookup.data.model.LookupResult
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class JsonAdaptersTest {
    private val lookupResults = Moshi.Builder().build().adapter(LookupResult::class.java)
    private val contacts = Moshi.Builder().build().adapter(Contact::class.java)

    @Test
    fun lookupResultTakesDefaultsOnlyForAbsentKeys() {
        assertEquals(
            LookupResult(null, "1", null, null, hasWhatsApp = true, hasTelegram = false),
            lookupResults.fromJson("""{"phoneNumber":"1","hasTelegram":false}"""),
        )
        assertEquals(
            LookupResult("A", "1", "L", "T", hasWhatsApp = false, hasTelegram = true),
            lookupResults.fromJson("""{"name":"A","phoneNumber":"1","operator":"L","location":"T","hasWhatsApp":false,"hasTelegram":true}"""),
        )
    }

    @Test
    fun contactRoundTripsAndSkipsUnknownKeys() {
        val contact = Contact("Ali", "0912")
        assertEquals(contact, contacts.fromJson(contacts.toJson(contact)))
        // The unknown key holds a nested object and array, so the adapter must skip a whole value
        // and not just one token.
        assertEquals(contact, contacts.fromJson("""{"x":{"y":[1]},"name":"Ali","phoneNumber":"0912"}"""))
    }

    @Test
    fun missingOrNullRequiredValuesFail() {
        for (json in listOf("""{"name":"A"}""", """{"phoneNumber":"1","hasWhatsApp":null}""")) {
            assertThrows(JsonDataException::class.java) { lookupResults.fromJson(json) }
        }
        for (json in listOf("""{"name":"Ali"}""", """{"phoneNumber":"1"}""", """{"name":null,"phoneNumber":"1"}""")) {
            assertThrows(JsonDataException::class.java) { contacts.fromJson(json) }
        }
    }
}
