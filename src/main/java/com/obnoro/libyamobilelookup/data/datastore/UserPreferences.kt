/*
 * Stores consent, onboarding and device-id settings in a preferences DataStore reached through
 * context.dataStore. Each flow re-maps every store snapshot, defaulting to false or an empty
 * string when unset. Writes are suspend edits, and ensureDeviceId fills the id that deviceId
 * reports.
 */
package com.obnoro.libyamobilelookup.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserPreferences(private val context: Context) {
    companion object {
        val CONTACT_CONSENT_KEY = booleanPreferencesKey("contact_consent")
        val ONBOARDING_COMPLETED_KEY = booleanPreferencesKey("onboarding_completed")
        val DEVICE_ID_KEY = stringPreferencesKey("device_id")
    }

    /**
     * Null means no consent choice has been saved yet, which is distinct from a saved false.
     */
    val contactConsent: Flow<Boolean?> = context.dataStore.data
        .map { preferences ->
            preferences[CONTACT_CONSENT_KEY]
        }

    val onboardingCompleted: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[ONBOARDING_COMPLETED_KEY] ?: false
        }

    val deviceId: Flow<String> = context.dataStore.data
        .map { preferences ->
            preferences[DEVICE_ID_KEY] ?: ""
        }

    suspend fun saveContactConsent(consent: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[CONTACT_CONSENT_KEY] = consent
        }
    }

    suspend fun saveOnboardingCompleted(completed: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[ONBOARDING_COMPLETED_KEY] = completed
        }
    }

    // Returns the stored device id, generating and persisting a random one when none is set.
    suspend fun ensureDeviceId(): String {
        var currentId = ""
        // Reading and writing inside one edit transaction serializes concurrent callers, so only
        // the first generates an id and the rest read it.
        context.dataStore.edit { preferences ->
            currentId = preferences[DEVICE_ID_KEY] ?: ""
            if (currentId.isEmpty()) {
                currentId = UUID.randomUUID().toString()
                preferences[DEVICE_ID_KEY] = currentId
            }
        }
        // The edit has finished by here, so currentId holds the stored value.
        return currentId
    }
}
