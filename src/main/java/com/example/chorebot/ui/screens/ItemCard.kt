/*
 * Shared card layout for chores and rewards, drawing text on the left and the caller's control on
 * the right.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A chore or reward: its title, description and a detail line, with a control at the end. */
@Composable
fun ItemCard(title: String, description: String, detail: String, control: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the text column all the width the control does not take, so long text
            // wraps instead of pushing the control off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(description, style = MaterialTheme.typography.bodySmall)
                Text(detail)
            }
            // Drawn last, so it sits at the right end, centred vertically by the Row.
            control()
        }
    }
}
