/*
 * Renders the onboarding form body for either creating or joining a household, based on the
 * selected tab index: index 0 shows the create form, and any other value shows the join form.
 * Input text lives in MutableState holders owned by the caller. The fields read their values from
 * those holders, and their edits go to handler objects built from the same holders. Each submit
 * button builds an action object from the view model, the relevant inputs and the error state,
 * then invokes it on click. Both buttons stay disabled while the UI state is Loading, and a
 * non-null error message appears below either form.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.chorebot.ui.viewmodel.OnboardingUiState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel

/**
 * All state comes from the caller, so this composable only reads the holders and passes them on.
 */
@Composable
fun ColumnScope.OnboardingColumnContent(
    errorMessage: String?,
    selectedTabIndex: MutableIntState,
    userNameInput: MutableState<String>,
    householdNameInput: MutableState<String>,
    viewModel: OnboardingViewModel,
    errorMessageState: MutableState<String?>,
    uiState: State<OnboardingUiState?>,
    inviteCodeInput: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Any index other than 0 falls to the join branch, so index 1 or 2 both show the join
        // form.
        if (selectedTabIndex.intValue == 0) {
            Text(
                "Create a New Household",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            Text(
                "Set up a new home workspace and generate a unique invite code for your family.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // The same userNameInput holder backs the name field in both branches, so a name typed
            // here still shows after switching to the join tab.
            OutlinedTextField(
                value = userNameInput.value,
                onValueChange = UserNameInputHandler(userNameInput),
                label = { Text("Your Display Name") },
                placeholder = { Text("Enter your name") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // Edits go to a handler built around householdNameInput, and the field shows whatever
            // that holder holds on the next recomposition.
            OutlinedTextField(
                value = householdNameInput.value,
                onValueChange = HouseholdNameInputHandler(householdNameInput),
                label = { Text("Household Name") },
                placeholder = { Text("e.g., Smith Family") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // Enabled only when both fields hold non-whitespace text and no request is loading, so
            // a blank or repeated submit can't start while one is running.
            Button(
                onClick = {
                    CreateHouseholdAction(
                        viewModel,
                        householdNameInput,
                        userNameInput,
                        errorMessageState
                    )()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = householdNameInput.value.isNotBlank() && userNameInput.value.isNotBlank() && uiState.value !is OnboardingUiState.Loading
            ) {
                Text("Create Household")
            }

        } else {
            Text(
                "Join Existing Household",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            Text(
                "Type in the invite code provided by another member to sync into that home session.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            OutlinedTextField(
                value = userNameInput.value,
                onValueChange = UserNameInputHandler(userNameInput),
                label = { Text("Your Display Name") },
                placeholder = { Text("Enter your name") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // The placeholder only shows an example format: nothing here checks the code's length
            // or characters, and the button only requires it to be non-blank.
            OutlinedTextField(
                value = inviteCodeInput.value,
                onValueChange = InviteCodeInputHandler(inviteCodeInput),
                label = { Text("Invite Code") },
                placeholder = { Text("e.g., KA3VPF") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // Gated like the create button, with the invite code in place of the household name;
            // the action object is rebuilt from the current holders on every click.
            Button(
                onClick = {
                    JoinHouseholdAction(viewModel, inviteCodeInput, userNameInput, errorMessageState)()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = inviteCodeInput.value.isNotBlank() && userNameInput.value.isNotBlank() && uiState.value !is OnboardingUiState.Loading
            ) {
                Text("Join Household")
            }
        }

        // Shown under whichever form is active; it reads the plain errorMessage parameter, while
        // the actions receive errorMessageState.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
