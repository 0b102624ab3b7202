package com.example.chorebot.ui.screens

import com.example.chorebot.data.local.entity.FrequencyUnit

/**
 * isCompleted is a var, so it can change after construction, while pointsValue defaults to 20 when
 * unspecified.
 */
data class AssignedChoreItem(
    val assignmentId: Long,
    val choreId: Long,
    val title: String,
    val description: String,
    val pointsValue: Int = 20,
    val frequencyQuantity: Int,
    val frequencyUnit: FrequencyUnit,
    val userId: Long,
    val assigneeName: String = "",
    var isCompleted: Boolean
)
