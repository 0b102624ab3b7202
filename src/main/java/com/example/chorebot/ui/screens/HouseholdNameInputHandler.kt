/*
 * Copies each typed household name into shared state unchanged; CreateHouseholdAction trims it
 * later.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

internal class HouseholdNameInputHandler(
    private val householdNameInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        householdNameInput.value = input
    }
}
