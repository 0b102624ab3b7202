package com.example.chorebot.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.data.repository.ChoreAssignmentRepository
import com.example.chorebot.data.repository.ChoreRepository
import com.example.chorebot.data.repository.UserRepository
import com.example.chorebot.ui.screens.AssignedChoreItem
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DailyChoresViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as ChoreBotApplication
    private val sessionManager: SessionManager = app.sessionManager
    private val assignmentRepo: ChoreAssignmentRepository = app.choreAssignmentRepository
    private val choreRepo: ChoreRepository = app.choreRepository
    private val userRepo: UserRepository = app.userRepository

    /**
     * Empty until the session has a user id and that id is among the users.
     */
    val userName: StateFlow<String> =
        combine(
            sessionManager.localUserIdFlow,
            userRepo.allUsers
        ) { userId, users ->
            userId?.let { id -> users.find { it.id == id }?.name } ?: ""
        }
            .stateIn(viewModelScope, SharingStarted.Lazily, "")

    /**
     * Five sources are combined, so a change to any assignment, chore, user or session value
     * rebuilds the whole list.
     */
    val assignedChoresList: StateFlow<List<AssignedChoreItem>> = combine(
        assignmentRepo.allAssignments,
        choreRepo.allChores,
        userRepo.allUsers,
        sessionManager.localUserIdFlow,
        sessionManager.currentHouseholdIdFlow
    ) { assignments, chores, users, localUserId, currentHouseholdId ->
        assignments.mapNotNull { assignment ->
            if (localUserId != null && assignment.userId == localUserId) {
                // A linear search for each assignment; an assignment whose chore is gone is
                // dropped, not shown.
                val chore = chores.find { it.id == assignment.choreId }
                if (chore != null) {
                    // Only chores of the current household; none without a household
                    if (currentHouseholdId != null && chore.householdId == currentHouseholdId) {
                        // The user is guaranteed to be the local user, but find to be safe
                        val user = users.find { it.id == assignment.userId }
                        // An assignment whose user row is missing is dropped as well.
                        if (user != null) {
                            AssignedChoreItem(
                                assignmentId = assignment.id,
                                choreId = chore.id,
                                choreName = chore.title,
                                choreDescription = chore.description,
                                points = chore.pointsValue,
                                frequencyQuantity = chore.frequencyQuantity,
                                frequencyUnit = chore.frequencyUnit,
                                assignedUserId = user.id,
                                assignedUserName = user.name,
                                isCompleted = assignment.isCompleted
                            )
                        } else null
                    } else null
                } else null
            } else null
        }
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * The result is written to the repository only; the list changes when allAssignments emits
     * again.
     */
    fun toggleChoreCompletion(assignmentId: Long, isCompleted: Boolean) {
        viewModelScope.launch {
            assignmentRepo.setAssignmentCompletionStatus(assignmentId, isCompleted)
        }
    }
}
