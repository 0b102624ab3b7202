/*
 * Drives the screens reached from the bottom bar after onboarding against a MockWebServer, and
 * checks both the UI and the local database. Responses are queued in the order the app sends
 * requests: opening Household first fetches the chore list, then adding a chore posts it, and
 * ticking a chore posts its completion. `takeRequest` drains requests in that same order, so tests
 * skip the earlier ones before checking a later path or body. Each test seeds the session first,
 * so the app opens past Setup.
 */
package com.example.chorebot

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Household, Daily Chores and Rewards, after onboarding. */
class BottomBarScreensTest : AppWithServerTest() {
    /**
     * Builds a server chore in the JSON shape the app parses; the title is inserted unescaped.
     */
    private fun chore(id: Int, title: String, householdId: Long) =
        """{"id": $id, "title": "$title", "description": null, "is_completed": false, "assigned_user_id": null, "household_id": $householdId}"""

    /**
     * Reads the balance from the database; `!!` makes the test fail if the user row is gone.
     */
    private fun points(userId: Long) = runBlocking { app.userRepository.getUserById(userId)!!.points }

    /** Idles the main looper while waiting, so the view model's coroutines go on. */
    private fun waitForPoints(userId: Long, expected: Int) = rule.waitUntil(10_000) {
        // Without idling inside the wait, the coroutine that writes the points would not run, and
        // the condition would never turn true.
        rule.waitForIdle()
        points(userId) == expected
    }

    private fun openHousehold() {
        launchApp()
        rule.waitForText("Household").performClick()
        rule.waitForText("Members")
    }

    private fun type(label: String, text: String) {
        rule.onNodeWithText(label).performScrollTo().performTextClearance()
        rule.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun addAndRemoveAMember() {
        // Answers the chore-list fetch that opening Household sends, with an empty list.
        server.enqueue(MockResponse().setBody("[]"))
        val ana = seedSession(address)
        openHousehold()
        type("Member name", "Bo")
        type("Role", "Parent")
        rule.onNodeWithText("Add Member").performScrollTo().performClick()
        rule.waitForText("Bo (Parent)")
        rule.onNodeWithContentDescription("Remove Bo").performClick()
        // Waits for the row to disappear before reading the database, so the delete has reached
        // it.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Bo (Parent)").fetchSemanticsNodes().isEmpty() }
        val members = runBlocking { app.userRepository.getUsersByHousehold(ana.householdId).first() }
        assertEquals(listOf("Ana"), members.map { it.name })
    }

    @Test
    fun addAChoreStoredUnderTheServersIdAndRemoveIt() {
        val ana = seedSession(address)
        // The first response is the empty sync list; the second answers the create POST and gives
        // the chore id 55.
        server.enqueue(MockResponse().setBody("[]"))
        server.enqueue(MockResponse().setBody(chore(55, "Dishes", ana.householdId)))
        openHousehold()
        type("Chore title", "Dishes")
        type("Description", "After dinner")
        type("Every", "2")
        type("Points", "30")
        rule.onNodeWithText("WEEKS").performScrollTo().performClick()
        rule.onNodeWithText("Add Chore").performScrollTo().performClick()
        rule.waitForText("every 2 weeks, 30 points")
        // The chore is stored under the server's id 55, not a locally generated one; the frequency
        // and points come from the form.
        val stored = runBlocking { app.choreRepository.getChoreById(55) }
        assertEquals(ChoreEntity(55, ana.householdId, "Dishes", "After dinner", 2, FrequencyUnit.WEEKS, 30), stored)
        // Skips the sync GET so that the next request taken is the create POST.
        server.takeRequest()
        assertTrue(server.takeRequest().body.readUtf8().contains("\"title\":\"Dishes\""))

        rule.onNodeWithContentDescription("Remove Dishes").performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Dishes").fetchSemanticsNodes().isEmpty() }
        assertNull(runBlocking { app.choreRepository.getChoreById(55) })
    }

    @Test
    fun openingHouseholdSyncsTheServersChores() {
        val ana = seedSession(address)
        server.enqueue(MockResponse().setBody("[${chore(77, "Trash", ana.householdId)}]"))
        openHousehold()
        rule.waitForText("Trash")
        // The sync request filters by the seeded household's id.
        assertEquals("/chores?household_id=${ana.householdId}", server.takeRequest().path)
        // The server's JSON has no frequency field, and the stored chore ends up with DAYS.
        assertEquals(FrequencyUnit.DAYS, runBlocking { app.choreRepository.getChoreById(77) }!!.frequencyUnit)
    }

    @Test
    fun tickingChoresTellsTheServerAndAwardsPointsWithTheDailySetBonus() {
        val ana = seedSession(address)
        // The server refuses both chores, so they are stored under local ids; then it takes both completions.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        // These bodies answer the two completion POSTs; `it + 1` gives ids 1 and 2.
        repeat(2) { server.enqueue(MockResponse().setBody(chore(it + 1, "Done", ana.householdId))) }
        // Each title maps to the id of its today assignment, because that insert is the lambda's
        // last expression.
        val assignmentIds = runBlocking {
            listOf("Dishes", "Trash").map { title ->
                val choreId = app.choreRepository.insertChore(ChoreEntity(householdId = ana.householdId, title = title, description = "", frequencyQuantity = 1, frequencyUnit = FrequencyUnit.DAYS))
                // Yesterday's unchecked copy is neither listed nor counted in today's set.
                app.choreAssignmentRepository.insertAssignment(ChoreAssignmentEntity(choreId = choreId, userId = ana.id, assignedDateMillis = System.currentTimeMillis() - 86_400_000))
                app.choreAssignmentRepository.insertAssignment(ChoreAssignmentEntity(choreId = choreId, userId = ana.id, assignedDateMillis = System.currentTimeMillis()))
            }
        }
        // Consumes the two refused create requests, so the next `takeRequest` returns the first
        // completion.
        server.takeRequest(); server.takeRequest()
        launchApp()
        rule.waitForText("Hello, Ana!")
        rule.waitForText("Trash")

        rule.onAllNodes(isToggleable())[0].performClick()
        // The first tick is worth the 20 base points, with no bonus because one chore is still
        // open.
        waitForPoints(ana.id, 20)
        rule.onAllNodes(isToggleable())[0].assertIsOn()
        // Ties the first toggle to the Dishes chore's id to check the completion path.
        val choreId = runBlocking { app.choreAssignmentRepository.allAssignments.first() }.first { it.id == assignmentIds[0] }.choreId
        assertEquals("/chores/$choreId/complete", server.takeRequest().path)

        rule.onAllNodes(isToggleable())[1].performClick()
        // The second tick finishes the set of two: 20 from before, plus 20 base, plus a 2 × 20
        // bonus, gives 80.
        waitForPoints(ana.id, 20 + 20 + 2 * 20)
        rule.onAllNodes(isToggleable())[1].assertIsOn()
    }

    @Test
    fun claimARewardWithEnoughPointsAndNotWithout() {
        val ana = seedSession(address, points = 120)
        launchApp()
        rule.waitForText("Rewards").performClick()
        rule.waitForText("Your points: 120")
        // Index 1 is Skip a Chore; claiming it takes 120 down to 20, so it costs 100.
        rule.onAllNodesWithText("Claim")[1].performClick()
        rule.waitForText("Claimed Skip a Chore!")
        rule.waitForText("Your points: 20")
        rule.onAllNodesWithText("Claim")[0].performClick()
        rule.waitForText("Not enough points for Movie Pick.")
        // The refused Movie Pick claim leaves the balance unchanged.
        assertEquals(20, points(ana.id))
    }
}
