/*
 * Request body for a new chore in a household; description is nullable.
 */
package com.example.chorebot.data.remote

data class ChoreCreateRequest(
    val title: String,
    val description: String?,
    val household_id: Int
)
