/*
 * Chore model returned by the create, list, complete and assign endpoints.
 */
package com.example.chorebot.data.remote

data class ChoreResponse(
    val id: Int,
    val title: String,
    val description: String?,
    val is_completed: Boolean,
    val assigned_user_id: Int?,
    val household_id: Int
)
