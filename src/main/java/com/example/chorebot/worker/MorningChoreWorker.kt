/*
 * Runs as a scheduled background job that, on days the notification scheduler does not skip, works
 * out which chores are due, hands them to users, saves the new assignments and sends each user a
 * morning summary. Users, chores and assignments are each read once from the application's
 * repositories. Chores are filtered by the date of their latest completed assignment, and today's
 * existing assignments are counted per user before both go to the assignment engine. Every return
 * path reports success, including the early exits.
 */
package com.example.chorebot.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.domain.ChoreAssignmentEngine
import com.example.chorebot.util.ChoreNotificationScheduler
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.firstOrNull

class MorningChoreWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val today = LocalDate.now()
        
        // Check if Sunday (No chores sent or generated for today)
        if (ChoreNotificationScheduler.shouldSkipNotification(today)) {
            println("MorningChoreWorker: Today is Sunday. Skipping assignment generation and notifications.")
            return Result.success()
        }

        val app = applicationContext as ChoreBotApplication
        val userRepo = app.userRepository
        val choreRepo = app.choreRepository
        val assignmentRepo = app.choreAssignmentRepository
        val scheduler = ChoreNotificationScheduler(applicationContext)

        // Load users, chores and assignments
        val users = userRepo.allUsers.firstOrNull() ?: emptyList()
        val allChores = choreRepo.allChores.firstOrNull() ?: emptyList()
        val allAssignments = assignmentRepo.allAssignments.firstOrNull() ?: emptyList()

        // With no users or no chores, nothing is generated, saved or notified.
        if (users.isEmpty() || allChores.isEmpty()) {
            return Result.success()
        }

        // Filter chores that are due today
        val dueChores = allChores.filter { chore ->
            // Find the most recent completed assignment of this chore
            val lastAssignmentDate = allAssignments
                .filter { it.choreId == chore.id && it.isCompleted }
                .maxByOrNull { it.assignedDateMillis }
                ?.assignedDateMillis

            // The date passed is the assigned date of the latest completed assignment, not a
            // completion time; it is null when the chore has never been completed.
            ChoreAssignmentEngine.isChoreDue(
                lastCompletedDateMillis = lastAssignmentDate,
                frequencyQuantity = chore.frequencyQuantity,
                frequencyUnit = chore.frequencyUnit,
                today = today
            )
        }

        // Count current assignments for each user today
        val todaysAssignments = allAssignments.filter {
            // Epoch millis are turned into a calendar date in the device's default zone, so
            // "today" follows the local clock.
            val date = Instant.ofEpochMilli(it.assignedDateMillis).atZone(ZoneId.systemDefault()).toLocalDate()
            LocalDate.now().isEqual(date)
        }
        // Maps user id to today's assignment count, for example two assignments for user 1 give
        // {1: 2}; users with none are left out of the map.
        val currentAssignmentCounts = todaysAssignments.groupBy { it.userId }.mapValues { it.value.size }

        // Generate assignments
        val newAssignments = ChoreAssignmentEngine.generateDailyAssignments(
            users = users,
            dueChores = dueChores,
            existingAssignments = currentAssignmentCounts
        )

        // Save new assignments
        for (assignment in newAssignments) {
            // All new assignments are stored before any notification is sent.
            assignmentRepo.insertAssignment(assignment)
        }

        // Group newly assigned chores by user and send notifications
        for (user in users) {
            val userAssignments = newAssignments.filter { it.userId == user.id }
            // An assignment whose chore id matches no loaded chore is dropped from the summary.
            val choreTitles = userAssignments.mapNotNull { assign ->
                allChores.find { it.id == assign.choreId }?.title
            }

            if (choreTitles.isNotEmpty()) {
                scheduler.dispatchMorningChoreSummary(user.name, choreTitles, today)
            }
        }

        return Result.success()
    }
}
