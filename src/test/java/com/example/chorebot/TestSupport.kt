package com.example.chorebot

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.chorebot.data.local.AppDatabase
import com.example.chorebot.data.local.dataStore
import com.example.chorebot.data.local.entity.HouseholdEntity
import com.example.chorebot.data.local.entity.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

val app: ChoreBotApplication get() = ApplicationProvider.getApplicationContext()

/** The database and the DataStore outlive one test in the same JVM: each test starts empty. */
fun resetAppData() {
    runBlocking {
        // Room rejects clearAllTables on the main thread, hence the IO dispatcher.
        withContext(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() }
        app.dataStore.edit { it.clear() }
    }
}

/** Starts the app as the launcher does, through the manifest's launcher activity. */
fun launchApp(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    // Waits up to 10 s. onNodeWithText then fails if more than one node matches.
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    return onNodeWithText(text, substring)
}

/** A session after onboarding: household "Home" with the local user Ana, and a server address. */
fun seedSession(serverAddress: String, points: Int = 0): UserEntity = runBlocking {
    // Worker tests pass an empty address because they make no server calls.
    app.sessionManager.saveServerIp(serverAddress)
    val householdId = app.householdRepository.insertHousehold(HouseholdEntity(name = "Home", inviteCode = "HOME01"))
    val user = UserEntity(householdId = householdId, name = "Ana", points = points)
    val userId = app.userRepository.insertUser(user)
    // Session ids are Int, so the Long insert ids are narrowed here.
    app.sessionManager.saveSession(householdId.toInt(), userId.toInt())
    // The inserted entity still has the default id; the copy carries the generated one.
    user.copy(id = userId)
}

/** Starts from empty app data, with the server's API served by a MockWebServer at [address]. */
@RunWith(RobolectricTestRunner::class)
abstract class AppWithServerTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    val server = MockWebServer()
    /**
     * Read anew on each use, from the running server.
     */
    val address get() = "${server.hostName}:${server.port}"

    @Before
    fun startServer() {
        // Data is cleared before the server starts, so no request can reach leftover data.
        resetAppData()
        server.start()
    }

    @After
    fun stopServer() = server.shutdown()

    /** An address where no server answers. */
    fun deadAddress(): String = address.also { server.shutdown() }
}
