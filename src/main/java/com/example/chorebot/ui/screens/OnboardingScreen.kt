/*
 * Runs the first-run choice to create or join a household: form state lives in remembered holders
 * handed to OnboardingTabRowContent and OnboardingColumnContent, while OnboardingViewModel's
 * uiState decides what is drawn. Success replaces the form with the household's name and invite
 * code, Error copies its message into a local holder that tab clicks clear, and Loading adds a
 * spinner under the form.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.chorebot.ui.viewmodel.OnboardingUiState
import com.example.chorebot.ui.viewmodel.OnboardingViewModel

/**
 * Create or join a household; on success shows the household's invite code and continues to the
 * chores.
 */
@Composable
fun OnboardingScreen(onContinue: () -> Unit, viewModel: OnboardingViewModel = viewModel()) {
    // Plain remember, so the selected tab and typed text reset when the activity is recreated.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val userNameInput = remember { mutableStateOf("") }
    val householdNameInput = remember { mutableStateOf("") }
    val inviteCodeInput = remember { mutableStateOf("") }
    // Held apart from uiState so a tab switch can clear the message without changing the view
    // model's state.
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value

    // Runs again each time the state value changes, copying an Error's message; other states leave
    // the last message shown.
    LaunchedEffect(state) {
        if (state is OnboardingUiState.Error) errorMessageState.value = state.message
    }

    if (state is OnboardingUiState.Success) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Welcome to ${state.household.name}!", style = MaterialTheme.typography.headlineSmall)
            Text("Invite code: ${state.household.inviteCode}", style = MaterialTheme.typography.titleMedium)
            Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) {
                Text("Continue")
            }
        }
        // Stops here so the success view is never drawn together with the form.
        return
    }

    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        TabRow(selectedTabIndex = selectedTabIndex.intValue) {
            // Gets the same tab and error holders so a tab click can change the tab and clear the
            // error.
            OnboardingTabRowContent(selectedTabIndex, errorMessageState)
        }
        OnboardingColumnContent(
            errorMessage = errorMessageState.value,
            selectedTabIndex = selectedTabIndex,
            userNameInput = userNameInput,
            householdNameInput = householdNameInput,
            viewModel = viewModel,
            errorMessageState = errorMessageState,
            uiState = uiState,
            inviteCodeInput = inviteCodeInput,
        )
        // Drawn below the form, which stays on screen while loading.
        if (state is OnboardingUiState.Loading) {
            CircularProgressIndicator(modifier = Modifier.padding(20.dp))
        }
    }
}

/**
 * Text and icon of the Create and Join tabs.
 */
internal object OnboardingTabs {
    /**
     * Kept as fixed lambdas in an object, so the same instances are reused on every recomposition.
     */
    val createTabText: @Composable () -> Unit = { Text("Create") }
    val createTabIcon: @Composable () -> Unit = { Icon(Icons.Default.Home, contentDescription = null) }
    val joinTabText: @Composable () -> Unit = { Text("Join") }
    val joinTabIcon: @Composable () -> Unit = { Icon(Icons.Default.GroupAdd, contentDescription = null) }
}
