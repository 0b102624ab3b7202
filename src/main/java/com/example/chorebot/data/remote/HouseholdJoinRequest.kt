/*
 * Request body that joins an existing household by its invite code.
 */
package com.example.chorebot.data.remote

data class HouseholdJoinRequest(
    val invite_code: String
)
