/*
 * Single-field form that saves the server address through SessionManager and then calls onSaved,
 * which MainActivity uses to move on to Onboarding. The text is saveable state, trimmed before
 * saving, and Save stays disabled while it is blank.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.chorebot.ChoreBotApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks for the server's address (host:port); every request to the server goes there once saved.
 */
@Composable
fun SetupScreen(onSaved: () -> Unit) {
    val sessionManager = (LocalContext.current.applicationContext as ChoreBotApplication).sessionManager
    // The scope is cancelled when this screen leaves composition, which also cancels a save still
    // running.
    val scope = rememberCoroutineScope()
    var address by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Server Setup", style = MaterialTheme.typography.headlineSmall)
        // No format check is made here; an address that does not parse later makes each request
        // fail with an IOException in the application's interceptor.
        OutlinedTextField(
            value = address,
            onValueChange = { address = it },
            label = { Text("Server address (host:port)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        // The enabled check uses the raw text, and isNotBlank ignores spaces, so whitespace-only
        // input keeps the button disabled.
        Button(
            onClick = {
                scope.launch {
                    // onSaved runs only after saveServerIp returns; if the save throws, the
                    // coroutine ends and no navigation happens.
                    sessionManager.saveServerIp(address.trim())
                    // Navigation runs on the main thread, whichever thread the save resumed on.
                    withContext(Dispatchers.Main) { onSaved() }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = address.isNotBlank()
        ) {
            Text("Save")
        }
    }
}
