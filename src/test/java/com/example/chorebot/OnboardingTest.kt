/*
 * Walks the Setup and onboarding screens the way a user would, typing a server address and then
 * creating or joining a household. With a MockWebServer answering, the session must take the
 * server's household and user ids and invite code. With a dead address, create falls back to a
 * locally generated code, and join succeeds only with a code already stored in the local database.
 * The session is read back from the two DataStore flows as a pair.
 */
package com.example.chorebot

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.chorebot.data.local.entity.HouseholdEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OnboardingTest : AppWithServerTest() {
    /** Types the server address on Setup, as a user does on first start. */
    private fun startAt(address: String) {
        launchApp()
        // Waits for the address field's label, then types into that node.
        rule.waitForText("Server address (host:port)").performTextInput(address)
        rule.onNodeWithText("Save").performClick()
        rule.waitForText("Create Household")
    }

    private fun session() = runBlocking {
        // Pairs the saved household id with the local user id; both are null before onboarding
        // completes.
        app.sessionManager.currentHouseholdIdFlow.first() to app.sessionManager.localUserIdFlow.first()
    }

    private fun create() {
        rule.onNodeWithText("Your Display Name").performTextInput("Ana")
        rule.onNodeWithText("Household Name").performTextInput("Smith Family")
        rule.onNodeWithText("Create Household").performClick()
    }

    private fun join(code: String) {
        rule.onNodeWithText("Invite Code").performTextClearance()
        rule.onNodeWithText("Invite Code").performTextInput(code)
        rule.onNodeWithText("Join Household").performClick()
    }

    @Test
    fun createWithServerTakesItsIdsAndCode() {
        // Queued in request order: first the household creation, then the user creation.
        server.enqueue(MockResponse().setBody("""{"id": 7, "invite_code": "AB12CD"}"""))
        server.enqueue(MockResponse().setBody("""{"id": 42, "name": "Ana", "household_id": 7}"""))
        startAt(address)
        create()
        rule.waitForText("Invite code: AB12CD")
        // The session holds the server's ids, 7 and 42, not locally generated ones.
        assertEquals(7 to 42, session())
        // The first request taken is the household creation.
        assertEquals("/households/create", server.takeRequest().path)
        rule.onNodeWithText("Continue").performClick()
        rule.waitForText("Hello, Ana!")
    }

    @Test
    fun createOfflineGeneratesTheCode() {
        // Shuts the server down, so every request from the app fails.
        startAt(deadAddress())
        create()
        rule.waitForText("Invite code:", substring = true)
        val (householdId, userId) = session()
        assertNotNull(userId)
        val household = runBlocking { app.householdRepository.getHouseholdById(householdId!!.toLong()) }!!
        // A locally generated code is six characters from uppercase letters and digits.
        assertTrue(household.inviteCode.matches(Regex("[A-Z0-9]{6}")))
        rule.onNodeWithText("Invite code: ${household.inviteCode}").assertExists()
    }

    @Test
    fun joinByACodeTheServerKnows() {
        server.enqueue(MockResponse().setBody("""{"id": 3, "invite_code": "KA3VPF"}"""))
        server.enqueue(MockResponse().setBody("""{"id": 9, "name": "Bo", "household_id": 3}"""))
        startAt(address)
        rule.onNodeWithText("Join").performClick()
        rule.onNodeWithText("Your Display Name").performTextInput("Bo")
        // Typed in lowercase; it is shown and sent in uppercase.
        join("ka3vpf")
        rule.waitForText("Invite code: KA3VPF")
        assertEquals(3 to 9, session())
        // The join request body carries only the uppercased code.
        assertEquals("""{"invite_code":"KA3VPF"}""", server.takeRequest().body.readUtf8())
    }

    @Test
    fun withNoServerAnUnknownCodeFailsAndALocalCodeJoins() {
        startAt(deadAddress())
        rule.onNodeWithText("Join").performClick()
        rule.onNodeWithText("Your Display Name").performTextInput("Bo")
        join("ZZZZZZ")
        // With no server and no matching local code, the join fails.
        rule.waitForText("Server unreachable and no local household found for that invite code.")
        // The failed join leaves both session values unset.
        assertEquals(null to null, session())

        val localId = runBlocking {
            // Inserted while the app is running, so the next join can find this code locally.
            app.householdRepository.insertHousehold(HouseholdEntity(name = "Home", inviteCode = "LOCAL1"))
        }
        join("LOCAL1")
        rule.waitForText("Welcome to Home!")
        // The session's household id is the Int form of the inserted row id.
        assertEquals(localId.toInt(), session().first)
    }
}
