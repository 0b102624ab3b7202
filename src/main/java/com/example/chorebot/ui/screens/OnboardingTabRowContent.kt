/*
 * Draws the create and join onboarding tabs. The shared index decides which tab is marked
 * selected, and each tab's click handler receives that index and the error state.
 */
package com.example.chorebot.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun OnboardingTabRowContent(
    selectedTabIndex: MutableIntState,
    errorMessageState: MutableState<String?>,
) {
    val selected = selectedTabIndex.intValue == 0
    // remember keeps one handler object across recompositions instead of building a new one each
    // time the index changes.
    val onTabClick = remember {
        SelectFirstTabClick(selectedTabIndex, errorMessageState)
    }
    Tab(
        selected = selected,
        onClick = onTabClick,
        text = OnboardingTabs.createTabText,
        icon = OnboardingTabs.createTabIcon,
    )
    // Any index other than 0 or 1 leaves both tabs unselected.
    val secondSelected = selectedTabIndex.intValue == 1
    val onSecondTabClick = remember {
        SelectSecondTabClick(selectedTabIndex, errorMessageState)
    }
    Tab(
        selected = secondSelected,
        onClick = onSecondTabClick,
        text = OnboardingTabs.joinTabText,
        icon = OnboardingTabs.joinTabIcon,
    )
}
