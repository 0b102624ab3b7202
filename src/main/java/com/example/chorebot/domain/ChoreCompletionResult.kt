/*
 * Carries one completed chore's base points, daily-set bonus, their sum, and the new balance.
 */
package com.example.chorebot.domain

data class ChoreCompletionResult(
    val basePointsAwarded: Int,
    val isDailySetCompleted: Boolean,
    val bonusPointsAwarded: Int,
    val totalPointsAwarded: Int,
    val newTotalPointsBalance: Int
)
