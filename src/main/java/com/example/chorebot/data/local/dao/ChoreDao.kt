/*
 * Room access to the chores table, with Flow queries by household or repeat unit that re-emit on
 * change, and suspend calls for single rows and writes.
 */
package com.example.chorebot.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import kotlinx.coroutines.flow.Flow

@Dao
interface ChoreDao {
    @Query("SELECT * FROM chores")
    fun getAllChores(): Flow<List<ChoreEntity>>

    @Query("SELECT * FROM chores WHERE householdId = :householdId")
    fun getChoresByHousehold(householdId: Long): Flow<List<ChoreEntity>>

    /**
     * Matches the unit as Room stores the enum, by its name.
     */
    @Query("SELECT * FROM chores WHERE frequencyUnit = :unit")
    fun getChoresByFrequencyUnit(unit: FrequencyUnit): Flow<List<ChoreEntity>>

    @Query("SELECT * FROM chores WHERE id = :choreId")
    suspend fun getChoreById(choreId: Long): ChoreEntity?

    @Insert
    suspend fun insertChore(chore: ChoreEntity): Long

    @Update
    suspend fun updateChore(chore: ChoreEntity)

    @Delete
    suspend fun deleteChore(chore: ChoreEntity)

    /**
     * Deletes by id alone, so callers need not load the entity first; an unknown id deletes
     * nothing.
     */
    @Query("DELETE FROM chores WHERE id = :choreId")
    suspend fun deleteChoreById(choreId: Long)
}
