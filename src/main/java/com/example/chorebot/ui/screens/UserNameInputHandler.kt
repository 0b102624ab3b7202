/*
 * Copies each typed user name into shared state unchanged; both household actions trim it before
 * use.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

internal class UserNameInputHandler(
    private val userNameInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        userNameInput.value = input
    }
}
