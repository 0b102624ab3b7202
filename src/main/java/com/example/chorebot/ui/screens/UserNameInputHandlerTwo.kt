package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Same behaviour as UserNameInputHandler: the raw input is stored as typed.
 */
internal class UserNameInputHandlerTwo(
    private val userNameInput: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(input: String) {
        userNameInput.value = input
    }
}
