/*
 * A household member with a free-text role, defaulting to "Member", and a points total starting at
 * zero.
 */
package com.example.chorebot.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val householdId: Long,
    val name: String,
    val role: String = "Member",
    val points: Int = 0
)
