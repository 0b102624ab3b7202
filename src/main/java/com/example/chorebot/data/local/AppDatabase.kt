/*
 * Declares a Room schema of four entity tables and hands out one process-wide database from
 * getDatabase. Callers get DAOs from that instance, and Room generates the code behind the
 * abstract accessors.
 */
package com.example.chorebot.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.chorebot.data.local.dao.ChoreAssignmentDao
import com.example.chorebot.data.local.dao.ChoreDao
import com.example.chorebot.data.local.dao.HouseholdDao
import com.example.chorebot.data.local.dao.UserDao
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.local.entity.UserEntity

// The Room database: its entities, its DAOs and the one shared instance.
@Database(
    entities = [
        HouseholdEntity::class,
        UserEntity::class,
        ChoreEntity::class,
        ChoreAssignmentEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun householdDao(): HouseholdDao

    abstract fun userDao(): UserDao

    abstract fun choreDao(): ChoreDao

    abstract fun choreAssignmentDao(): ChoreAssignmentDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Reading the volatile field once into a local lets later calls return without taking
            // the lock.
            val tempInstance = INSTANCE
            if (tempInstance != null) return tempInstance

            // The lock serializes building, and INSTANCE is re-read inside it, so two callers
            // that both saw null build only one database.
            synchronized(this) {
                INSTANCE?.let { return it }
                // The application context is stored rather than the caller's, so the singleton
                // outlives any Activity; with destructive migration, a version change that has no
                // migration drops and recreates the tables, losing stored rows.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "chorebot_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()

                // Assigned only after build returns, so the volatile write shows lock-free readers
                // a fully built database.
                INSTANCE = instance
                return instance
            }
        }
    }
}
