/*
 * Request body that pairs a chore id with its assignee's user id.
 */
package com.example.chorebot.data.remote

data class ChoreAssignRequest(
    val chore_id: Int,
    val user_id: Int
)
