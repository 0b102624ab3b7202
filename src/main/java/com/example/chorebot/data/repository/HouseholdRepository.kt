/*
 * Keeps households in the local database and, where possible, in step with the backend.
 * createHousehold and joinHousehold call the API first and store the id and invite code it returns
 * locally. On any exception they fall back to local-only behavior instead. allHouseholds is a Flow
 * read straight from the DAO, so it is the stream that UI code observes for household rows. Local
 * lookups by invite code trim and uppercase the input, which matches the uppercase letters and
 * digits the offline generator produces.
 */
package com.example.chorebot.data.repository

import com.example.chorebot.data.local.dao.HouseholdDao
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.remote.HouseholdJoinRequest
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow

class HouseholdRepository(
    private val householdDao: HouseholdDao,
    private val apiService: ApiService
) {
    /**
     * Created once when the repository is built, so all readers share this one Flow object rather
     * than getting a new one on each access.
     */
    val allHouseholds: Flow<List<HouseholdEntity>> = householdDao.getAllHouseholds()

    suspend fun getHouseholdById(id: Long): HouseholdEntity? {
        return householdDao.getHouseholdById(id)
    }

    suspend fun getHouseholdByInviteCode(inviteCode: String): HouseholdEntity? {
        // Normalizes input such as " ab12cd " to "AB12CD" before the lookup.
        return householdDao.getHouseholdByInviteCode(inviteCode.trim().uppercase())
    }

    suspend fun createHousehold(name: String): HouseholdEntity {
        return try {
            // Try hitting the backend first
            val response = apiService.createHousehold()
            // The backend's id becomes the local primary key, so the local and remote records
            // share it, while the name comes from the caller rather than the response.
            val entity = HouseholdEntity(
                id = response.id.toLong(),
                name = name.trim(),
                inviteCode = response.invite_code
            )
            householdDao.insertHousehold(entity)
            entity
        } catch (e: Exception) {
            // Fallback: if the backend call fails, use the offline generator
            val generatedCode = generateInviteCode()
            val fallbackEntity = HouseholdEntity(
                name = name.trim(), 
                inviteCode = generatedCode
            )
            val insertedId = householdDao.insertHousehold(fallbackEntity)
            // The fallback entity is built without an id, so the row id returned by the insert is
            // copied onto it and callers get the stored record's key.
            fallbackEntity.copy(id = insertedId)
        }
    }

    suspend fun joinHousehold(inviteCode: String): HouseholdEntity {
        return try {
            // Try checking the backend first
            val response = apiService.joinHousehold(HouseholdJoinRequest(inviteCode))
            // The join response is read only for its id and invite code, so the local row gets the
            // fixed name "Joined Household".
            val entity = HouseholdEntity(
                id = response.id.toLong(),
                name = "Joined Household",
                inviteCode = response.invite_code
            )
            householdDao.insertHousehold(entity)
            entity
        } catch (e: Exception) {
            // Fallback: if the backend call fails, check the local database
            val localHousehold = householdDao.getHouseholdByInviteCode(inviteCode.trim().uppercase())
            if (localHousehold != null) {
                localHousehold
            } else {
                // Reached only when both the API call and the local lookup fail, so the caller
                // sees this message rather than the original error.
                throw Exception("Server unreachable and no local household found for that invite code.")
            }
        }
    }

    suspend fun insertHousehold(household: HouseholdEntity): Long {
        return householdDao.insertHousehold(household)
    }

    suspend fun updateHousehold(household: HouseholdEntity) {
        householdDao.updateHousehold(household)
    }

    suspend fun deleteHousehold(household: HouseholdEntity) {
        householdDao.deleteHousehold(household)
    }

    companion object {
        fun generateInviteCode(): String {
            val allowedChars = ('A'..'Z') + ('0'..'9')
            // Draws 6 characters from a pool of 36 (26 letters plus 10 digits), which gives 36^6 =
            // 2,176,782,336 possible codes. Nothing here checks the result against codes already
            // stored.
            return (1..6)
                .map { allowedChars.random(Random) }
                .joinToString("")
        }
    }
}
