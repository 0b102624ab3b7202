/*
 * Creates and keeps household members in the local database. createUser tries the backend first
 * and saves the user only locally if that call throws. Reads come from the DAO either as Flows or
 * as single nullable rows. Points are changed through a DAO call keyed by user id, not by reading
 * and rewriting the entity here.
 */
package com.example.chorebot.data.repository

import com.example.chorebot.data.local.dao.UserDao
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.remote.UserCreateRequest
import kotlinx.coroutines.flow.Flow

class UserRepository(
    private val userDao: UserDao,
    private val apiService: ApiService
) {

    /**
     * Built once with the repository, so every reader shares this same Flow.
     */
    val allUsers: Flow<List<UserEntity>> = userDao.getAllUsers()

    fun getUsersByHousehold(householdId: Long): Flow<List<UserEntity>> {
        return userDao.getUsersByHousehold(householdId)
    }

    suspend fun getUserById(userId: Long): UserEntity? {
        return userDao.getUserById(userId)
    }

    suspend fun createUser(name: String, householdId: Long): UserEntity {
        return try {
            // Try creating user on the backend
            val response = apiService.createUser(UserCreateRequest(name, householdId.toInt()))
            val entity = UserEntity(
                id = response.id.toLong(),
                householdId = response.household_id.toLong(),
                name = response.name
            )
            userDao.insertUser(entity)
            entity
        } catch (e: Exception) {
            // Fallback: if the backend call fails, just save the user locally
            val fallbackEntity = UserEntity(
                name = name,
                householdId = householdId
            )
            val insertedId = userDao.insertUser(fallbackEntity)
            // The fallback entity has no id of its own, so the key returned by insertUser is
            // copied onto the entity handed back.
            fallbackEntity.copy(id = insertedId)
        }
    }

    suspend fun insertUser(user: UserEntity): Long {
        return userDao.insertUser(user)
    }

    suspend fun updateUser(user: UserEntity) {
        userDao.updateUser(user)
    }

    suspend fun deleteUser(user: UserEntity) {
        userDao.deleteUser(user)
    }

    suspend fun deleteUserById(userId: Long) {
        userDao.deleteUserById(userId)
    }

    /**
     * Hands the delta to the DAO unchecked, so a negative value is passed through as is.
     */
    suspend fun addPoints(userId: Long, points: Int) {
        userDao.addPointsToUser(userId, points)
    }
}
