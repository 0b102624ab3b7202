/*
 * Runs the morning and evening workers directly through `doWork` on freshly reset data, and checks
 * the assignments and notifications they produce. Notifications are read through Robolectric's
 * NotificationManager shadow. Both workers look at the real current date, so every assertion
 * branches on whether today is Sunday. A further test checks that app start enqueues both unique
 * periodic jobs.
 */
package com.example.chorebot

import android.app.Notification
import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.worker.EveningChoreReminderWorker
import com.example.chorebot.worker.MorningChoreWorker
import com.example.chorebot.worker.WorkManagerScheduler
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The workers read today's date: on a Sunday the right result is that nothing happens. */
@RunWith(RobolectricTestRunner::class)
class DailyWorkersTest {
    /**
     * Evaluated once when the test instance is created; a run that crosses midnight could disagree
     * with the workers.
     */
    private val sunday = LocalDate.now().dayOfWeek == DayOfWeek.SUNDAY

    @Before
    fun setUp() = resetAppData()

    /**
     * Collects the title of every posted notification; `!!` fails the test if one has none.
     */
    private fun titles(): List<String> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE)!! }

    private fun addChore(householdId: Long, title: String) = runBlocking {
        app.choreRepository.insertChore(ChoreEntity(householdId = householdId, title = title, description = "", frequencyQuantity = 1, frequencyUnit = FrequencyUnit.DAYS))
    }

    @Test
    fun bothWorkersAreScheduledAtStart() {
        for (name in listOf(WorkManagerScheduler.MORNING_WORK_NAME, WorkManagerScheduler.EVENING_WORK_NAME)) {
            val works = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()
            // Each unique name must hold exactly one job, and that job must be waiting to run.
            assertEquals(listOf(WorkInfo.State.ENQUEUED), works.map { it.state })
        }
    }

    @Test
    fun morningWorkerAssignsDueChoresAndGreetsEachUser() {
        val ana = seedSession("")
        // Adds a second member, so assignments and greetings are spread over two users.
        val boId = runBlocking { app.userRepository.insertUser(UserEntity(householdId = ana.householdId, name = "Bo")) }
        (1..7).forEach { addChore(ana.householdId, "Chore $it") }

        // Calls `doWork` directly, so no schedule or constraint is involved.
        runBlocking { TestListenableWorkerBuilder<MorningChoreWorker>(app).build().doWork() }

        val assignments = runBlocking { app.choreAssignmentRepository.allAssignments.first() }
        if (sunday) {
            assertEquals(emptyList<ChoreAssignmentEntity>(), assignments)
            assertEquals(emptyList<String>(), titles())
        } else {
            // Seven due chores, two users, at most three each.
            assertEquals(mapOf(ana.id to 3, boId to 3), assignments.groupingBy { it.userId }.eachCount())
            // Compared as a set, because the order of notifications is not asserted.
            assertEquals(
                setOf("Good Morning, Ana! 🌅 Today's Chores", "Good Morning, Bo! 🌅 Today's Chores"),
                titles().toSet()
            )
        }
    }

    @Test
    fun eveningWorkerRemindsOnlyOfUnfinishedChores() {
        val ana = seedSession("")
        // A single timestamp keeps all of today's assignments on the same day.
        val now = System.currentTimeMillis()
        runBlocking {
            val open = addChore(ana.householdId, "Dishes")
            val done = addChore(ana.householdId, "Trash")
            app.choreAssignmentRepository.insertAssignment(ChoreAssignmentEntity(choreId = open, userId = ana.id, assignedDateMillis = now))
            // This assignment is completed, so it must not appear in the reminder.
            app.choreAssignmentRepository.insertAssignment(ChoreAssignmentEntity(choreId = done, userId = ana.id, assignedDateMillis = now, isCompleted = true))
            // Yesterday's unchecked Dishes is not today's chore.
            app.choreAssignmentRepository.insertAssignment(ChoreAssignmentEntity(choreId = open, userId = ana.id, assignedDateMillis = now - 86_400_000))
        }

        runBlocking { TestListenableWorkerBuilder<EveningChoreReminderWorker>(app).build().doWork() }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        if (sunday) {
            assertTrue(notifications.isEmpty())
        } else {
            assertEquals(listOf("Evening Reminder for Ana 🌙"), titles())
            // The count and the list name only Dishes, from today's open assignment.
            assertEquals(
                "You still have 1 remaining chores: Dishes",
                notifications.single().extras.getString(Notification.EXTRA_TEXT)
            )
        }
    }
}
