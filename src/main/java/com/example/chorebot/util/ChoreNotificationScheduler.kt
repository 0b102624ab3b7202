/*
 * Posts two kinds of local notifications about a user's chores on one shared channel: a morning
 * summary of assigned titles and an evening list of unfinished ones. Constructing the scheduler
 * registers the channel, so either dispatch method can be called straight away. Both methods apply
 * the same gate, posting nothing on Sundays or for an empty list. The Boolean result tells the
 * caller whether a notification was posted. The methods post at once when called, so timing is
 * left to the caller.
 */
package com.example.chorebot.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * Local system notification dispatcher for daily chores.
 * Posts morning summaries and evening reminders for the given chore titles
 * via native Android Notification builders.
 */
class ChoreNotificationScheduler(private val context: Context) {

    companion object {
        const val CHANNEL_ID = "daily_chores_channel"
        const val CHANNEL_NAME = "Daily Chore Reminders"
        /**
         * Notification ids are these bases plus userName.hashCode(). For the name "Al" (hashCode
         * 2123), the morning id is 3123 and the evening id is 4123.
         */
        const val MORNING_NOTIFICATION_ID_BASE = 1000
        const val EVENING_NOTIFICATION_ID_BASE = 2000

        /**
         * Checks whether notifications should be skipped on the given date (i.e. if it is Sunday).
         */
        fun shouldSkipNotification(date: LocalDate = LocalDate.now()): Boolean {
            // True only when the date falls on a Sunday; every other weekday returns false.
            return date.dayOfWeek == DayOfWeek.SUNDAY
        }
    }

    /**
     * Runs on every construction. Android keeps an existing channel with the same id and updates
     * only its name and description.
     */
    init {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26 (O). On older versions nothing is registered, and the
        // dispatch methods build notifications without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Reminders for assigned daily household chores"
            }
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * 8:00 AM morning notification listing assigned daily chores.
     * Skips if the target date is Sunday.
     */
    fun dispatchMorningChoreSummary(
        userName: String,
        assignedChoreTitles: List<String>,
        targetDate: LocalDate = LocalDate.now()
    ): Boolean {
        // The Sunday check comes before the empty check, so on a Sunday this returns false even
        // when chores are assigned.
        if (shouldSkipNotification(targetDate)) {
            println("ChoreNotificationScheduler [8:00 AM]: Skipping morning notification for $userName because today is Sunday.")
            return false
        }

        if (assignedChoreTitles.isEmpty()) {
            return false
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
        val title = "Good Morning, $userName! 🌅 Today's Chores"
        // With the titles Dishes and Trash, the body reads "You have 2 assigned chores today:
        // Dishes, Trash".
        val body = "You have ${assignedChoreTitles.size} assigned chores today: ${assignedChoreTitles.joinToString(", ")}"

        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }

        val notification = notificationBuilder
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()

        // Posting again with the same name reuses the id, which replaces that user's earlier
        // morning notification instead of adding a second one.
        notificationManager.notify(MORNING_NOTIFICATION_ID_BASE + userName.hashCode(), notification)
        return true
    }

    /**
     * 6:00 PM evening reminder for remaining (unfinished) assigned daily chores.
     * Skips if the target date is Sunday.
     */
    fun dispatchEveningChoreReminder(
        userName: String,
        remainingChoreTitles: List<String>,
        targetDate: LocalDate = LocalDate.now()
    ): Boolean {
        // Same Sunday gate as the morning summary, checked before the list is looked at.
        if (shouldSkipNotification(targetDate)) {
            println("ChoreNotificationScheduler [6:00 PM]: Skipping evening reminder for $userName because today is Sunday.")
            return false
        }

        if (remainingChoreTitles.isEmpty()) {
            return false
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        
        val title = "Evening Reminder for $userName 🌙"
        val body = "You still have ${remainingChoreTitles.size} remaining chores: ${remainingChoreTitles.joinToString(", ")}"

        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }

        val notification = notificationBuilder
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()

        // For the same name this id is always 1000 above the morning id, so the evening reminder
        // does not replace that user's morning summary.
        notificationManager.notify(EVENING_NOTIFICATION_ID_BASE + userName.hashCode(), notification)
        return true
    }
}
