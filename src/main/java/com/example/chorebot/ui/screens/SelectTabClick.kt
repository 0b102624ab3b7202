/*
 * Tab click handlers written as function objects: invoking one sets the shared tab index and
 * clears the onboarding error, and the two subclasses fix the index at 0 and 1.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Selects the onboarding tab at [index] and clears the error shown under the form.
 */
internal open class SelectTabClick(
    private val index: Int,
    private val selectedTabIndex: MutableIntState,
    private val errorMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedTabIndex.intValue = index
        // Cleared so an error from one tab is not left under the other tab's form.
        errorMessageState.value = null
    }
}

internal class SelectFirstTabClick(
    selectedTabIndex: MutableIntState,
    errorMessageState: MutableState<String?>,
) : SelectTabClick(0, selectedTabIndex, errorMessageState)

internal class SelectSecondTabClick(
    selectedTabIndex: MutableIntState,
    errorMessageState: MutableState<String?>,
) : SelectTabClick(1, selectedTabIndex, errorMessageState)
