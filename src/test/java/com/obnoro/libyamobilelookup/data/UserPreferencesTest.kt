/*
 * Exercises UserPreferences against the real DataStore under Robolectric, clearing it before each
 * test, because it outlives a single test.
 */
package com.obnoro.libyamobilelookup.data

import com.obnoro.libyamobilelookup.data.datastore.UserPreferences
import com.obnoro.libyamobilelookup.resetPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {
    private val preferences = UserPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = resetPreferences()

    @Test
    fun consentAndOnboardingReadUnsetUntilSaved() = runBlocking {
        assertNull(preferences.contactConsent.first())
        assertFalse(preferences.onboardingCompleted.first())
        preferences.saveContactConsent(false)
        preferences.saveOnboardingCompleted(true)
        assertEquals(false, preferences.contactConsent.first())
        assertTrue(preferences.onboardingCompleted.first())
    }

    @Test
    fun ensureDeviceIdCreatesOneIdAndKeepsIt() = runBlocking {
        assertEquals("", preferences.deviceId.first())
        val id = preferences.ensureDeviceId()
        assertTrue(id.isNotEmpty())
        assertEquals(id, preferences.ensureDeviceId())
        assertEquals(id, preferences.deviceId.first())
    }
}
