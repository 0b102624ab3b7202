package com.example.chorebot.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.data.local.entity.UserEntity
import com.example.chorebot.data.repository.ChoreAssignmentRepository
import com.example.chorebot.data.repository.ChoreRepository
import com.example.chorebot.data.repository.UserRepository
import com.example.chorebot.domain.ChoreAssignmentEngine
import com.example.chorebot.ui.screens.AssignedChoreItem
import com.example.chorebot.ui.screens.RewardItem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DailyChoresViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as ChoreBotApplication
    private val sessionManager: SessionManager = app.sessionManager
    private val assignmentRepo: ChoreAssignmentRepository = app.choreAssignmentRepository
    private val choreRepo: ChoreRepository = app.choreRepository
    private val userRepo: UserRepository = app.userRepository

    /**
     * Null until the session has a user id and that id is among the users.
     */
    val localUser: StateFlow<UserEntity?> =
        combine(
            sessionManager.localUserIdFlow,
            userRepo.allUsers
        ) { userId, users ->
            userId?.let { id -> users.find { it.id == id.toLong() } }
        }
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * Empty until the session has a user id and that id is among the users.
     */
    val userName: StateFlow<String> = localUser.map { it?.name ?: "" }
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
            // Only today's assignments of the local user
            if (localUserId != null && assignment.userId == localUserId.toLong() &&
                Instant.ofEpochMilli(assignment.assignedDateMillis).atZone(ZoneId.systemDefault()).toLocalDate().isEqual(LocalDate.now())
            ) {
                // A linear search for each assignment; an assignment whose chore is gone is
                // dropped, not shown.
                val chore = chores.find { it.id == assignment.choreId }
                if (chore != null) {
                    // Only chores of the current household; none without a household
                    if (currentHouseholdId != null && chore.householdId == currentHouseholdId.toLong()) {
                        // The user is guaranteed to be the local user, but find to be safe
                        val user = users.find { it.id == assignment.userId }
                        // An assignment whose user row is missing is dropped as well.
                        if (user != null) {
                            AssignedChoreItem(
                                assignmentId = assignment.id,
                                choreId = chore.id,
                                title = chore.title,
                                description = chore.description,
                                pointsValue = chore.pointsValue,
                                frequencyQuantity = chore.frequencyQuantity,
                                frequencyUnit = chore.frequencyUnit,
                                userId = user.id,
                                assigneeName = user.name,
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
     * again. Completing a chore awards its points, with the daily-set bonus once every item in the
     * list is done; unticking awards nothing.
     */
    fun toggleChoreCompletion(assignmentId: Long, isCompleted: Boolean) {
        viewModelScope.launch {
            assignmentRepo.setAssignmentCompletionStatus(assignmentId, isCompleted)
            val user = localUser.value
            if (isCompleted && user != null) {
                val items = assignedChoresList.value
                val result = ChoreAssignmentEngine.processChoreCompletion(
                    currentPointsBalance = user.points,
                    totalDailyChoresCount = items.size,
                    completedDailyChoresCount = items.count { it.isCompleted || it.assignmentId == assignmentId }
                )
                userRepo.addPoints(user.id, result.totalPointsAwarded)
            }
        }
    }

    /**
     * Spends the reward's cost from the local user's points; false, spending nothing, when the
     * user cannot afford it.
     */
    fun claimReward(reward: RewardItem): Boolean {
        val user = localUser.value ?: return false
        if (user.points < reward.costPoints) return false
        viewModelScope.launch {
            userRepo.addPoints(user.id, -reward.costPoints)
        }
        return true
    }
}
