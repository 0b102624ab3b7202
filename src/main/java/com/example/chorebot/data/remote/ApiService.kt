/*
 * Declares the chore service's HTTP endpoints as suspend functions that Retrofit implements at
 * runtime. Each call decodes the response into one of the models in this package, or throws when
 * the request fails.
 */
package com.example.chorebot.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * The paths begin with a slash, so Retrofit resolves them from the host root and drops any
     * path in the base URL.
     */
    @POST("/chores")
    suspend fun createChore(@Body request: ChoreCreateRequest): ChoreResponse

    @GET("/chores")
    suspend fun getChores(@Query("household_id") householdId: Int): List<ChoreResponse>

    @POST("/chores/{chore_id}/complete")
    suspend fun completeChore(@Path("chore_id") choreId: Int): ChoreResponse

    @POST("/chores/assign")
    suspend fun assignChore(@Body request: ChoreAssignRequest): ChoreResponse

    @POST("/users")
    suspend fun createUser(@Body request: UserCreateRequest): UserResponse

    /**
     * Sends no body, so the client gives no input for the new household.
     */
    @POST("/households/create")
    suspend fun createHousehold(): HouseholdResponse

    @POST("/households/join")
    suspend fun joinHousehold(@Body request: HouseholdJoinRequest): HouseholdResponse
}
