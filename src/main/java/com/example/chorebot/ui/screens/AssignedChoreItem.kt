package com.example.chorebot.ui.screens

import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.domain.ChoreAssignmentEngine.Companion.BASE_CHORE_POINTS

/**
 * isCompleted is a var, so it can change after construction, while pointsValue defaults to
 * BASE_CHORE_POINTS when unspecified.
 */
data class AssignedChoreItem(
    val assignmentId: Long,
    val choreId: Long,
    val title: String,
    val description: String,
    val pointsValue: Int = BASE_CHORE_POINTS,
    val frequencyQuantity: Int,
    val frequencyUnit: FrequencyUnit,
    val userId: Long,
    val assigneeName: String = "",
    var isCompleted: Boolean
)
