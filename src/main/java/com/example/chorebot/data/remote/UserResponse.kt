/*
 * User model returned on creation, with its id and household id.
 */
package com.example.chorebot.data.remote

data class UserResponse(
    val id: Int,
    val name: String,
    val household_id: Int
)
