/*
 * Runs the app's one activity: on Android 13 and later it asks for notification permission, then
 * picks a start route from the saved session and hosts a Compose navigation graph of five routes.
 * The start route is worked out once in a coroutine, and nothing is drawn until it is known. The
 * bottom bar appears only on routes in bottomNavItems, and Setup and Onboarding each pop
 * themselves off the back stack when they hand on.
 */
package com.example.chorebot

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.chorebot.data.local.SessionManager
import com.example.chorebot.ui.navigation.Screen
import com.example.chorebot.ui.navigation.bottomNavItems
import com.example.chorebot.ui.screens.DailyChoresScreen
import com.example.chorebot.ui.screens.ManageHouseholdScreen
import com.example.chorebot.ui.screens.OnboardingScreen
import com.example.chorebot.ui.screens.RewardsScreen
import com.example.chorebot.ui.screens.SetupScreen
import com.example.chorebot.ui.theme.ChoreBotTheme
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionManager = (application as ChoreBotApplication).sessionManager
        // From Android 13 the workers' notifications show only once the user allows them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The answer is not awaited; the screens load whatever the user decides.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        setContent {
            ChoreBotTheme {
                // Setup until a server address is saved, then Onboarding until the session has a
                // household, then Daily Chores.
                val startRoute by produceState<String?>(null) {
                    value = firstRoute(sessionManager)
                }
                // The NavHost is built only after firstRoute has returned, so it never starts on a
                // null route.
                startRoute?.let { ChoreBotNavHost(it) }
            }
        }
    }

    /**
     * Reads the current value of each saved flow in turn: a blank address gives Setup, otherwise a
     * null household id gives Onboarding, e.g. an address saved but no household yet leads to
     * Onboarding.
     */
    private suspend fun firstRoute(sessionManager: SessionManager): String = when {
        sessionManager.serverIpFlow.first().isBlank() -> Screen.Setup.route
        sessionManager.currentHouseholdIdFlow.first() == null -> Screen.Onboarding.route
        else -> Screen.DailyChores.route
    }
}

@Composable
private fun ChoreBotNavHost(startRoute: String) {
    val navController = rememberNavController()
    // Observed state, so the bar recomposes on every navigation; it is null before the graph has a
    // destination, which hides the bar.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        bottomBar = {
            if (bottomNavItems.any { it.route == currentRoute }) {
                NavigationBar {
                    bottomNavItems.forEach { screen ->
                        NavigationBarItem(
                            selected = currentRoute == screen.route,
                            onClick = {
                                navController.navigate(screen.route) {
                                    // Popping to DailyChores, which is kept, means switching tabs
                                    // never stacks them: back from any tab returns to DailyChores.
                                    popUpTo(Screen.DailyChores.route)
                                    // Tapping the tab already on top does not push a second copy
                                    // of it.
                                    launchSingleTop = true
                                }
                            },
                            icon = { Icon(screen.icon, contentDescription = null) },
                            label = { Text(screen.title) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = startRoute, modifier = Modifier.padding(padding)) {
            composable(Screen.Setup.route) {
                SetupScreen(onSaved = {
                    navController.navigate(Screen.Onboarding.route) {
                        // The inclusive pop removes Setup itself, so back from Onboarding leaves
                        // the app instead of returning to Setup.
                        popUpTo(Screen.Setup.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Onboarding.route) {
                OnboardingScreen(onContinue = {
                    navController.navigate(Screen.DailyChores.route) {
                        // Likewise removes Onboarding, so DailyChores becomes the bottom of the
                        // stack that the tab bar pops up to.
                        popUpTo(Screen.Onboarding.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.DailyChores.route) { DailyChoresScreen() }
            composable(Screen.ManageHousehold.route) { ManageHouseholdScreen() }
            composable(Screen.Rewards.route) { RewardsScreen() }
        }
    }
}
