/*
 * Checks both name fields when invoked, then either passes their trimmed values to the view
 * model's createHousehold or sets the shared error message instead.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel

internal class CreateHouseholdAction(
    private val viewModel: OnboardingViewModel,
    private val householdNameInput: MutableState<String>,
    private val userNameInput: MutableState<String>,
    private val errorMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // isNotBlank rejects whitespace-only text such as "  ", so the trimmed names passed below
        // are never empty.
        if (householdNameInput.value.isNotBlank() && userNameInput.value.isNotBlank()) {
            viewModel.createHousehold(
                householdNameInput.value.trim(),
                userNameInput.value.trim(),
            )
        } else {
            errorMessageState.value = "Please enter both names."
        }
    }
}
