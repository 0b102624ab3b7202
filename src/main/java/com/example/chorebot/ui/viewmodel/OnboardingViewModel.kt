/*
 * Drives onboarding by creating a new household or joining one by invite code, then creating the
 * user in that household and saving both ids as the session. Progress goes out through a single
 * state flow. Both actions run on viewModelScope, so their work is cancelled when the view model
 * is cleared. Each action moves the state through Loading to either Success or Error.
 */
package com.example.chorebot.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.data.repository.HouseholdRepository
import com.example.chorebot.data.repository.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast throws ClassCastException unless the Application is a ChoreBotApplication. The
     * repositories and session manager below are read from it once, at construction.
     */
    private val app = application as ChoreBotApplication
    private val householdRepo: HouseholdRepository = app.householdRepository
    private val userRepo: UserRepository = app.userRepository
    private val sessionManager: SessionManager = app.sessionManager

    /**
     * Starts as Idle. Observers only get the read-only view below, so every state change comes
     * from this class.
     */
    private val _uiState = MutableStateFlow<OnboardingUiState>(OnboardingUiState.Idle)
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    fun createHousehold(name: String, userName: String) {
        viewModelScope.launch {
            // Loading is set before any repository call, so the UI can show progress for the whole
            // sequence.
            _uiState.value = OnboardingUiState.Loading
            try {
                // Create household
                val household = householdRepo.createHousehold(name)
                // Create user in that household
                val user = userRepo.createUser(userName, household.id)
                // Set session
                sessionManager.saveSession(household.id.toInt(), user.id.toInt())

                // Success is posted only after saveSession returns, so an exception from the
                // household call, user creation or session save ends in Error instead.
                _uiState.value = OnboardingUiState.Success(household)
            } catch (e: Exception) {
                // Falls back to a fixed message when the exception carries no message.
                _uiState.value = OnboardingUiState.Error(e.message ?: "Failed to create household")
            }
        }
    }

    fun joinHousehold(inviteCode: String, userName: String) {
        viewModelScope.launch {
            _uiState.value = OnboardingUiState.Loading
            try {
                // Find household by code
                val household = householdRepo.joinHousehold(inviteCode)
                // Create user in that household
                val user = userRepo.createUser(userName, household.id)
                // Set session
                sessionManager.saveSession(household.id.toInt(), user.id.toInt())

                _uiState.value = OnboardingUiState.Success(household)
            } catch (e: Exception) {
                _uiState.value = OnboardingUiState.Error(e.message ?: "Failed to join household")
            }
        }
    }
}
