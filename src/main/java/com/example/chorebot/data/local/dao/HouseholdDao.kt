/*
 * Room access to the households table: a Flow of every household, lookups by id or invite code
 * that return null when nothing matches, and suspend writes.
 */
package com.example.chorebot.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.chorebot.data.local.entity.HouseholdEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HouseholdDao {
    @Query("SELECT * FROM households")
    fun getAllHouseholds(): Flow<List<HouseholdEntity>>

    @Query("SELECT * FROM households WHERE id = :id")
    suspend fun getHouseholdById(id: Long): HouseholdEntity?

    @Query("SELECT * FROM households WHERE inviteCode = :inviteCode LIMIT 1")
    suspend fun getHouseholdByInviteCode(inviteCode: String): HouseholdEntity?

    @Insert
    suspend fun insertHousehold(household: HouseholdEntity): Long

    /**
     * Matches the row by its primary key id; a household never inserted changes nothing.
     */
    @Update
    suspend fun updateHousehold(household: HouseholdEntity)

    @Delete
    suspend fun deleteHousehold(household: HouseholdEntity)
}
