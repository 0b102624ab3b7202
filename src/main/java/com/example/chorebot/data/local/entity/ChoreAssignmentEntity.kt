/*
 * One chore given to one user, with the time it was assigned in milliseconds and whether it is
 * done.
 */
package com.example.chorebot.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chore_assignments")
data class ChoreAssignmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val choreId: Long,
    val userId: Long,
    val assignedDateMillis: Long,
    val isCompleted: Boolean = false
)
