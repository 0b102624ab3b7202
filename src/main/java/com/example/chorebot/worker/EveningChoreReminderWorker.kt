/*
 * Sends each user an evening notification listing the titles of chores assigned to them for today
 * that are still not completed. It reads one snapshot each of users, chores and assignments from
 * repositories held by the application. It then filters the assignments by user, completion and
 * local date, and passes any non-empty title list to ChoreNotificationScheduler. Every path
 * returns success, so WorkManager never retries.
 */
package com.example.chorebot.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.util.ChoreNotificationScheduler
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.firstOrNull

class EveningChoreReminderWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        // Bail out on Sundays
        val today = LocalDate.now()
        if (ChoreNotificationScheduler.shouldSkipNotification(today)) {
            println("EveningChoreReminderWorker: Today is Sunday. Skipping evening reminder notifications.")
            return Result.success()
        }

        // The cast throws ClassCastException, failing the work, unless the application class is
        // ChoreBotApplication.
        val app = applicationContext as ChoreBotApplication
        val userRepo = app.userRepository
        val choreRepo = app.choreRepository
        val assignmentRepo = app.choreAssignmentRepository
        val notificationScheduler = ChoreNotificationScheduler(applicationContext)

        // Collect one snapshot from each flow using firstOrNull()
        val users = userRepo.allUsers.firstOrNull() ?: emptyList()
        val allChores = choreRepo.allChores.firstOrNull() ?: emptyList()
        val allAssignments = assignmentRepo.allAssignments.firstOrNull() ?: emptyList()

        if (users.isEmpty() || allAssignments.isEmpty()) {
            return Result.success()
        }

        for (user in users) {
            // Only today's assignments that have not been checked off yet
            val uncompletedAssignments = allAssignments.filter {
                // The date uses the device's default time zone, so an assignment stamped 23:30
                // yesterday is excluded even if under an hour old.
                it.userId == user.id && !it.isCompleted &&
                    Instant.ofEpochMilli(it.assignedDateMillis).atZone(ZoneId.systemDefault()).toLocalDate().isEqual(today)
            }

            // Resolve chore titles for display in the notification
            val uncompletedChoreTitles = uncompletedAssignments.mapNotNull { assign ->
                allChores.find { it.id == assign.choreId }?.title
            }

            // Assignments whose chore id matches no chore add no title, so a user with only those
            // gets no notification.
            if (uncompletedChoreTitles.isNotEmpty()) {
                notificationScheduler.dispatchEveningChoreReminder(
                    user.name,
                    uncompletedChoreTitles,
                    today
                )
            }
        }
        return Result.success()
    }
}
