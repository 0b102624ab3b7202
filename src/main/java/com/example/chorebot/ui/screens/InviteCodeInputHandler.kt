/*
 * Stores each typed invite code upper-cased, so typing "ab12" leaves "AB12" in the state.
 */
package com.example.chorebot.ui.screens

import androidx.compose.runtime.MutableState

internal class InviteCodeInputHandler(
    private val inviteCodeInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        inviteCodeInput.value = input.uppercase()
    }
}
