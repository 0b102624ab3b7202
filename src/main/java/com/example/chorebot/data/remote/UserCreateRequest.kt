/*
 * Request body that creates a named user inside the given household.
 */
package com.example.chorebot.data.remote

data class UserCreateRequest(
    val name: String,
    val household_id: Int
)
