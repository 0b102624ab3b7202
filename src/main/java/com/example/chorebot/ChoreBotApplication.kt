package com.example.chorebot

import android.app.Application
import androidx.work.Configuration
import com.example.chorebot.data.local.AppDatabase
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.repository.ChoreAssignmentRepository
import com.example.chorebot.data.repository.ChoreRepository
import com.example.chorebot.data.repository.HouseholdRepository
import com.example.chorebot.data.repository.UserRepository
import com.example.chorebot.worker.WorkManagerScheduler
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the database, the session and the repositories that the view models and workers read,
 * and schedules the daily workers.
 */
class ChoreBotApplication : Application(), Configuration.Provider {

    /**
     * These are set in onCreate. Android calls Application.onCreate before any activity starts, so
     * screens can read them directly.
     */
    lateinit var sessionManager: SessionManager
    lateinit var householdRepository: HouseholdRepository
    lateinit var userRepository: UserRepository
    lateinit var choreRepository: ChoreRepository
    lateinit var choreAssignmentRepository: ChoreAssignmentRepository

    /**
     * Plain default settings, with no custom worker factory.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val database = AppDatabase.getDatabase(this)
        sessionManager = SessionManager(this)
        // The API service gets the session so each request can read the saved address when it is
        // made.
        val apiService = createApiService(sessionManager)
        householdRepository = HouseholdRepository(database.householdDao(), apiService)
        userRepository = UserRepository(database.userDao(), apiService)
        choreRepository = ChoreRepository(database.choreDao(), apiService)
        choreAssignmentRepository = ChoreAssignmentRepository(database.choreAssignmentDao(), apiService)
        // Workers are scheduled last, after every repository has been set.
        WorkManagerScheduler.scheduleDailyChoreWorkers(this)
    }

    /**
     * Every request goes to the address saved on the Setup screen (host:port), read when the
     * request is made; with none saved the request fails and the repositories work offline.
     */
    private fun createApiService(sessionManager: SessionManager): ApiService {
        // runBlocking holds the OkHttp thread until the first saved address is read. A new address
        // from the Setup screen applies to the next request without rebuilding the client.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val address = runBlocking { sessionManager.serverIpFlow.first() }.trim()
                val server = "http://$address/".toHttpUrlOrNull()
                    ?: throw IOException("No valid server address saved")
                // Only the host and port are swapped. The path and query Retrofit built are kept.
                val url = chain.request().url.newBuilder().host(server.host).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
            .build()
        return Retrofit.Builder()
            // Placeholder that the interceptor above always replaces with the saved address.
            .baseUrl("http://server.invalid/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
