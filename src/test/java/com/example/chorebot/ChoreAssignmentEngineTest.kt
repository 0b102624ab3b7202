/*
 * Checks the pure rules of ChoreAssignmentEngine: points for a completion, the next due date per
 * unit, whether a chore is due, and how daily assignments are handed out. Dates pass through
 * local-midnight epoch millis, so results are compared as LocalDate values. Seeded Random
 * instances keep the assignment outcomes repeatable.
 */
package com.example.chorebot

import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.domain.ChoreAssignmentEngine
import java.time.LocalDate
import java.time.ZoneId
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChoreAssignmentEngineTest {
    /**
     * Converts to midnight in the JVM's zone, the same zone the engine's date results are read
     * back in.
     */
    private fun millis(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun users(count: Int) = (1..count).map { UserEntity(id = it.toLong(), householdId = 1, name = "U$it") }
    private fun chores(count: Int) = (1..count).map {
        ChoreEntity(id = it.toLong(), householdId = 1, title = "C$it", description = "", frequencyQuantity = 1, frequencyUnit = FrequencyUnit.DAYS)
    }

    @Test
    fun dailySetBonusOnlyWhenEveryChoreIsDone() {
        // With 2 of 3 chores done, only the 20 base points are awarded, and 100 becomes 120.
        val partial = ChoreAssignmentEngine.processChoreCompletion(100, 3, 2)
        assertEquals(listOf(20, 0, 20, 120), with(partial) { listOf(basePointsAwarded, bonusPointsAwarded, totalPointsAwarded, newTotalPointsBalance) })
        assertFalse(partial.isDailySetCompleted)

        val last = ChoreAssignmentEngine.processChoreCompletion(100, 3, 3)
        assertTrue(last.isDailySetCompleted)
        // Finishing 3 of 3 adds a 60 bonus (20 per chore in the set), so 80 in total, and 100
        // becomes 180.
        assertEquals(listOf(60, 80, 180), with(last) { listOf(bonusPointsAwarded, totalPointsAwarded, newTotalPointsBalance) })

        // An empty set still gives no bonus.
        assertEquals(0, ChoreAssignmentEngine.processChoreCompletion(0, 0, 0).bonusPointsAwarded)
    }

    @Test
    fun dueDatesAdvanceByTheirUnit() {
        val jan31 = LocalDate.of(2025, 1, 31)
        val next = { quantity: Int, unit: FrequencyUnit -> ChoreAssignmentEngine.calculateNextDueDate(millis(jan31), quantity, unit) }
        assertEquals(LocalDate.of(2025, 2, 3), next(3, FrequencyUnit.DAYS))
        assertEquals(LocalDate.of(2025, 2, 14), next(2, FrequencyUnit.WEEKS))
        // One month after January 31 is clamped to February 28.
        assertEquals(LocalDate.of(2025, 2, 28), next(1, FrequencyUnit.MONTHS))
        // A quantity of 0 still moves the date on by one day.
        assertEquals(LocalDate.of(2025, 2, 1), next(0, FrequencyUnit.DAYS))

        // A chore with no previous date is always due.
        assertTrue(ChoreAssignmentEngine.isChoreDue(null, 1, FrequencyUnit.WEEKS, jan31))
        // A weekly chore is not due after 6 days; it is due from day 7 onward, including long
        // after.
        assertFalse(ChoreAssignmentEngine.isChoreDue(millis(jan31), 1, FrequencyUnit.WEEKS, jan31.plusDays(6)))
        assertTrue(ChoreAssignmentEngine.isChoreDue(millis(jan31), 1, FrequencyUnit.WEEKS, jan31.plusDays(7)))
        assertTrue(ChoreAssignmentEngine.isChoreDue(millis(jan31), 1, FrequencyUnit.WEEKS, jan31.plusDays(30)))
    }

    @Test
    fun assignmentsAreCappedAtThreeAndSpreadEvenly() {
        val capped = ChoreAssignmentEngine.generateDailyAssignments(users(2), chores(10), mapOf(1L to 2), 5L, Random(1))
        // User 1 already holds 2, so the cap of 3 leaves room for one more; user 2 gets 3, and 4
        // of the 10 chores stay unassigned.
        assertEquals(mapOf(1L to 1, 2L to 3), capped.groupingBy { it.userId }.eachCount())
        assertTrue(capped.all { it.assignedDateMillis == 5L && !it.isCompleted })

        val spread = ChoreAssignmentEngine.generateDailyAssignments(users(3), chores(5), random = Random(2))
        // Five chores across three users split as 1, 2, 2, and each chore is handed out exactly
        // once.
        assertEquals(listOf(1, 2, 2), spread.groupingBy { it.userId }.eachCount().values.sorted())
        assertEquals(5, spread.map { it.choreId }.toSet().size)
    }
}
