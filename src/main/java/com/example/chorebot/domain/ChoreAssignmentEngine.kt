package com.example.chorebot.domain

import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.UserEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.random.Random

/**
 * Stateless; all logic lives in companion functions, and randomness comes from the caller's
 * Random.
 */
class ChoreAssignmentEngine {

    companion object {
        const val BASE_CHORE_POINTS = 20
        const val MAX_DAILY_CHORES_PER_USER = 3
        const val DAILY_SET_MULTIPLIER = 2

        /**
         * Processes the points awarded when an individual chore is completed.
         * Once all of today's chores are completed, the daily set bonus of
         * totalDailyChoresCount * BASE_CHORE_POINTS is added.
         */
        fun processChoreCompletion(
            currentPointsBalance: Int,
            totalDailyChoresCount: Int,
            completedDailyChoresCount: Int
        ): ChoreCompletionResult {
            val basePoints = BASE_CHORE_POINTS
            // The bonus needs at least one daily chore; with a total of zero it is never paid.
            // Counts above the total still count as complete.
            val isDailySetCompleted = totalDailyChoresCount > 0 && completedDailyChoresCount >= totalDailyChoresCount
            
            val bonusPoints = if (isDailySetCompleted) {
                // Example: 3 daily chores give a 60-point bonus, so the final completion awards 80
                // in all.
                totalDailyChoresCount * BASE_CHORE_POINTS
            } else {
                0
            }

            val totalAwarded = basePoints + bonusPoints
            // Plain Int addition with no overflow check, so a balance near Int.MAX_VALUE wraps
            // negative.
            val newBalance = currentPointsBalance + totalAwarded

            return ChoreCompletionResult(
                basePointsAwarded = basePoints,
                isDailySetCompleted = isDailySetCompleted,
                bonusPointsAwarded = bonusPoints,
                totalPointsAwarded = totalAwarded,
                newTotalPointsBalance = newBalance
            )
        }

        /**
         * Calculates the next due date based on the last completed timestamp and frequency.
         */
        fun calculateNextDueDate(
            lastCompletedDateMillis: Long?,
            frequencyQuantity: Int,
            frequencyUnit: FrequencyUnit,
            referenceDate: LocalDate = LocalDate.now()
        ): LocalDate {
            // A chore never completed is due on the reference date itself.
            if (lastCompletedDateMillis == null) {
                return referenceDate
            }
            
            // The day boundary comes from the device time zone, so the same timestamp can map to
            // different dates on different devices.
            val lastCompleted = Instant.ofEpochMilli(lastCompletedDateMillis)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()

            return when (frequencyUnit) {
                // Zero or negative quantities are treated as 1, so a chore always advances by at
                // least one unit.
                FrequencyUnit.DAYS -> lastCompleted.plusDays(frequencyQuantity.toLong().coerceAtLeast(1L))
                FrequencyUnit.WEEKS -> lastCompleted.plusWeeks(frequencyQuantity.toLong().coerceAtLeast(1L))
                // plusMonths clamps to the month's last day, e.g. Jan 31 plus one month gives Feb
                // 28 or 29.
                FrequencyUnit.MONTHS -> lastCompleted.plusMonths(frequencyQuantity.toLong().coerceAtLeast(1L))
            }
        }

        /**
         * Checks if a chore is currently due based on frequency and the last completion date.
         */
        fun isChoreDue(
            lastCompletedDateMillis: Long?,
            frequencyQuantity: Int,
            frequencyUnit: FrequencyUnit,
            today: LocalDate = LocalDate.now()
        ): Boolean {
            val nextDueDate = calculateNextDueDate(lastCompletedDateMillis, frequencyQuantity, frequencyUnit, today)
            // Due on the due date and every day after it, so overdue chores stay due.
            return !nextDueDate.isAfter(today)
        }

        /**
         * Auto-assigns chores among the given users.
         *
         * Constraints:
         * - Rule 1: No user is assigned more than [MAX_DAILY_CHORES_PER_USER] chores per day.
         * - Rule 2: Chores should be evenly distributed among users (fewest current assignments first).
         * - Rule 3: Random assignment among ties.
         *
         * @param users List of all users in the household
         * @param dueChores List of all chores that are due today based on frequency and completion history
         * @param existingAssignments Map of userId to current assignment count for today's assignments
         * @param todayMillis Timestamp to mark assignments as created
         * @param random RNG source for tie breaking
         * @return List of newly assigned chores as ChoreAssignmentEntity representations
         */
        fun generateDailyAssignments(
            users: List<UserEntity>,
            dueChores: List<ChoreEntity>,
            existingAssignments: Map<Long, Int> = emptyMap(),
            todayMillis: Long = System.currentTimeMillis(),
            random: Random = Random.Default
        ): List<ChoreAssignmentEntity> {
            // With no users or no chores, no assignments are made and the counts are not touched.
            if (users.isEmpty() || dueChores.isEmpty()) {
                return emptyList()
            }

            // Count of assignments per user.
            val userAssignmentCounts = users.associate { user ->
                user.id to (existingAssignments[user.id] ?: 0)
            }.toMutableMap()

            // Shuffle the chores to ensure no positional bias.
            val shuffledChores = dueChores.shuffled(random)
            // Holds only the new assignments; existing ones are counted through
            // existingAssignments.
            val newAssignments = mutableListOf<ChoreAssignmentEntity>()

            for (chore in shuffledChores) {
                // Filter users who haven't hit the constraint cap (MAX_DAILY_CHORES_PER_USER).
                val eligibleUsers = users.filter { user ->
                    (userAssignmentCounts[user.id] ?: 0) < MAX_DAILY_CHORES_PER_USER
                }

                // Once every user is at the cap, the chores left over stay unassigned for the day.
                if (eligibleUsers.isEmpty()) {
                    // Break early if no one can take any more chores.
                    break
                }

                // Order eligible users by who currently has the fewest number of assignments today.
                val sortedEligibleUsers = eligibleUsers.sortedBy { user ->
                    userAssignmentCounts[user.id] ?: 0
                }

                // Find all users who are tied for having the absolute minimum assignments.
                val minAssignments = userAssignmentCounts[sortedEligibleUsers.first().id] ?: 0
                // Users whose existing count already meets the cap were filtered out above, so
                // they never appear here.
                val tiedUsers = sortedEligibleUsers.filter { user ->
                    (userAssignmentCounts[user.id] ?: 0) == minAssignments
                }

                // Randomly select from among the tied users with minimum counts.
                val selectedUser = tiedUsers.shuffled(random).first()

                // Update counters and create assignment record.
                newAssignments.add(
                    ChoreAssignmentEntity(
                        choreId = chore.id,
                        userId = selectedUser.id,
                        assignedDateMillis = todayMillis,
                        isCompleted = false
                    )
                )
                // Bumped straight away so the next chore sees this user's new load.
                userAssignmentCounts[selectedUser.id] = (userAssignmentCounts[selectedUser.id] ?: 0) + 1
            }

            return newAssignments
        }
    }
}
