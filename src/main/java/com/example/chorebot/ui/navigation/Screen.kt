/*
 * Defines each navigation destination as a singleton that pairs a route string with a display
 * title and an icon, then picks three of them for the bottom navigation bar.
 */
package com.example.chorebot.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.HomeWork
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Stars
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    object Onboarding : Screen("onboarding", "Onboarding", Icons.Default.Key)
    /**
     * Setup uses the same Key icon as Onboarding, and neither of the two is in bottomNavItems
     * below.
     */
    object Setup : Screen("setup", "Setup", Icons.Default.Key)
    object DailyChores : Screen("daily_chores", "Daily Chores", Icons.Default.CheckCircle)
    object ManageHousehold : Screen("manage_household", "Household", Icons.Default.HomeWork)
    object Rewards : Screen("rewards", "Rewards", Icons.Default.Stars)
}

val bottomNavItems = listOf(
    Screen.DailyChores,
    Screen.ManageHousehold,
    Screen.Rewards
)
