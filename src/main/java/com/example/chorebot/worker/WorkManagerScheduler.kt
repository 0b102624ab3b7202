package com.example.chorebot.worker

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.TimeUnit

object WorkManagerScheduler {

    const val MORNING_WORK_NAME = "MorningChoreWorker"
    const val EVENING_WORK_NAME = "EveningChoreReminderWorker"

    /**
     * Helper to calculate the initial delay in milliseconds from the current time
     * to the next occurrence of the given [targetTime] on local date-time.
     */
    fun calculateInitialDelayMillis(
        targetTime: LocalTime,
        now: LocalDateTime = LocalDateTime.now()
    ): Long {
        var targetDateTime = now.with(targetTime)
        // Equal times are not after, so exactly 08:00 yields a zero delay. At 09:30 with an 08:00
        // target the result is 22.5 hours, 81,000,000 ms.
        if (now.isAfter(targetDateTime)) {
            // Target time has already passed today, schedule for tomorrow
            targetDateTime = targetDateTime.plusDays(1)
        }
        // Local date-times ignore time zone offsets, so across a daylight-saving shift the real
        // delay differs by the shift.
        return Duration.between(now, targetDateTime).toMillis()
    }

    /**
     * Schedules 24-hour daily periodic WorkManager tasks
     * for MorningChoreWorker (8:00 AM) and EveningChoreReminderWorker (6:00 PM).
     */
    fun scheduleDailyChoreWorkers(context: Context) {
        val workManager = WorkManager.getInstance(context)

        // Schedule MorningChoreWorker for 8:00 AM
        val morningTarget = LocalTime.of(8, 0)
        val morningInitialDelay = calculateInitialDelayMillis(morningTarget)

        // Runs drift from 08:00 because each period is 24 hours from the last run, not a
        // wall-clock time, and WorkManager may defer runs within the period.
        val morningWorkRequest = PeriodicWorkRequestBuilder<MorningChoreWorker>(
            24, TimeUnit.HOURS
        )
            .setInitialDelay(morningInitialDelay, TimeUnit.MILLISECONDS)
            .build()

        // KEEP leaves an already enqueued request untouched, so the newly computed delay only
        // takes effect when no work with this name exists.
        workManager.enqueueUniquePeriodicWork(
            MORNING_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP, // Keep existing schedule if already stored
            morningWorkRequest
        )

        // Schedule EveningChoreReminderWorker for 6:00 PM
        val eveningTarget = LocalTime.of(18, 0)
        val eveningInitialDelay = calculateInitialDelayMillis(eveningTarget)

        val eveningWorkRequest = PeriodicWorkRequestBuilder<EveningChoreReminderWorker>(
            24, TimeUnit.HOURS
        )
            .setInitialDelay(eveningInitialDelay, TimeUnit.MILLISECONDS)
            .build()

        workManager.enqueueUniquePeriodicWork(
            EVENING_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            eveningWorkRequest
        )
    }
}
