/*
 * A chore of one household that repeats every frequencyQuantity frequencyUnit; points default to
 * BASE_CHORE_POINTS, and id 0 lets Room assign one on insert.
 */
package com.example.chorebot.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.chorebot.domain.ChoreAssignmentEngine.Companion.BASE_CHORE_POINTS

@Entity(tableName = "chores")
data class ChoreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val householdId: Long,
    val title: String,
    val description: String,
    val frequencyQuantity: Int,
    val frequencyUnit: FrequencyUnit,
    val pointsValue: Int = BASE_CHORE_POINTS
)
