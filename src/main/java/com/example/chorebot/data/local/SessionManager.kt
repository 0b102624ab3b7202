package com.example.chorebot.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Preferences DataStore backing the session data
val Context.dataStore by preferencesDataStore(name = "chorebot_preferences")

// Saves and tracks session data, so it persists even if the user closes the app.
class SessionManager(private val context: Context) {

    // Keys of the stored session values
    companion object {
        /**
         * Changing a key name orphans values already stored under the old name.
         */
        val CURRENT_HOUSEHOLD_ID = intPreferencesKey("current_household_id")
        val LOCAL_USER_ID = intPreferencesKey("local_user_id")
        val SERVER_IP = stringPreferencesKey("server_ip")
    }

    // Flows of the stored session values
    val currentHouseholdIdFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
        preferences[CURRENT_HOUSEHOLD_ID]
    }

    // Emits null until a session has been saved, and re-emits whenever any preference in the store
    // changes.
    val localUserIdFlow: Flow<Int?> = context.dataStore.data.map { preferences ->
        preferences[LOCAL_USER_ID]
    }

    // An unset address comes out as an empty string rather than null, unlike the two ids.
    val serverIpFlow: Flow<String> = context.dataStore.data.map { preferences ->
        preferences[SERVER_IP] ?: ""
    }

    // Both ids are written in one edit transaction, so readers never see a household without its
    // user.
    suspend fun saveSession(householdId: Int, userId: Int) {
        context.dataStore.edit { preferences ->
            preferences[CURRENT_HOUSEHOLD_ID] = householdId
            preferences[LOCAL_USER_ID] = userId
        }
    }

    suspend fun saveServerIp(ip: String) {
        context.dataStore.edit { preferences ->
            preferences[SERVER_IP] = ip
        }
    }
}
