/*
 * Checks the invite code and user name when invoked, then either calls the view model's
 * joinHousehold with cleaned values or sets the shared error message.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel

internal class JoinHouseholdAction(
    private val viewModel: OnboardingViewModel,
    private val inviteCodeInput: MutableState<String>,
    private val userNameInput: MutableState<String>,
    private val errorMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The code is checked after trimming, so an all-space code fails. The name is checked
        // before trimming, but isNotBlank still rejects it.
        val code = inviteCodeInput.value.trim().uppercase()
        if (code.isNotBlank() && userNameInput.value.isNotBlank()) {
            viewModel.joinHousehold(
                code,
                userNameInput.value.trim(),
            )
        } else {
            errorMessageState.value = "Please enter a valid invite code and name."
        }
    }
}
