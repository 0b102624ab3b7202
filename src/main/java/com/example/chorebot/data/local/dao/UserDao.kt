/*
 * Room access to the users table: Flow lists of all users or of one household's users, plus
 * suspend lookups, writes and a points update.
 */
package com.example.chorebot.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.chorebot.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    @Query("SELECT * FROM users")
    fun getAllUsers(): Flow<List<UserEntity>>

    @Query("SELECT * FROM users WHERE householdId = :householdId")
    fun getUsersByHousehold(householdId: Long): Flow<List<UserEntity>>

    @Query("SELECT * FROM users WHERE id = :userId")
    suspend fun getUserById(userId: Long): UserEntity?

    @Insert
    suspend fun insertUser(user: UserEntity): Long

    @Update
    suspend fun updateUser(user: UserEntity)

    @Delete
    suspend fun deleteUser(user: UserEntity)

    @Query("DELETE FROM users WHERE id = :userId")
    suspend fun deleteUserById(userId: Long)

    /**
     * Adds in one SQL statement rather than reading and then writing, so no stale total is written
     * back; a negative value lowers the points, and an unknown id changes nothing.
     */
    @Query("UPDATE users SET points = points + :points WHERE id = :userId")
    suspend fun addPointsToUser(userId: Long, points: Int)
}
