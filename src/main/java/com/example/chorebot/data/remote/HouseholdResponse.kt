/*
 * Household model returned by both the create and join calls.
 */
package com.example.chorebot.data.remote

data class HouseholdResponse(
    val id: Int,
    val invite_code: String
)
