/*
 * Sealed set of onboarding screen states, where only Error carries a message and only Success
 * carries the household.
 */
package com.example.chorebot.ui.viewmodel

import com.example.chorebot.data.local.entity.HouseholdEntity

sealed class OnboardingUiState {
    object Idle : OnboardingUiState()
    object Loading : OnboardingUiState()
    data class Error(val message: String) : OnboardingUiState()
    data class Success(val household: HouseholdEntity) : OnboardingUiState()
}
