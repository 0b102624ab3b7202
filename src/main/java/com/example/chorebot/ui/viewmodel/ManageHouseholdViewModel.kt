/*
 * Supplies the household-management screen with the current household's users and chores and
 * forwards add and remove actions to the repositories. Both lists join a repository flow with the
 * session's household id, so switching households re-filters them without another query. Each
 * write runs in viewModelScope and returns nothing, so callers see changes only when the
 * repository flows emit new lists.
 */
package com.example.chorebot.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.data.repository.ChoreRepository
import com.example.chorebot.data.repository.UserRepository
import com.example.chorebot.domain.ChoreAssignmentEngine.Companion.BASE_CHORE_POINTS
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ManageHouseholdViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast assumes the app's Application class is ChoreBotApplication; any other Application
     * throws ClassCastException when this view model is created.
     */
    private val app = application as ChoreBotApplication
    private val userRepo: UserRepository = app.userRepository
    private val choreRepo: ChoreRepository = app.choreRepository
    private val sessionManager: SessionManager = app.sessionManager

    // Only the current household's users; empty while no household is selected.
    val usersList: StateFlow<List<UserEntity>> = combine(
        userRepo.allUsers,
        sessionManager.currentHouseholdIdFlow
    ) { users, householdId ->
        householdId ?: return@combine emptyList()
        // The id is converted to Long to match the entity field, so an id of 3 keeps users whose
        // householdId is 3L. SharingStarted.Lazily starts this flow at the first collector and
        // keeps it running until viewModelScope is cleared.
        users.filter { it.householdId == householdId.toLong() }
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Only the current household's chores; empty while no household is selected.
    val choresList: StateFlow<List<ChoreEntity>> = combine(
        choreRepo.allChores,
        sessionManager.currentHouseholdIdFlow
    ) { chores, householdId ->
        householdId ?: return@combine emptyList()
        chores.filter { it.householdId == householdId.toLong() }
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    init {
        // When the screen opens, the household's chores the device lacks are pulled from the server.
        viewModelScope.launch {
            // first() reads only the id present at launch, so a later household switch does not
            // sync again; a null id skips the sync.
            sessionManager.currentHouseholdIdFlow.first()?.let { choreRepo.syncChores(it.toLong()) }
        }
    }

    /**
     * Name and role are stored as given, with no checks on blank or duplicate values.
     */
    fun addUser(householdId: Long, name: String, role: String) {
        viewModelScope.launch {
            userRepo.insertUser(UserEntity(householdId = householdId, name = name, role = role))
        }
    }

    fun removeUser(user: UserEntity) {
        viewModelScope.launch {
            userRepo.deleteUser(user)
        }
    }

    /**
     * Quantity and unit together form the repeat interval; pointsValue defaults to
     * BASE_CHORE_POINTS when the caller omits it.
     */
    fun addChore(householdId: Long, title: String, description: String, quantity: Int, unit: FrequencyUnit, pointsValue: Int = BASE_CHORE_POINTS) {
        // The launch is fire-and-forget, so a failed insert is not reported to the caller.
        viewModelScope.launch {
            choreRepo.insertChore(
                ChoreEntity(householdId = householdId, title = title, description = description, frequencyQuantity = quantity, frequencyUnit = unit, pointsValue = pointsValue)
            )
        }
    }

    fun removeChore(chore: ChoreEntity) {
        viewModelScope.launch {
            choreRepo.deleteChore(chore)
        }
    }
}
