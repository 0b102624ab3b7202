/*
 * Shows the local user's greeting and assigned chores, read as state from DailyChoresViewModel,
 * each as a card with a checkbox that reports changes back to the view model. repeatText turns a
 * quantity and unit into the lowercase phrase used on the cards here and on the household screen.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.ui.viewmodel.DailyChoresViewModel

/** "every 2 weeks" for a quantity of 2 and WEEKS. */
fun repeatText(quantity: Int, unit: FrequencyUnit): String = "every $quantity ${unit.name.lowercase()}"

@Composable
fun DailyChoresScreen(viewModel: DailyChoresViewModel = viewModel()) {
    val userName by viewModel.userName.collectAsState()
    val chores by viewModel.assignedChoresList.collectAsState()
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Hello, $userName!", style = MaterialTheme.typography.headlineSmall)
        // An empty list shows the message, and the loop below draws no cards.
        if (chores.isEmpty()) {
            Text("No chores are assigned to you.")
        }
        chores.forEach { item ->
            ItemCard(
                item.title,
                item.description,
                "${item.pointsValue} points, ${repeatText(item.frequencyQuantity, item.frequencyUnit)}"
            ) {
                // The box shows only item.isCompleted; a tap sends the new value with the
                // assignment id, and the box changes once the view model's list emits again.
                Checkbox(
                    checked = item.isCompleted,
                    onCheckedChange = { viewModel.toggleChoreCompletion(item.assignmentId, it) }
                )
            }
        }
    }
}
